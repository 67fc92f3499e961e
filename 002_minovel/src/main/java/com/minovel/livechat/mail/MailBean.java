/*
 * Builds and sends outgoing mail for the live-chat system with Apache Commons Email, and reads a
 * POP3 inbox with JavaMail. Visitor notices (off-work requests, dropped chats, forwarded sessions)
 * start from initSupportEmail, which builds an HTML email from the default company's account. They
 * then add each valid address from the company's support_email parameter, plus the category
 * address that getMailTo confirms. Replies and composed mail instead use a per-mailbox account
 * loaded from the database or a form, set up by initEmail. initHtmlEmail and initEmail share one
 * rule for choosing SSL or POP-before-SMTP.
 */
package com.minovel.livechat.mail;

import com.minovel.common.Config;
import com.minovel.common.DBUtil;
import com.minovel.common.RecordSet;
import com.minovel.common.StringUtil;
import com.minovel.livechat.User;
import com.minovel.livechat.Util;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.company.GmailAccount;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.form.EmailBoxForm;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.commons.mail.SimpleEmail;
import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;

/**
 * Holds only static methods and a logger, with no instance state, so each call builds and sends
 * its own email object.
 */
public class MailBean {
	private static Logger log = Logger.getLogger(MailBean.class);

	/**
	 * Returns false without sending for a visitor named exactly "test", or when the support
	 * account cannot be set up. Failures in lookup or send propagate as exceptions rather than
	 * becoming a false result.
	 */
	public static boolean sendOffWorkMail(int companyId, User user) throws Exception {
		if("test".equals(user.getName())) {
			log.debug("test, don't send email");
			return false;
		}
		log.debug("send mail. name=" + user.getName() + " email="
				+ user.getEmail() + " category=" + user.getIssueId()
				+ " subIssue=" + user.getSubIssueId() + " issue="
				+ user.getIssue()+" phone="+user.getPhone());
		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
		HtmlEmail email = initSupportEmail();
		if (email == null) {
			log.debug("Init support email fail");
			return false;
		}
		String mailTo = companyInfo.getParam("support_email");
		String[] tos = Util.split(mailTo, ",");
		for (int i = 0; tos != null && i < tos.length; i++) {
			String mailAddress = tos[i].trim();
			if (GenericValidator.isEmail(mailAddress)) {
				log.debug("send to " + mailAddress);
				email.addTo(mailAddress, companyInfo.getCompanyName());
			}
		}
		// getMailTo returns null unless the category address is registered, and null fails
		// isEmail, so no extra recipient is added in that case.
		mailTo = getMailTo(companyId, user.getUrl(), user.getCategoryname());
		if (GenericValidator.isEmail(mailTo)) {
			log.debug("send to " + mailTo);
			email.addTo(mailTo);
		}
		// For company 1, when Util.isService() holds, a fixed reviewer address is copied on each
		// off-work notice.
		if(companyId==1 && Util.isService()) {
			email.addCc("cc-user@mail.example", "Reviewer");
		}
		email.setSubject("Livechat Offwork forward");
		String categoryname = user.getCategoryname();
		String issueDetail = user.getIssuename();
		StringBuffer sb = new StringBuffer();
		sb.append("<html><body>");
		// Visitor-supplied values are escaped before going into markup, so a name such as "<b>"
		// shows as text rather than changing the layout.
		sb.append("<ul>Name: " + escapeHtml(user.getName()) + "</ul>");
		sb.append("<ul>Phone: " + escapeHtml(user.getPhone()) + "</ul>");
		sb.append("<ul>Email: " + escapeHtml(user.getEmail()) + "</ul>");
		sb.append("<ul>Category: " + escapeHtml(categoryname) + "</ul>");
		sb.append("<ul>SubIssue: " + escapeHtml(issueDetail) + "</ul>");
		sb.append("<ul>Issue: " + escapeHtml(user.getIssue()) + "</ul>");
		sb.append("<ul>Url: " + escapeHtml(user.getUrl()) + "</ul>");
		sb.append("</body></html>");
		email.setHtmlMsg(sb.toString());
		// The same HTML string is also the plain-text alternative, so text-only readers see the
		// tags.
		email.setTextMsg(sb.toString());
		// Reply-To points at the visitor only when their address is valid, so support can answer
		// the visitor directly.
		if (GenericValidator.isEmail(user.getEmail())) {
			email.addReplyTo(user.getEmail());
		}
		email.send();
		log.debug("Send success");
		return true;
	}
	
	/**
	 * Sends a notice that a waiting session was not picked up. It does nothing unless the company
	 * has the dropped-chat feature. Unlike sendOffWorkMail, it has no "test" name check and no cc.
	 */
	private static void sendMailDropChat(int companyId, User user) throws Exception {
		log.debug("drop chat, send mail. seqno=" + user.getSeqno()+" name=" + user.getName() + " email="
				+ user.getEmail() + " issue="+ user.getIssue() + " url="+user.getUrl()+" phone="+user.getPhone());

		if(!Util.hasFeature(companyId, CPConstant.FEATURE_RECORD_DROPPED_CHAT)) {
			log.debug(companyId+" has no feature of mail dropped chat");
			return;
		}

		HtmlEmail email = initSupportEmail();
		if (email == null) {
			log.debug("Init support email fail");
			return;
		}
		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
		String mailTo = companyInfo.getParam("support_email");
		String[] tos = Util.split(mailTo, ",");
		for (int i = 0; tos != null && i < tos.length; i++) {
			String mailAddress = tos[i].trim();
			if (GenericValidator.isEmail(mailAddress)) {
				log.debug("send to " + mailAddress);
				email.addTo(mailAddress, companyInfo.getCompanyName());
			}
		}
		mailTo = getMailTo(companyId, user.getUrl(), user.getCategoryname());
		if (GenericValidator.isEmail(mailTo)) {
			log.debug("send to " + mailTo);
			email.addTo(mailTo);
		}

		email.setSubject("Drop Chat");
		String categoryname = user.getCategoryname();
		String issueDetail = user.getIssuename();
		StringBuffer sb = new StringBuffer();
		sb.append("<html><body>");
		sb.append("SessionID=" + escapeHtml(String.valueOf(user.getSeqno())) + " was not picked up now.");
		sb.append("<ul>Name: " + escapeHtml(user.getName()) + "</ul>");
		sb.append("<ul>Phone: " + escapeHtml(user.getPhone()) + "</ul>");
		sb.append("<ul>Email: " + escapeHtml(user.getEmail()) + "</ul>");
		sb.append("<ul>Category: " + escapeHtml(categoryname) + "</ul>");
		sb.append("<ul>SubIssue: " + escapeHtml(issueDetail) + "</ul>");
		sb.append("<ul>Issue: " + escapeHtml(user.getIssue()) + "</ul>");
		sb.append("<ul>Url: " + escapeHtml(user.getUrl()) + "</ul>");
		// Elapsed milliseconds since the login time are divided by 1000 with integer division. For
		// example, 95,400 ms prints "95 seconds".
		sb.append("<ul>Wait time: " + (System.currentTimeMillis()-user.getLoginTime())/1000+" seconds</ul>");
		sb.append("</body></html>");
		email.setHtmlMsg(sb.toString());
		email.setTextMsg(sb.toString());
		if (GenericValidator.isEmail(user.getEmail())) {
			email.addReplyTo(user.getEmail());
		}
		email.send();
		log.debug("send success");
	}

	/**
	 * Replies from the company mailbox that received email emailId. The mailbox credentials come
	 * from joining email to email_company on the account, restricted to companyId. After a
	 * successful send it optionally archives the original and then records the reply in
	 * email_reply. Any exception after the lookup is logged and yields false.
	 */
	public static boolean reply(String account, String emailId, Integer companyId, String addressee, String cc, String bcc, String subject, String content, boolean archive)  {
		log.debug(account+" reply emailId=" + emailId+", archive="+archive);
		boolean result = false;
		CompanyInfo companyInfo = Util.getCompanyInfo(companyId.intValue());
		if (companyInfo == null) {
			log.warn(companyId + " company invalid");
			return result;
		}
		if (content == null) {
			log.warn("repy content empty");
			return result;
		}
		String sql = "select email_account,email_password,smtpserver,pop3server from email_company a,email b where b.id=?"
				+ " and b.mail_account=a.email_account and a.companyid=" + companyId;
		RecordSet rs = DBUtil.query(sql, new String[]{emailId});
		// Both zero rows and several matching rows abort, so exactly one mailbox setting must
		// match this email and company.
		if (rs.getSize() != 1) {
			log.warn("There is no mail address setting for emailId=" + emailId);
			return false;
		}
		String mailAddress = rs.get(0, 0);
		String mailPassword = rs.get(0, 1);
		String smtpServer = rs.get(0, 2);
		String popServer = rs.get(0, 3);
		try {
			SimpleEmail email = new SimpleEmail();
			// The mailbox address serves as both the sender address and the display name.
			initEmail(email, mailAddress, mailAddress, mailPassword, popServer,
					smtpServer);
			log.debug("Init SimpleEmail end");
			String[] addressees = Util.split(addressee, ",");
			for (int i = 0; addressees != null && i < addressees.length; i++) {
				String username  = getUsername(addressees[i]);
				String mailbox = getMailbox(addressees[i]);
				log.debug("add "+username+","+mailbox);
				email.addTo(mailbox, username);
			}
			String[] ccs = Util.split(cc, ",");
			for (int i = 0; ccs != null && i < ccs.length; i++) {
				String username  = getUsername(ccs[i]);
				String mailbox = getMailbox(ccs[i]);
				email.addCc(mailbox, username);
				log.debug("Add cc " + ccs[i]);
			}
			String[] bccs = Util.split(bcc, ",");
			for (int i = 0; bccs != null && i < bccs.length; i++) {
				String username  = getUsername(bccs[i]);
				String mailbox = getMailbox(bccs[i]);
				email.addBcc(mailbox, username);
				log.debug("Add bcc " + bccs[i]);
			}
			email.setSubject(subject);
			email.setMsg(content);
			email.send();
			// These updates run only after send() returns, so a failed send leaves the email
			// unflagged and writes no reply row. flag='Y' together with archive_time marks the
			// original as archived.
			if(archive) {
				sql = "update email set flag='Y',archive_time=now() where id=?";
				DBUtil.executeUpdate(sql, new String[]{emailId});
			}
			sql = "insert into email_reply(companyid,email_id,account,reply_time,reply_type,subject,detail,mail_to,mail_cc,mail_bcc)"+
			    "values("+companyId+",?,?,now(),?,?,?,?,?,?)";
			// reply_type is stored as an empty string. The array order must match the eight
			// placeholders: email_id, account, reply_type, subject, detail, mail_to, mail_cc,
			// mail_bcc.
			String[] param = new String[]{String.valueOf(emailId), account, "", subject, content, addressee, cc, bcc};
			DBUtil.executeUpdate(sql, param);
			result = true;
			log.debug("send success");
		} catch (Exception e) {
			log.error("reply email error", e);
		}
		return result;
	}
		
	
	/**
	 * Sends HTML mail from the support account to a comma-separated list, dropping entries that
	 * fail isEmail. A non-null name becomes the display name of every recipient. Returns false for
	 * null emails, a missing support account, or any exception.
	 */
	public static boolean sendMail(String emails, String name, String subject, String content) {
		boolean result = false;
		if(emails==null) {
			return result;
		}
		log.debug("send mail. emails=" + emails);
		try {
			HtmlEmail email = initSupportEmail();
			if(email==null) {
				return result;
			}
			String[] emailArray = Util.split(emails, ",");
			for (int i = 0; emailArray != null && i < emailArray.length; i++) {
				if(GenericValidator.isEmail(emailArray[i])) {
					if(name!=null) {
						email.addTo(emailArray[i], name);
					} else {
						email.addTo(emailArray[i]);
					}
				}
			}
			email.setSubject(subject);
			email.setHtmlMsg(content);
			email.setTextMsg(content);
			email.send();
			result = true;
		} catch (Exception e) {
			log.error("Send mail fail", e);
		}
		log.debug("Send mail end, result="+result);
		return result;
	}
	
	/**
	 * Plain-text counterpart of sendMail that uses the same default account but is built with
	 * initEmail. The display name falls back to the account address when it is blank.
	 */
	public static boolean sendTextMail(String emails, String subject, String content) {
		boolean result = false;
		if(emails==null) {
			return result;
		}
		log.debug("send mail. emails=" + emails);
		try {
			SimpleEmail email = new SimpleEmail();
    		GmailAccount gmailAccount = getGmailAccount();
    		String account = gmailAccount.getAccount();
    		// An invalid account, including the empty one substituted by getGmailAccount, stops
    		// here with false before anything is configured.
    		if(!GenericValidator.isEmail(account)) {
    			log.debug("gmail account error");
    			return false;
    		}
    		String nickname = gmailAccount.getName();
    		if(nickname==null || nickname.trim().length()==0) {
    			nickname = gmailAccount.getAccount();
    		}
    		initEmail(email, gmailAccount.getAccount(), nickname, gmailAccount.getPassword(), getGmailPopServer(), getGmailSmtpServer());
    		String[] emailArray = Util.split(emails, ",");
    		for (int i = 0; emailArray != null && i < emailArray.length; i++) {
    			if(GenericValidator.isEmail(emailArray[i])) {
   					email.addTo(emailArray[i]);
    			}
    		}
    		email.setSubject(subject);
    		email.setMsg(content);
    		email.send();
    		result = true;
		} catch (Exception e) {
			log.error("Send mail fail", e);
		}
		log.debug("Send mail end, result="+result);
		return result;
	}
	
	/**
	 * Sends plain text with an optional file attachment from the mailbox described by the form.
	 * The To, Cc and Bcc lists of mailInfo are each split on commas and keep only entries passing
	 * isEmail. A null list is skipped. Returns false on missing arguments or any exception.
	 */
	public static boolean sendTextMail(EmailBoxForm mailAccount, MailInfo mailInfo, String filepath) {
		boolean result = false;
		if(mailAccount==null  || mailInfo==null) {
			log.warn("send mail fail, not enough info");
			return result;
		}
		try {
			MultiPartEmail email = new MultiPartEmail();
    		initEmail(email, mailAccount.getMailAccount(), mailAccount.getNickName(), mailAccount.getMailPassword(), mailAccount.getPop3Server(), mailAccount.getSmtpServer());
    		if(mailInfo.getAddressee()!=null) {
    			String[] emailArray = Util.split(mailInfo.getAddressee(), ",");
    			for (int i = 0; emailArray != null && i < emailArray.length; i++) {
    				if(GenericValidator.isEmail(emailArray[i])) {
    					email.addTo(emailArray[i]);
    				}
    			}
    		}
    		if(mailInfo.getCc()!=null) {
    			String[] emailArray = Util.split(mailInfo.getCc(), ",");
    			for (int i = 0; emailArray != null && i < emailArray.length; i++) {
    				if(GenericValidator.isEmail(emailArray[i])) {
    					email.addCc(emailArray[i]);
    				}
    			}
    		}
    		if(mailInfo.getBcc()!=null) {
    			String[] emailArray = Util.split(mailInfo.getBcc(), ",");
    			for (int i = 0; emailArray != null && i < emailArray.length; i++) {
    				if(GenericValidator.isEmail(emailArray[i])) {
    					email.addBcc(emailArray[i]);
    				}
    			}
    		}
    		email.setSubject(mailInfo.getSubject());
    		email.setMsg(mailInfo.getDetail());
    		// The attachment is added only when the path exists on disk. A missing file still
    		// sends the message without it. Both the display name and the description come from
    		// StringUtil.getFilename of the path.
    		if(filepath!=null) {
    			log.debug("attachment="+filepath);
    			String filename = StringUtil.getFilename(filepath);
    			File file = new File(filepath);
    			if(file.exists()) {
        			EmailAttachment attachment = new EmailAttachment();
        			attachment.setPath(filepath);
        			attachment.setDisposition(EmailAttachment.ATTACHMENT);
        			attachment.setDescription(filename);
        			attachment.setName(filename);
        			email.attach(attachment);
    			}
    		}

    		email.send();
    		result = true;
		} catch (Exception e) {
			log.error("Send mail fail", e);
		}
		log.debug("Send mail end, result="+result);
		return result;
	}
	
	/**
	 * Forwards a chat session row from operator_work, found by its numeric id seqno, to the
	 * support addresses, with extraIssue appended. The result starts as whether seqno is an
	 * integer, so a non-numeric id returns false without any query. Exceptions also turn the
	 * result to false.
	 */
	private static boolean sendForwardMail(String seqno, String extraIssue) {
		log.debug("forward mail, sessionId=" + seqno+ " extraIssue="+extraIssue);
		boolean result = GenericValidator.isInt(seqno);
		try {
			if (GenericValidator.isInt(seqno)) {
				String sql = "select a.companyid,a.guest_name,a.guest_account,a.guest_email,a.guest_url,a.guest_issue,a.issue_id,a.sub_issue_id,a.guest_phone,"
						+ "category_name,issue_name from operator_work a where a.id=" + seqno;
				log.debug(sql);
				RecordSet rs = DBUtil.query(sql);
				if (rs.getSize() == 0) {
					log.debug("invalid forward email");
					return false;
				}
				// Column 1 is guest_name. A visitor named "test" is skipped, as in
				// sendOffWorkMail.
				if("test".equals(rs.get(0, 1))) {
					log.debug("test, don't send email");
					return false;
				}
				HtmlEmail email = initSupportEmail();
				if(email==null) {
					log.debug("Init support email fail");
					return false;
				}
				int companyId = rs.getInt(0,0);
				CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
				String mailTo = companyInfo.getParam("support_email");
				String[] tos = Util.split(mailTo, ",");
				for (int i = 0; tos != null && i < tos.length; i++) {
					String mailAddress = tos[i].trim();
					if (GenericValidator.isEmail(mailAddress)) {
						log.debug("want to send to " + mailAddress);
						email.addTo(mailAddress, companyInfo.getCompanyName());
					}
				}
				// Columns 4 and 9 are guest_url and category_name. getMailTo returns either null
				// or an address it built and found in support_email, so the null check is enough
				// here.
				mailTo = getMailTo(companyId, rs.get(0, 4), rs.get(0, 9));
				if (mailTo != null) {
					log.debug("want to send to " + mailTo);
					email.addTo(mailTo);
				}
				email.setSubject("Livechat forward email");
				StringBuffer sb = new StringBuffer();
				// Indices follow the select list: 1 name, 2 account, 3 email, 4 url, 5 issue, 8
				// phone, 9 category, 10 issue name.
				sb.append("<ul>Name: " + escapeHtml(rs.get(0, 1)) + "</ul>");
				sb.append("<ul>UserID: " + escapeHtml(rs.get(0, 2)) + "</ul>");
				sb.append("<ul>Phone: " + escapeHtml(rs.get(0, 8)) + "</ul>");
				sb.append("<ul>Email: " + escapeHtml(rs.get(0, 3)) + "</ul>");
				sb.append("<ul>Category: " + escapeHtml(rs.get(0, 9)) + "</ul>");
				sb.append("<ul>SubIssue: " + escapeHtml(rs.get(0, 10)) + "</ul>");
				sb.append("<ul>Issue: " + escapeHtml(rs.get(0, 5)) + "</ul>");
				sb.append("<ul>Url: " + escapeHtml(rs.get(0, 4)) + "</ul>");
				sb.append("<ul>Extra: " + escapeHtml(extraIssue) + "</ul>");
				sb.append("</body></html>");
				email.setHtmlMsg(sb.toString());
				email.setTextMsg(sb.toString());
				if (GenericValidator.isEmail(rs.get(0, 3))) {
					email.addReplyTo(rs.get(0, 3));
				}
				email.send();
				log.debug("send mail success");
			}
		} catch (Exception e) {
			log.error("Send email error", e);
			result = false;
		}
		return result;
	}

	/**
	 * Makes a single pass over the characters and replaces each of the five characters special in
	 * HTML text and attributes with its entity. Every other character is copied unchanged.
	 */
	private static String escapeHtml(String value) {
		// String.valueOf turns a null field into the text "null", so a missing visitor field
		// prints as "null" and never throws. For example, "a<b & 'c'" becomes "a&lt;b &amp;
		// &#39;c&#39;".
		String text = String.valueOf(value);
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String getAddressString(Address[] address) {
		String result = "";
		if(address==null) {
			return result;
		}
		for (int i = 0; i < address.length; i++) {
			InternetAddress id = (InternetAddress) address[i];
			String username = id.getPersonal();
			String mailbox = id.getAddress();
			String name = "";
			if (username != null) {
				name = username + "<" + mailbox + ">";
			} else {
				name = mailbox;
			}
			result += name;
			if (i < address.length - 1) {
				result += ",";
			}
		}
		return result;
	}
	
	// Category-specific support address (category@site), skipped for the "other" category
	private static String getMailTo(int companyId, String url, String categoryName) {
		String mailTo = null;
		String site = Util.getSite(url);
		log.debug("site=" + site + " categoryName=" + categoryName);
		if (site != null && !"其它".equals(categoryName)) {
			String mailAddress = categoryName + "@" + site;
			String sql = "select * from support_email where companyid="+companyId+" and mail_address=?";
			String[] param = new String[]{mailAddress};
			RecordSet rs = DBUtil.query(sql, param);
			if (rs.getSize() > 0) {
				mailTo = mailAddress;
			}
		}		
		return mailTo;
	}

	/**
	 * Configures an HtmlEmail with the SMTP host, the sender and SMTP authentication for one
	 * account, ready for recipients. Returns null when the address, name, password or SMTP host is
	 * null. popServer is used only on the POP-before-SMTP branch.
	 */
	private static HtmlEmail initHtmlEmail(String mailAddress, String username,
			String mailPassword, String popServer, String smtpServer)
			throws EmailException {
		log.debug("init HTMLEmail, mailAddress=" + mailAddress
				+ " smtpServer=" + smtpServer
				+ " popserver=" + popServer);
		if (mailAddress == null || username == null || mailPassword == null
				|| smtpServer == null) {
			return null;
		}
		HtmlEmail email = new HtmlEmail();
		email.setHostName(smtpServer);
		email.setFrom(mailAddress, username);
		email.setAuthentication(mailAddress, mailPassword);
		// Any sender address containing "gmail" switches to SSL on port 465, set on this email's
		// own session. Every other address authenticates with POP-before-SMTP against popServer.
		if (mailAddress.indexOf("gmail") != -1) {
			email.setSmtpPort(465);
			email.setSSL(true);
		} else {
			email.setPopBeforeSmtp(true, popServer, mailAddress,
					mailPassword);
		}
		// The sent date is stamped when the email is built, not when send() runs.
		email.setSentDate(new Date());
		return email;
	}

	/**
	 * Sends one HTML message to a single recipient from the form's mailbox. Clients that cannot
	 * show HTML get a fixed plain-text notice instead. Any exception is logged and returns false.
	 */
	public static boolean sendHtmlEmail(EmailBoxForm mailInfo, String mailAddress, String name, String subject, String content) {
		try {
			HtmlEmail email = initHtmlEmail(mailInfo.getMailAccount(), mailInfo.getNickName(), mailInfo.getMailPassword(), mailInfo.getPop3Server(), mailInfo.getSmtpServer());
	  		email.addTo(mailAddress, name);
	   		email.setSubject(subject);
	  		email.setHtmlMsg(content);
	  		email.setTextMsg("Sorry your mail box doesn't support html format mail.");
	  		email.send();
	  		return true;
		} catch (Exception e) {
			log.error("send html email error", e);
			return false;
		}
	}

	/**
	 * Applies the same setup as initHtmlEmail to an Email of any kind the caller supplies;
	 * SimpleEmail and MultiPartEmail are used here. When a required value is null, it returns
	 * without touching the email.
	 */
	private static void initEmail(Email email, String mailAddress,
			String username, String mailPassword, String popServer,
			String smtpServer) throws EmailException {
		log.debug("init Plain Email, mailAddress=" + mailAddress
				+ " smtpServer=" + smtpServer);
		if (mailAddress == null || username == null || mailPassword == null
				|| smtpServer == null) {
			return;
		}
		email.setHostName(smtpServer);
		email.setFrom(mailAddress, username);
		email.setAuthentication(mailAddress, mailPassword);
		// SSL on this email's own session, as in initHtmlEmail
		if (mailAddress.indexOf("gmail") != -1) {
			email.setSmtpPort(465);
			email.setSSL(true);
		} else {
			email.setPopBeforeSmtp(true, popServer, mailAddress,
					mailPassword);
		}
		email.setSentDate(new Date());
	}

	/**
	 * Builds JavaMail properties for a POP3 read. A host containing "gmail" forces the JDK SSL
	 * socket factory on port 995 with fallback disabled. Other hosts keep JavaMail's POP3
	 * defaults. mail.smtp.host is set to the POP host as well.
	 */
	private static Properties initReceiveMail(String popServer)
			throws Exception {
		Properties props = new Properties();
		if (popServer != null && popServer.indexOf("gmail") != -1) {
			String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";
			props.setProperty("mail.pop3.socketFactory.class", SSL_FACTORY);
			props.setProperty("mail.pop3.socketFactory.fallback", "false");
			props.setProperty("mail.pop3.port", "995");
			props.setProperty("mail.pop3.socketFactory.port", "995");
		}
		props.put("mail.smtp.host", popServer);
		props.put("mail.smtp.auth", "true");
		return props;
	}

	/**
	 * Builds the notification email from the default company's account, reading the POP and SMTP
	 * hosts from Config. Returns null when that account is not a valid address, which includes the
	 * case where none is configured.
	 */
	private static HtmlEmail initSupportEmail() throws EmailException {
		HtmlEmail email = null;
		GmailAccount gmailAccount = getGmailAccount();
		if (GenericValidator.isEmail(gmailAccount.getAccount())) {
			email = initHtmlEmail(gmailAccount.getAccount(), gmailAccount
					.getName(), gmailAccount.getPassword(),
					getGmailPopServer(), getGmailSmtpServer());
		}
		return email;
	}
	
	public static String getUsername(String mailAddress) {
		String username = null;
		if(mailAddress==null) {
			return username;
		}
		int firstIndex = mailAddress.indexOf("<");
		int secondIndex = mailAddress.indexOf(">");
		if(firstIndex<secondIndex) {
			username = mailAddress.substring(0,firstIndex);
		} else {
			username = mailAddress;
		}
		return username;
	}
	
	public static String getMailbox(String mailAddress) {
		String mailbox = null;
		if(mailAddress==null) {
			return mailbox;
		}
		int firstIndex = mailAddress.indexOf("<");
		int secondIndex = mailAddress.indexOf(">");
		if(firstIndex<secondIndex) {
			mailbox = mailAddress.substring(firstIndex+1,secondIndex);
		} else {
			mailbox = mailAddress;
		}
		return mailbox;
	}


	/**
	 * Runs receiveNormal against a fixed host and account, then prints "end".
	 */
	public static void main(String[] args) throws Exception {
		receiveNormal("pop.mail.example", "support@mail.example", "PASSWORD");
		System.out.println("end");
	}

	/**
	 * Sends an HTML message through initHtmlEmail with fixed account values. Exceptions propagate
	 * to the caller.
	 */
	public static void testSendGmail(String htmlContent) throws Exception {
		System.out.println("send gmail");
		HtmlEmail email = initHtmlEmail("sender@gmail.com", "sender",
				"PASSWORD", "pop.gmail.com", "smtp.gmail.com");
		email.addTo("recipient@mail.example");
		email.setSubject("test sending email from gmail");
		email.setHtmlMsg(htmlContent);
		email.send();
	}

	/**
	 * Opens INBOX read-only over POP3 and prints the message count. close(false) closes the folder
	 * without expunging. Session.getDefaultInstance returns one JVM-wide session, so the
	 * properties and authenticator of the first call in a process are the ones kept.
	 */
	private  static void receiveGmail(String popServer, String mailAddress, String mailPassword) throws Exception {
		System.out.println("receive gmail");
		Properties props = initReceiveMail(popServer);
		Authenticator auth = new MyPasswordAuthenticator(mailAddress,
				mailPassword);
		Session session = Session.getDefaultInstance(props, auth);
		Store store = session.getStore("pop3");
		store.connect(popServer, mailAddress, mailPassword);
		Folder folder = store.getFolder("INBOX");
		folder.open(Folder.READ_ONLY);
		Message[] messages = folder.getMessages();
		System.out.println("there are " + messages.length);
		folder.close(false);
		store.close();
	}

	/**
	 * Works like receiveGmail, and also prints each message's sent date before the count.
	 */
	private static void receiveNormal(String popServer, String mailAddress,
			String mailPassword) throws Exception {
		System.out.println("receive normail");
		Properties props = initReceiveMail(popServer);
		Authenticator auth = new MyPasswordAuthenticator(mailAddress,
				mailPassword);
		Session session = Session.getDefaultInstance(props, auth);
		Store store = session.getStore("pop3");
		store.connect(popServer, mailAddress, mailPassword);
		Folder folder = store.getFolder("INBOX");
		folder.open(Folder.READ_ONLY);
		Message[] messages = folder.getMessages();
		for (int i = 0; i < messages.length; i++) {
			System.out.println("submit=" + messages[i].getSentDate());
		}
		System.out.println("there are " + messages.length);
		folder.close(false);
		store.close();
	}
	
	/**
	 * Reads the account from Util.getCompanyInfo() with no company id. A missing account is
	 * replaced by an object of empty strings, so callers can still call its getters and let
	 * isEmail reject it.
	 */
	private static GmailAccount getGmailAccount() {
		CompanyInfo companyInfo = Util.getCompanyInfo();
		GmailAccount gmailAccount = companyInfo.getGmailAccount();
		if(gmailAccount==null) {
			gmailAccount = new GmailAccount("","","");
		}
		return gmailAccount;
	}
	
	/**
	 * The POP host, and the SMTP host below, are read from Config under single-letter keys.
	 */
	private static String getGmailPopServer() {
		return Config.get("c");
	}
	
	private static String getGmailSmtpServer() {
		return Config.get("d");
	}


}

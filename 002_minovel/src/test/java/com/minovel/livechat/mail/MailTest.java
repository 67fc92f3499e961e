/*
 * Starts a local GreenMail server with SMTPS, SMTP and POP3 listeners for all tests and registers
 * two accounts on it. It points company 1's mail account at one of them, then exercises MailBean
 * and CPBean. The sending tests use received() to wait for a delivered message and pick it by
 * recipient, then purge the mailboxes so later waits are not satisfied by old mail. The other
 * tests work only on the database: mail boxes are saved, listed, updated and deleted, and mail
 * rows inserted for company 3 are counted, paged, handled and assigned. Afterwards the company
 * account is cleared and the server stopped.
 */
package com.minovel.livechat.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.minovel.common.DBUtil;
import com.minovel.livechat.Message;
import com.minovel.livechat.User;
import com.minovel.livechat.Util;
import com.minovel.livechat.alivesite.AgentClientHelper;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.company.GmailAccount;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.form.EmailBoxForm;
import com.minovel.livechat.cp.form.SearchMailForm;
import com.minovel.livechat.test.TestPlatform;
import com.minovel.livechat.test.Web;
import com.minovel.pager.PageInfo;

import javax.mail.internet.MimeMessage;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Mail and transcripts, on a local GreenMail server: SMTPS on 465 for the company's Gmail
 * account, POP3 (110) before SMTP (25) for the other mail boxes; sysinfo.properties (c, d) and the
 * mail boxes point at 127.0.0.1.
 */
class MailTest {

    /**
     * One server shared by all tests, started before and stopped after them.
     */
    static GreenMail mail;

    @BeforeAll
    static void mailServer() {
        TestPlatform.load();
        // Fixed ports on the loopback address, one listener per protocol, matching the ports the
        // mail settings described above expect.
        mail = new GreenMail(new ServerSetup[] {new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS),
                new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP), new ServerSetup(110, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
        mail.start();
        // Each user gets a login and password so the application can authenticate over SMTPS and
        // POP3.
        mail.setUser("livechat@gmail.com", "livechat@gmail.com", "secret");
        mail.setUser("support@shop.example", "support@shop.example", "secret");
        // Company 1's account now names the first user, so company mail goes out over SMTPS from
        // that sender.
        CPBean.updateGmailAccount(1, new GmailAccount("livechat@gmail.com", "Live Chat", "secret"));
    }

    @AfterAll
    static void stop() {
        // An account with all-null fields leaves company 1 without a mail account once this class
        // is done.
        CPBean.updateGmailAccount(1, new GmailAccount(null, null, null));
        mail.stop();
    }

    /**
     * Waits up to ten seconds for at least one delivered message, then returns the first one whose
     * first recipient contains the given text; other recipients are not looked at.
     */
    private static MimeMessage received(String to) throws Exception {
        // waitForIncomingEmail counts every message on the server, so leftover mail would satisfy
        // it; this is why the tests purge after each send.
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        for (MimeMessage message : mail.getReceivedMessages()) {
            if (message.getAllRecipients()[0].toString().contains(to)) {
                return message;
            }
        }
        throw new AssertionError("nothing for " + to);
    }

    @Test
    void companyMailAndTranscriptsGoOutOverSmtps() throws Exception {
        // The list holds one valid and one invalid address and the send still returns true, so the
        // valid address is delivered despite the bad entry.
        assertTrue(MailBean.sendMail("ada@shop.example,not-an-address", null, "Welcome", "<b>Hello Ada</b>"));
        MimeMessage message = received("ada@shop.example");
        assertEquals("Welcome", message.getSubject());
        // The From header may carry a display name; the regex strips everything up to '<' and the
        // closing '>' so that the bare address can be compared.
        assertEquals("livechat@gmail.com", message.getFrom()[0].toString().replaceAll(".*<|>", ""));
        assertTrue(GreenMailUtil.getBody(message).contains("Hello Ada"));
        // A null recipient list makes sendMail return false.
        assertFalse(MailBean.sendMail(null, null, "x", "x"));

        // Registers a visitor with one recorded chat line so that there is a transcript to send.
        User user = new User("Zoe", "", "", "", "", "10.2.2.2", "", Locale.ENGLISH);
        Util.addUser(1, user);
        CompanyInfo.addRecord("Zoe", new Message("Zoe", "Is it open on sunday?"));
        // The DWR-side helper gets a request on a fresh session; the subject is the user name
        // followed by 's transcript, and the body shows the line as name: text.
        assertTrue(AgentClientHelper.sendTranscript(Web.request(Web.session(), "/dwr"), "Zoe", "boss@shop.example"));
        message = received("boss@shop.example");
        assertEquals("Zoe's transcript", message.getSubject());
        assertTrue(GreenMailUtil.getBody(message).contains("Zoe: Is it open on sunday?"));

        // With the user removed, Util.sendTranscript for company 1 still sends the recorded line.
        Util.removeUser(1, "Zoe");
        // Purging first makes received() find the new transcript and not the earlier one.
        mail.purgeEmailFromAllMailboxes();
        assertTrue(Util.sendTranscript(1, "Zoe", "boss@shop.example"));
        assertTrue(GreenMailUtil.getBody(received("boss@shop.example")).contains("Is it open on sunday?"));
        mail.purgeEmailFromAllMailboxes();
    }

    @Test
    void replyGoesOutFromTheMailBoxAndIsRecorded() throws Exception {
        EmailBoxForm box = new EmailBoxForm();
        box.setMailAccount("support@shop.example");
        box.setNickName("Support");
        box.setMailPassword("secret");
        box.setPop3Server("127.0.0.1");
        box.setSmtpServer("127.0.0.1");
        // The box uses the loopback server for both POP3 and SMTP.
        assertTrue(CPBean.saveEmailBox(1, box));
        // An unreplied mail (flag N) is inserted directly, and executeUpdateBackId returns its
        // generated id.
        int id = DBUtil.executeUpdateBackId("insert into email(companyid,mail_account,addresser,subject,flag,detail,content_type) values(1,'support@shop.example','Cus <cus@shop.example>','Help','N','My order','text/plain')", new String[0]);
        // reply sends to the customer, sets the mail's flag to Y and stores the reply in
        // email_reply; all three are checked below.
        assertTrue(MailBean.reply("admin", String.valueOf(id), 1, "Cus <cus@shop.example>", null, null, "Re: Help", "It ships today", true));
        MimeMessage message = received("cus@shop.example");
        assertEquals("Re: Help", message.getSubject());
        assertEquals("It ships today", GreenMailUtil.getBody(message).trim());
        assertEquals("Y", DBUtil.query("select flag from email where id=" + id).get(0, 0));
        assertEquals("Re: Help", DBUtil.query("select subject from email_reply where email_id=" + id).get(0, 0));
        assertEquals("It ships today", CPBean.getMail(1, id).getReplyDetail());
        // An id with no mail row makes reply return false.
        assertFalse(MailBean.reply("admin", "999999", 1, "cus@shop.example", null, null, "x", "x", false));
        mail.purgeEmailFromAllMailboxes();
    }

    @Test
    void mailBoxesAreSavedListedReadAndDeleted() {
        EmailBoxForm box = new EmailBoxForm();
        box.setMailAccount("sales@shop.example");
        box.setMailPassword("pw");
        // Saving the same account a second time returns false, so a duplicate account is refused.
        assertTrue(CPBean.saveEmailBox(1, box));
        assertFalse(CPBean.saveEmailBox(1, box));
        EmailBoxForm listed = null;
        // The listing is searched for the account to get a form that carries its stored id, used
        // for the update, read and delete below.
        for (Object form : CPBean.getEmailBoxList(1)) {
            if ("sales@shop.example".equals(((EmailBoxForm) form).getMailAccount())) {
                listed = (EmailBoxForm) form;
            }
        }
        listed.setNickName("Sales");
        assertTrue(CPBean.updateEmailBox(1, listed));
        assertEquals("Sales", CPBean.getMailBox(1, listed.getId()).getNickName());
        // After deleteEmailBox returns true, getMailBox returns null for that id.
        assertTrue(CPBean.deleteEmailBox(1, listed.getId()));
        assertNull(CPBean.getMailBox(1, listed.getId()));
    }

    @Test
    void mailListsAreSearchedHandledAndAssigned() {
        // Operator far starts in company 2, which decides the first assign result below.
        DBUtil.executeUpdate("insert into operator(account,password,name,flag,companyid) values('mo','pw','Mo',0,1),('far','pw','Far',0,2)");
        // A blacklist entry for company 3 hides mail from that domain.
        DBUtil.executeUpdate("insert into t_email_blacklist values(3,'junk.example')");
        // Four mails for company 3: two unhandled from one domain, one unhandled from the
        // blacklisted domain, and one already replied (flag Y).
        DBUtil.executeUpdate("insert into email(companyid,mail_account,addresser,send_address,subject,flag,sendtime,size) values"
                + "(3,'box@x','a@x','x.example','Refund please','N',0,1500),(3,'box@x','b@x','x.example','Thanks','N',0,10),"
                + "(3,'box@x','c@junk.example','junk.example','Win money','N',0,10),(3,'box@x','d@x','x.example','Old','Y',0,10)");
        SearchMailForm search = new SearchMailForm();
        search.setAgent("");
        search.setAddresser("");
        search.setSubject("");
        // With 0 as the second argument and empty search fields, only the two unhandled,
        // non-blacklisted mails are counted.
        assertEquals(2, CPBean.getMailPageSize(3, 0, search));
        PageInfo page = new PageInfo(20);
        page.setPageno(1);
        List list = CPBean.getMailList(3, 0, page, search);
        assertEquals("Refund please", ((MailForm) list.get(0)).getSubject());
        // The stored size of 1500 comes back as 2, so getSize gives a scaled figure, not the raw
        // column.
        assertEquals(2, ((MailForm) list.get(0)).getSize());
        search.setSubject("Refund");
        assertEquals(1, CPBean.getMailPageSize(3, 0, search));
        // Passing 1 in place of 0 selects a different set; of the inserted rows it finds one.
        assertEquals(1, CPBean.getMailPageSize(3, 1, new SearchMailForm()));

        int id = ((MailForm) list.get(0)).getId();
        // handleMail claims a mail for an operator: the first claim succeeds, an operator of
        // another company is refused, and the same operator may claim it again.
        assertTrue(CPBean.handleMail(3, "mo", id));
        assertFalse(CPBean.handleMail(3, "far", id));
        assertTrue(CPBean.handleMail(3, "mo", id));
        assertEquals(1, CPBean.getHandlingMailCount(3, "mo", 0));
        // Assigning fails while far belongs to company 2 and succeeds once far is moved to company
        // 3, so the target must be an operator of the mail's company.
        assertFalse(CPBean.assignEmail(3, id, "far"));
        DBUtil.executeUpdate("update operator set companyid=3 where account='far'");
        assertTrue(CPBean.assignEmail(3, id, "far"));
        assertEquals(1, CPBean.getHandlingMailCount(3, "far", 0));
        // After the handled mail is deleted, one unhandled mail is left to count.
        CPBean.deleteMail(3, id);
        search.setSubject("");
        assertEquals(1, CPBean.getMailPageSize(3, 0, search));
    }
}

/*
 * Static helpers for the chat pages: reading company settings, and splitting a combined company id
 * string. They also page a visitor's visit history from the live session and the visitor tables,
 * check the IP ban list, and turn a finished chat into an HTML off-work message row. Database
 * access goes through DBUtil, with caller-supplied text such as ip and seqno passed as bound
 * parameters.
 */
package com.minovel.livechat.chat;

import com.minovel.common.DBUtil;
import com.minovel.common.RecordSet;
import com.minovel.livechat.Util;
import com.minovel.livechat.chat.form.VisitHistoryInfo;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.online.OnlineGuestInfo;
import com.minovel.livechat.online.SessionUtil;
import com.minovel.livechat.online.ViewPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;

public class ChatBean {
	private static Logger log = Logger.getLogger(ChatBean.class);
	/**
	 * Shared across threads, so every format call must hold its lock, as getVisitorHistory does.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static String getSupportEmail(int companyId) {
		String result = "";
		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
		if (companyInfo != null) {
			// Empty string when the company is unknown; otherwise whatever getParam returns for
			// support_email.
			result = companyInfo.getParam("support_email");
		}
		return result;
	}

	public static List getFeedbackQuestionList(int companyId) {
		List list = CPBean.getFeedbackList(companyId, 2);
		return list;
	}

	/**
	 * Reads the part before the first underscore: "12_3" and "12" both give 12; null, or a
	 * non-integer part such as "x_3", gives -1.
	 */
	public static int getCompanyId(String companyIdString) {
		int companyId = -1;
		if (companyIdString == null) {
			return companyId;
		}

		int index = companyIdString.indexOf("_");
		if (index != -1) {
			String preCompanyId = companyIdString.substring(0, index);
			if (GenericValidator.isInt(preCompanyId)) {
				companyId = Integer.parseInt(preCompanyId);
			}
		} else {
			if (GenericValidator.isInt(companyIdString)) {
				companyId = Integer.parseInt(companyIdString);
			}
		}
		return companyId;
	}

	/**
	 * Reads the part after the first underscore: "12_3" gives 3, while "12", null or "12_3_4" give
	 * -1.
	 */
	public static int getSubCompanyId(String companyIdString) {
		int subCompanyId = -1;
		if (companyIdString == null) {
			return subCompanyId;
		}
		int index = companyIdString.indexOf("_");
		if (index != -1) {
			String postfixCompanyId = companyIdString.substring(index + 1);
			if (GenericValidator.isInt(postfixCompanyId)) {
				subCompanyId = Integer.parseInt(postfixCompanyId);
			}
		}
		return subCompanyId;
	}

	/**
	 * Page 1 starts with the visitor's live session entry when it belongs to this company,
	 * followed by stored visits newest first, 20 per page; page 2 uses limit 20,20, so page 1 can
	 * hold 21 entries.
	 */
	public static List getVisitorHistory(int companyId, String ip, int pageno) {
		List list = new ArrayList();
		if (pageno == 1) {
			OnlineGuestInfo guestInfo = SessionUtil.getInstance()
					.getOnlineGuestInfo(ip);
			if ((guestInfo != null) && (guestInfo.getCompanyId() == companyId)) {
				VisitHistoryInfo visitHistoryInfo = new VisitHistoryInfo();
				// The live entry's time is formatted here, while stored visits use the visit_time
				// column text as read.
				// the formatter is shared by every request
				synchronized (sdf) {
					visitHistoryInfo.setCommingTime(sdf.format(Long.valueOf(guestInfo
							.getCommingTime())));
				}
				visitHistoryInfo.setBrowserType(guestInfo.getBrowser());
				visitHistoryInfo.setComefrom(guestInfo.getComefrom());
				visitHistoryInfo.getVisitorPages().addAll(
						guestInfo.getViewedPage());
				list.add(visitHistoryInfo);
			}
		}

		String sql = "select id,visit_time,browser,comefrom from visitor where companyid="
				+ companyId
				+ " and ip=?"
				+ " order by id desc"
				+ " limit " + (pageno - 1) * 20 + "," + 20;
		String[] param = new String[1];
		param[0] = ip;
		RecordSet rs = DBUtil.query(sql, param);
		// Each stored visit triggers a second query for its viewed pages, keyed by the visitor row
		// id.
		for (int i = 0; i < rs.getSize(); i++) {
			VisitHistoryInfo visitHistoryInfo = new VisitHistoryInfo();
			visitHistoryInfo.setCommingTime(rs.get(i, 1));
			visitHistoryInfo.setBrowserType(rs.get(i, 2));
			visitHistoryInfo.setComefrom(rs.get(i, 3));
			int id = rs.getInt(i, 0);
			sql = "select url,view_time from visitor_detail where id=" + id;
			log.debug("visitor detail=" + sql);
			RecordSet detailRs = DBUtil.query(sql);
			for (int j = 0; j < detailRs.getSize(); j++) {
				ViewPage viewPage = new ViewPage(detailRs.get(j, 0));
				viewPage.setViewTime(detailRs.getLong(j, 1));
				visitHistoryInfo.getVisitorPages().add(viewPage);
			}
			list.add(visitHistoryInfo);
		}
		return list;
	}

	/**
	 * Counts stored visits only, so it excludes the live entry that page 1 of getVisitorHistory
	 * may add.
	 */
	public static int getVisitorHistorySize(int companyId, String ip) {
		String sql = "select count(*) from visitor where companyid=" + companyId
				+ " and ip=?";
		String[] param = new String[1];
		param[0] = ip;
		int count = DBUtil.query(sql, param).getInt(0, 0);
		return count;
	}

	/**
	 * Returns true only when the block-IP feature is on for the company and the IP has at least
	 * one ban row; with the feature off, no query runs.
	 */
	public static boolean checkBan(int companyId, String ip) {
		boolean result = false;
		if (Util.hasFeature(companyId, CPConstant.FEATURE_BLOCK_IP_TO_CHAT)) {
			String sql = "select count(*) from t_banlist where companyid="
					+ companyId + " and ip=?";
			String[] param = new String[1];
			param[0] = ip;
			RecordSet rs = DBUtil.query(sql, param);
			int count = rs.getInt(0, 0);
			if (count > 0)
				result = true;
			else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Builds an HTML summary of chat seqno from operator_work plus the extra message, and inserts
	 * it as an unhandled off-work message; returns false, inserting nothing, when no row matches.
	 */
	public static boolean sendForwardMessage(String seqno, String extraMessage) {
		String sql = "select a.guest_name,a.guest_phone,a.guest_email,a.issue_id,a.sub_issue_id,a.guest_issue,a.guest_url,a.guest_site from operator_work a where a.id=?";
		String[] seqParam = new String[1];
		seqParam[0] = seqno;
		RecordSet rs = DBUtil.query(sql, seqParam);
		if (rs.getSize() > 0) {
			StringBuffer offworkMessage = new StringBuffer();
			offworkMessage.append("<ul>客人名称: " + escapeHtml(rs.get(0, 0)) + "</ul>");
			offworkMessage.append("<ul>电话: " + escapeHtml(rs.get(0, 1)) + "</ul>");
			offworkMessage.append("<ul>邮件: " + escapeHtml(rs.get(0, 2)) + "</ul>");
			// Issue ids are turned into names; the category name is also stored in its own column.
			String issueId = rs.get(0, 3);
			String subIssueId = rs.get(0, 4);
			String categoryname = Util.getCategoryname(issueId);
			String subCategoryname = Util.getSubCategoryname(subIssueId);
			offworkMessage.append("<ul>问题分类: " + escapeHtml(categoryname) + "</ul>");
			offworkMessage.append("<ul>问题: " + escapeHtml(subCategoryname) + "</ul>");
			offworkMessage.append("<ul>问题详情: " + escapeHtml(rs.get(0, 5)) + "</ul>");
			offworkMessage.append("<ul>来源: " + escapeHtml(rs.get(0, 6)) + "</ul>");
			offworkMessage.append("<ul>留言: " + escapeHtml(extraMessage) + "</ul>");
			offworkMessage
					.append("<ul>本次聊天记录: <a href='viewTranscript.do?chatID="
							+ escapeHtml(seqno) + "' target='_blank'>查看</a></ul>");
			// The stored name and domain use raw column values; only the message body is escaped.
			sql = "insert into t_offwork_message(name,companyid,send_time,message,handled,domain,category)values(?,1,now(),?,'N',?,?)";
			String[] params = new String[4];
			params[0] = rs.get(0, 0);
			params[1] = offworkMessage.toString();
			params[2] = rs.get(0, 7);
			params[3] = categoryname;
			DBUtil.executeUpdate(sql, params);
			return true;
		}
		return false;
	}

	/**
	 * Escapes the five HTML-special characters; a null value becomes the text "null", since
	 * String.valueOf maps null that way.
	 */
	private static String escapeHtml(String value) {
		String text = String.valueOf(value);
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

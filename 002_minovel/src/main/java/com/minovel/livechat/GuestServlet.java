/*
 * Handles a visitor entering the chat. It reads the form parameters and builds a User with the
 * issue category and detail from the company's CompanyInfo. If agents are offline, it acknowledges
 * the left message; otherwise it registers the user under a unique name and forwards to chat.jsp.
 * Page data is set as request attributes, and the User is stored in the session. GET requests take
 * the same path. Any exception is printed and logged, and no error page is written.
 */
package com.minovel.livechat;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.alivesite.AlivesiteConstants;
import com.minovel.livechat.bean.IssueCategory;
import com.minovel.livechat.bean.IssueDetail;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.cp.CPConstant;

import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 客户进入系统的入口，接收参数
name：用户昵称，需要检查是否已经存在了

email　： 用户的email

phone　：用户的电话

url ： 用户来自哪个网址

issue：问题

issueId、subIssueId：问题分类及子分类

available：客服是否在线

 */
public class GuestServlet extends HttpServlet {
	private static Logger log = Logger.getLogger(GuestServlet.class);
	public void destroy() {
	}
	
	public void init() {
		log.debug("Init GuestServlet instance");
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp) {
		try {
			resp.setContentType("text/html; charset=UTF-8");
			PrintWriter out = resp.getWriter();
			String name = HTMLUtil.getParameter(req, "name");
			String email = HTMLUtil.getParameter(req, "email");
			String phone = HTMLUtil.getParameter(req, "phone");
			String url = HTMLUtil.getParameter(req, "url");
			String ip = req.getRemoteAddr();
			String issue = HTMLUtil.getParameter(req, "issue");
			String issueId = HTMLUtil.getParameter(req, "issueId");
			String subIssueId = HTMLUtil.getParameter(req, "subIssueId");
			// Empty ids become "0" so the parseInt calls below do not throw.
			if (issueId.length()==0) issueId="0";
			if (subIssueId.length()==0) subIssueId="0";
			String available = HTMLUtil.getParameter(req, "available");
			String userAgent = req.getHeader("user-Agent");

			String browserType = Util.getBrowserType(userAgent);
			int companyId = AlivesiteConstants.COMPANY_ID;
			int forwardToMailTime = 20 * 60;//(default is 20 minutes)
			CompanyInfo ci = Util.getCompanyInfo();
			// The company parameter overwrites the 20-minute default. If that value is not
			// numeric, parseInt throws and the whole request ends in the catch block.
			forwardToMailTime = Integer.parseInt(ci.getParam("forward_to_mail_time"));

			// 构建一个新的用户
			User user = new User(name, phone, email, issue, url, ip, browserType, req.getLocale());
			IssueCategory category = ci.getIssueCategory(Integer.parseInt(issueId));
			IssueDetail detail = ci.getIssueDetail(Integer.parseInt(subIssueId));
			user.setIssues(category, detail);
			
			// 客服下线状态，提交留言
			if ("false".equals(available)) {
				out.println("<script language=javascript>alert( '发送留言成功，谢谢配合' );window.close();</script>");
				return;
			}
			int i = 1;
			// A false return from addUser is treated as a name clash. Each retry prefixes the
			// original name, so "Tom" becomes "Customer_1 Tom" and then "Customer_2 Tom", never a
			// stacked prefix.
			while (!Util.addUser(companyId, user)) {
				log.debug(name+" has been used, use "+"Customer_"+i+" "+name+" instead");
				String newName = "Customer_"+i+" "+name;
				user.setName(newName);
				i++;
			}
            Locale locale = ci.getLocale();
            // The company locale wins, and the request locale is used only when the company has
            // none.
            if (locale==null) {
            	locale = req.getLocale();
            }
			// The name is read again because the loop above may have renamed the user.
			name = user.getName();
			log.debug(name+" come in");
			
			req.setAttribute("companyId", companyId);
			req.setAttribute("name", name);
			req.setAttribute("seqno", user.getSeqno());
			req.setAttribute("url", user.getUrl());
			req.setAttribute("initchat", ci.getCompanyName()+Util.getBundleMessage(locale, "chat.init.chat"));
			req.setAttribute("companyLogo", ci.getCompanyLogo());
            boolean postSurvey = Util.hasFeature(companyId, CPConstant.FEATURE_POST_CHAT_CUSTOMIZABLE);
            req.setAttribute("postSurvey", postSurvey);
            req.getSession().setAttribute(AlivesiteConstants.SESSION_ATTRIBUTE_USER, user);
			RequestDispatcher rd = req
					.getRequestDispatcher("/WEB-INF/jsp/chat/chat.jsp");
			rd.forward(req, resp);
			log.debug("forward to chat.jsp");

		} catch (Exception e) {
			e.printStackTrace();
			log.error("", e);
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
		doPost(req, resp);
	}

	private String deCode(String s) {
		s = s.replaceAll("&amp;", "&");
		s = s.replaceAll("&lt;", "<");
		s = s.replaceAll("&gt;", ">");
		s = s.replaceAll("&quot;", "\\\\\"");
		s = s.replaceAll("&apos;", "\\\\'");
		return s;
	}
}

/*
 * Shows the feedback for one chat transcript to a caller identified by account and password
 * cookies rather than by a session. The cookies look up the operator's company. The chatID
 * parameter must be an integer and must pass CPBean.checkTranscript for that company. Only then
 * are the feedback list and comment put on the request and the next forward taken. A missing
 * cookie, a non-integer chatID or a failed check ends at the login forward.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.DBUtil;
import com.minovel.common.HTMLUtil;
import com.minovel.common.RecordSet;
import com.minovel.livechat.cp.CPBean;

import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExceptionViewTranscriptAction extends Action {
	private static Logger log = Logger.getLogger(ExceptionViewTranscriptAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward = "next";
		String account = null;
		String password = null;
		// Every cookie is scanned, so if a name appears twice the later value wins.
		Cookie[] cookies=request.getCookies();
		if(cookies!=null){
			for(int i=0;i<cookies.length;i++){
				if(cookies[i].getName().equals("account"))
					account=cookies[i].getValue();
				if(cookies[i].getName().equals("password"))
					password=cookies[i].getValue();
			}
		}
		log.debug("cookie, account="+account);
		if(account!=null && password!=null){
			// the password cookie holds the SHA-256 digest that LoginAction wrote
			String sql="select companyid from operator where account=? and sha2(password,256)=?";
			String[] param = new String[]{account,password};
			RecordSet rs=DBUtil.query(sql,param);
			// This company id scopes the transcript check and the feedback list below;
			// getFeedbackComment takes only the chat id.
			int companyId=rs.getInt(0,0);
							
			String chatID = HTMLUtil.getParameter(request, "chatID");
			boolean result = false;
			// GenericValidator.isInt is false for null, empty, non-numeric or out-of-range text,
			// so the parseInt calls below cannot throw.
			if(GenericValidator.isInt(chatID)){
				result = CPBean.checkTranscript(companyId, Integer
					.parseInt(chatID));
				if (result) {
					request.setAttribute("chatID", chatID);
					List feedbackList = CPBean.getFeedbackResult(companyId, Integer
							.parseInt(chatID));
					request.setAttribute("feedbackList",feedbackList);
					String comment = CPBean.getFeedbackComment(Integer
							.parseInt(chatID));
					request.setAttribute("comment",comment);
					return mapping.findForward(forward);
				}
			}			
		}
		return mapping.findForward("login");
	}
}

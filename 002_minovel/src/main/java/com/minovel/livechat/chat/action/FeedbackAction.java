/*
 * Prepares the feedback page for a chat session: fetches the company's support email and feedback
 * questions, then passes them with the session id and company id to the "next" forward.
 */
package com.minovel.livechat.chat.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.chat.ChatBean;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FeedbackAction extends Action{
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String sessionId=HTMLUtil.getParameter(request, "sessionId");
		// companyId is the fixed string "1", so the isInt check below always passes and the email
		// and questions come from company 1.
		String companyId="1";
		
		if(GenericValidator.isInt(companyId)){
			String supportEmail=ChatBean.getSupportEmail(Integer.parseInt(companyId));			
			request.setAttribute("supportEmail", supportEmail);

			List feedbackQuestionList=ChatBean.getFeedbackQuestionList(Integer.parseInt(companyId));
			request.setAttribute("feedbackQuestionList",feedbackQuestionList);
			
			// SaveFeedbackAction reads request parameters with these same names, sessionId and
			// companyId.
			request.setAttribute("sessionId", sessionId);
			request.setAttribute("companyId", companyId);
			
		}
		
		
		String forward="next";
		return mapping.findForward(forward);
	}
}

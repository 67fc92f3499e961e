/*
 * Saves the post-chat feedback settings from FeedbackForm, and requires the customizable post-chat
 * feature. op="add" adds a new entry, op="view" updates an existing one, and any other op saves
 * nothing. Every case forwards to "next".
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.FeedbackForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 保存留言信息
 */
public class SaveFeedbackAction extends BaseAction {

	@Override
	protected ActionForward doAction(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		String forward = "next";

	    FeedbackForm feedbackForm = (FeedbackForm)form;
	    User user = (User)request.getSession().getAttribute("user");

	    int companyId = user.getCompanyId();
	    if(!Util.hasFeature(companyId, CPConstant.FEATURE_POST_CHAT_CUSTOMIZABLE)){
    		return mapping.findForward("invalid");
    	}
	    String op = HTMLUtil.getParameter(request, "op");

	    if ("add".equals(op)) {
	      CPBean.addFeedback(companyId, feedbackForm);
	      // After either save the form is removed from the request, so the submitted values are
	      // not handed back to the page under that name.
	      request.removeAttribute("feedbackForm");
	    } else if ("view".equals(op)) {
	      CPBean.updateFeedback(companyId, feedbackForm);
	      request.removeAttribute("feedbackForm");
	    }

	    return mapping.findForward(forward);
	}

}

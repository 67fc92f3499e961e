/*
 * Shows one visitor feedback message. After checking that the company has the customizable
 * post-chat feature, it loads the feedback with the numeric "id" into "feedbackForm". Companies
 * without the feature go to "invalid".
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

import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 查看留言
 */
public class ViewFeedbackAction extends BaseAction {

	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward="next";
		User user=(User)request.getSession().getAttribute("user");
		int companyId=user.getCompanyId();
		//判断是否有留言功能
		if(!Util.hasFeature(companyId, CPConstant.FEATURE_POST_CHAT_CUSTOMIZABLE)){
			return mapping.findForward("invalid");
		}
		String id=HTMLUtil.getParameter(request,"id");
		// Only an integer id triggers the lookup; otherwise "next" is reached without
		// "feedbackForm".
		if(GenericValidator.isInt(id)){
			FeedbackForm feedbackForm=CPBean.getFeedback(companyId,Integer.parseInt(id));
			request.setAttribute("feedbackForm",feedbackForm);
		}
		return mapping.findForward(forward);
	}

}

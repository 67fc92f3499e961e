/*
 * Handles the post-chat feedback page for the user's company. An optional delete or view of one
 * feedback item by id runs first. The company's feedback list is then always reloaded and the
 * request forwarded to next. Companies without the customizable post-chat feature are sent to
 * invalid.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.FeedbackForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FeedbackListAction extends BaseAction {

	@Override
	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward = "next";
		User user = (User) request.getSession().getAttribute("user");
		int companyId = user.getCompanyId();

		if (!Util.hasFeature(companyId, CPConstant.FEATURE_POST_CHAT_CUSTOMIZABLE))
			return mapping.findForward("invalid");

		String type = HTMLUtil.getParameter(request, "type");

		// The list is fetched after the deletion. A view request puts the selected form on the
		// request alongside the list.
		if ("delete".equals(type)) {
			int id = HTMLUtil.getParameterInt(request, "id");
			CPBean.deleteFeedback(companyId, id);
		} else if ("view".equals(type)) {
			int id = HTMLUtil.getParameterInt(request, "id");
			FeedbackForm feedbackForm = CPBean.getFeedback(companyId, id);
			request.setAttribute("feedbackForm", feedbackForm);
		}

		List feedbackList = CPBean.getFeedbackList(companyId, 1);
		request.setAttribute("feedbackList", feedbackList);

		return mapping.findForward(forward);
	}

}

/*
 * Loads one conference record by numeric "id" through cpService, scoped to the session user's
 * company, and exposes it as "conference" for the "next" view.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.hibernate.platform.hbm.Conference;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 查看会议记录
 */
public class ViewConferenceRecordAction extends BaseAction {

	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward="next";
		User user=(User)request.getSession().getAttribute("user");
		int companyId=user.getCompanyId();
		String id=HTMLUtil.getParameter(request,"id");
		// A non-integer id skips the lookup, so the view gets no "conference" attribute.
		if(GenericValidator.isInt(id)){
			Conference conference=cpService.getConference(companyId,Integer.parseInt(id));
			request.setAttribute("conference",conference);
		}
				
		return mapping.findForward(forward);
	}

}

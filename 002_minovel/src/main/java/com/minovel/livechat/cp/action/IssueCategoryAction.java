/*
 * Deletes one issue category of the user's company when type is delete and id is an integer, then
 * forwards to next. Any other type goes straight to the add forward without touching data.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IssueCategoryAction extends BaseAction {

	@Override
	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward = null;
		User user = (User) request.getSession().getAttribute("user");
		int companyId = user.getCompanyId();

		String type = HTMLUtil.getParameter(request, "type");
		if ("delete".equals(type)) {
			String id = HTMLUtil.getParameter(request, "id");
			// A missing or non-integer id skips the deletion but still forwards to next, so the
			// caller sees no error.
			if (GenericValidator.isInt(id)) {
				CPBean.deleteIssueCategory(companyId, Integer.parseInt(id));
			}
			forward = "next";
		} else {
			forward = "add";
		}

		return mapping.findForward(forward);
	}

}

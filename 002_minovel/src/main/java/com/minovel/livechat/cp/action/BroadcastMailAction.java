/*
 * Loads the session company's mailbox list into the request as mailBoxList and forwards to next.
 * It reads no parameters and changes nothing.
 */
package com.minovel.livechat.cp.action;

import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.User;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BroadcastMailAction extends BaseAction {

	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward = "next";
		//
		User user = (User) request.getSession().getAttribute("user");
		// Scopes the mailbox lookup to the session user's company.
		final int companyId = user.getCompanyId();
		//
		List mailBoxList = CPBean.getEmailBoxList(companyId);
		request.setAttribute("mailBoxList", mailBoxList);

		return mapping.findForward(forward);
	}

}

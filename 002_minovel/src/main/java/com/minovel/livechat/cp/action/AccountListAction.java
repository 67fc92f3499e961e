/*
 * Serves the company's account list page. An optional type parameter first deletes one account or
 * loads one into the request for viewing. The agent list is then always reloaded, so the page
 * reflects any deletion. All work is scoped by the company id of the session user.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.AccountForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AccountListAction extends BaseAction
{
	private static Logger log = Logger.getLogger(AccountListAction.class);

	@SuppressWarnings("unchecked")
	protected ActionForward doAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String forward = "next";
		//
		User user = (User) request.getSession().getAttribute("user");
		// This id is passed with each requested account id to the service and CPBean calls below,
		// so every lookup works within the session user's company.
		final int companyId = user.getCompanyId();
		//
		String type = HTMLUtil.getParameter(request, "type");
		if ("delete".equals(type))
		{
			String id = HTMLUtil.getParameter(request, "id");
			log.debug("Delete account id=" + id);
			//
			cpService.deleteAgent(companyId, id);
		}
		else if ("view".equals(type))
		{
			String id = HTMLUtil.getParameter(request, "id");
			//
			AccountForm accountForm = CPBean.getAccount(companyId, id);
			request.setAttribute("accountForm", accountForm);
		}
		//
		List accountList = cpService.getAgentList(companyId, CPConstant.CP_ADMIN_SECURITY);
		// The list is fetched after the optional delete, so a removed account no longer appears;
		// it is requested with the admin security level constant.
		request.setAttribute("accountList", accountList);

		return mapping.findForward(forward);
	}

}

/*
 * Disconnects an online agent, a customer, or both, named in the request. It reports what was
 * dropped in a message attribute that builds up as each part succeeds.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Operator;
import com.minovel.livechat.Util;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.cp.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DropAgentCustomerAction extends BaseAction {



	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward = "next";
		//
		User user = (User) request.getSession().getAttribute("user");
		 
		String agentAccount = HTMLUtil.getParameter(request, "account");
		String customerName = HTMLUtil.getParameter(request, "name");
		String message="";
		// A blank account or name skips that part, so either or both drops can run in one request.
		if(agentAccount.trim().length() > 0 ){
			Util.log.debug(user.getAccount() + " drop agent, account=" + agentAccount);
			CompanyInfo companyInfo = Util.getCompanyInfo();
			Operator operator = companyInfo.getOperator(agentAccount);
			if (operator != null)
			{
				// An account with no current operator is skipped and adds nothing to the message.
				Util.removeOperator(operator, false);
				message+="Drop "+agentAccount+" success. ";
			}
		}
		if(customerName.trim().length() > 0 ){
			Util.log.debug(user.getAccount() + " drop customer, name=" + customerName);
			// The customer removal is scoped to the session user's company; the success text is
			// appended after the call without checking a result.
			Util.removeUser(user.getCompanyId(), customerName);
			message+="Drop "+customerName+" success. ";
		}
		
		
		request.setAttribute("message", message);
		 

		return mapping.findForward(forward);
	}
}

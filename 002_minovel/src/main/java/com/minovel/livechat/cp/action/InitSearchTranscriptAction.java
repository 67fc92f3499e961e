/*
 * Prepares the transcript search page by putting the company's agent list and, when company info
 * exists, its issue category groups on the request, then forwards to next.
 */
package com.minovel.livechat.cp.action;

import com.minovel.livechat.Util;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.cp.User;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitSearchTranscriptAction extends BaseAction {

	@Override
	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward = "next";
		User user = (User) request.getSession().getAttribute("user");
		int companyId = user.getCompanyId();

		// cpService is inherited from BaseAction, and the 2 is passed to getAgentList as is.
		List agentList = cpService.getAgentList(companyId, 2);
		request.setAttribute("agentList", agentList);

		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
		// Without company info, issueCategoryGroups is never set, so the page has to cope with it
		// being absent.
		if(companyInfo!=null){
			List issueCategoryGroups = companyInfo.getIssueCategoryGroups();
			request.setAttribute("issueCategoryGroups", issueCategoryGroups);
		}

		return mapping.findForward(forward);
	}

}

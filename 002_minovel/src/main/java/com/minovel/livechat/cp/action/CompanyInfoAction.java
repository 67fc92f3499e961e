/*
 * Puts the session company's details, and a flag for the custom logo feature, into the request for
 * the company info page.
 */
package com.minovel.livechat.cp.action;

import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.CompanyForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CompanyInfoAction extends BaseAction
{
	protected ActionForward doAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String forward = "next";
		//
		User user = (User) request.getSession().getAttribute("user");
		final int companyId = user.getCompanyId();
		log.debug(user.getAccount() + " access company info, companyId=" + companyId);
		//
		CompanyForm companyForm = CPBean.getCompanyInfo(companyId);
		// When no company info is found the attribute stays unset, and the page still gets the
		// next forward.
		if (companyForm != null)
		{
			request.setAttribute("companyForm", companyForm);
		}
		//
		request.setAttribute("custermizeLogo", Util.hasFeature(companyId, CPConstant.FEATURE_CUSTOMIZE_LOGO));

		return mapping.findForward(forward);
	}

}

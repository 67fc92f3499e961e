/*
 * Saves the company details from CompanyForm for the logged-in user's company and forwards to
 * "next".
 */
package com.minovel.livechat.cp.action;

import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.CompanyForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 保存企业信息
 */
public class SaveCompanyInfoAction  extends BaseAction {

	@Override
	protected ActionForward doAction(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		String forward = "next";

	    User user = (User)request.getSession().getAttribute("user");
	    int companyId = user.getCompanyId();

	    CompanyForm companyForm = (CompanyForm)form;
	    // Passes along the web application's root path on disk; getRealPath returns null when the
	    // container cannot map it to a file-system path.
	    CPBean.updateCompanyInfo(getServlet().getServletContext().getRealPath(""), 
	      companyId, companyForm);

	    return mapping.findForward(forward);
	}

}

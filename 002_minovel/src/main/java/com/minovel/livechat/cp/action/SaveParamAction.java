/*
 * Saves the company's system parameters from ParamForm and forwards to "next". It sets the same
 * hasAutoWelcome flag that the loading action sets, so the page gets the proactive-chat flag after
 * a save as it does on load.
 */
package com.minovel.livechat.cp.action;

import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.ParamForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveParamAction extends BaseAction {
	@Override
	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		String forward = "next";

	    User user = (User)request.getSession().getAttribute("user");
	    int companyId = user.getCompanyId();

	    ParamForm paramForm = (ParamForm)form;

	    // No feature check guards the save; the flag below only informs the page.
	    CPBean.updateParameters(companyId, paramForm);

	    boolean hasAutoWelcome = Util.hasFeature(companyId, CPConstant.FEATURE_PROACTIVE_CHAT);
	    request.setAttribute("hasAutoWelcome", Boolean.valueOf(hasAutoWelcome));

	    return mapping.findForward(forward);
	}
}

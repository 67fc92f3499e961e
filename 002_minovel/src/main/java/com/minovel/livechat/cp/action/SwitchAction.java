/*
 * Loads the company's current switch settings into "switchForm" for editing, after the same
 * auto-switch-scheduling feature check that SaveSwitchAction uses when saving them.
 */
package com.minovel.livechat.cp.action;

import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.SwitchForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 功能开关
 */
public class SwitchAction extends BaseAction {

	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward="next";
		User user=(User)request.getSession().getAttribute("user");
		int companyId=user.getCompanyId();
		//判断是否有功能开关
		if(!Util.hasFeature(companyId, CPConstant.FEATURE_AUTO_SWITCH_SCHEDULING)){
			return mapping.findForward("invalid");
		}
		SwitchForm switchForm=CPBean.getSwithForm(companyId);
		// When getSwithForm returns null, the attribute is left unset and the request still
		// forwards to "next".
		if(switchForm!=null){
			request.setAttribute("switchForm",switchForm);
		}
		return mapping.findForward(forward);
	}

}

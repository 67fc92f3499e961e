/*
 * Prepares the account add-or-edit page. A non-empty "id" loads that account of the session user's
 * company into "accountForm"; an empty id leaves it unset so the page starts a new account.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.AccountForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 添加或修改账户
 */
public class ViewAccountAction extends BaseAction {

	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward="next";
		User user=(User)request.getSession().getAttribute("user");
		int companyId=user.getCompanyId();
		String id=HTMLUtil.getParameter(request,"id");
		if(id.length()!=0){
			// The id is passed to getAccount as a string, with no integer check, scoped by the
			// company id.
			AccountForm accountForm=CPBean.getAccount(companyId,id);
			request.setAttribute("accountForm",accountForm);
		}
		return mapping.findForward(forward);
	}

}

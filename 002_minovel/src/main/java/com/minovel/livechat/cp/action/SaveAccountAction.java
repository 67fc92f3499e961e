/*
 * Adds or updates an agent account from AccountForm, reports the result as a localized global
 * message and forwards to "next". op="add" adds; any other value, including none, updates. No
 * feature check is made here.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.AccountForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * 增加、更新接线员帐号
 */
public class SaveAccountAction extends BaseAction {
	
	@Override
	protected ActionForward doAction(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		String forward = "next";

	    String op = HTMLUtil.getParameter(request, "op");

	    AccountForm accountForm = (AccountForm)form;

	    User user = (User)request.getSession().getAttribute("user");

	    int companyId = user.getCompanyId();

	    boolean result = false;
	    ActionMessages messages = new ActionMessages();

	    if ("add".equals(op)) {
	      // The existence check takes only the account name, not the company id. An existing
	      // account adds exist.error and leaves result false, so message.fails is added as well
	      // and the page gets both messages.
	      if (CPBean.accountExist(accountForm.getAccount())) {
	        messages.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("exist.error", accountForm.getAccount()));
	      }
	      else {
	        result = CPBean.addAccount(companyId, accountForm);
	        request.removeAttribute("accountForm");
	      }

	    }
	    else
	    {
	      result = CPBean.updateAccount(companyId, accountForm);
	    }

	    // Both outcome messages take the "global.operate" text, read from the bundle with the
	    // user's locale, as their argument.
	    if (result)
	      messages.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("success", Util.getBundleMessage(user.getLocale(), "global.operate")));
	    else {
	      messages.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("message.fails", Util.getBundleMessage(user.getLocale(), "global.operate")));
	    }

	    saveMessages(request, messages);

	    return mapping.findForward(forward);
	}

}

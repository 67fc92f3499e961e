/*
 * Adds or updates a canned message (shortcut) for the session user's company, chosen by the "op"
 * request parameter, once the company is confirmed to have the canned-message feature. Any op
 * other than "add" or "modify" saves nothing and still forwards to "next".
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.ShortcutForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 保存常用语
 */
public class SaveShortcutAction extends BaseAction {

	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward="next";
		ShortcutForm shortcutForm=(ShortcutForm)form;
		User user=(User)request.getSession().getAttribute("user");
		// This company id is passed to every CPBean call below, tying the shortcut to the caller's
		// own company.
		int companyId=user.getCompanyId();
		//判断是否有常用语功能
		if(!Util.hasFeature(companyId, CPConstant.FEATURE_CANNED_MESSAGE)){
			return mapping.findForward("invalid");
		}
		String op=HTMLUtil.getParameter(request,"op");
		if("add".equals(op)){
			//增加常用语
			CPBean.addShortcut(companyId, shortcutForm);
			// Removes the request-scoped "shortcutForm" so the page reached by "next" does not
			// find the just-submitted values under that name.
			request.removeAttribute("shortcutForm");
		}else if("modify".equals(op)){
			//修改常用语
			CPBean.updateShortcut(companyId, shortcutForm);
			request.removeAttribute("shortcutForm");
		}
		return mapping.findForward(forward);
	}

}

/*
 * Prepares the canned-message form in the same way ViewIssueDetailAction prepares issue details.
 * An empty "id" with an integer "parentId" seeds a new ShortcutForm with that group id. An integer
 * id loads the existing shortcut from CPBean. Both cases store "shortcutForm" for the "next" view,
 * after the canned-message feature check.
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

import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewShortcutAction extends BaseAction {

	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward="next";
		User user=(User)request.getSession().getAttribute("user");
		int companyId=user.getCompanyId();
		if(!Util.hasFeature(companyId, CPConstant.FEATURE_CANNED_MESSAGE)){
			return mapping.findForward("invalid");
		}
		String id=HTMLUtil.getParameter(request,"id");
		// Example: id="" with parentId=5 yields a form with groupId 5, ready for a new shortcut in
		// that group.
		if(id.length()==0){
			String parentId=HTMLUtil.getParameter(request,"parentId");
			if(GenericValidator.isInt(parentId)){
				ShortcutForm shortcutForm=new ShortcutForm();
				shortcutForm.setGroupId(Integer.parseInt(parentId));
				request.setAttribute("shortcutForm",shortcutForm);
			}
		}else if(GenericValidator.isInt(id)){
			ShortcutForm shortcutForm=CPBean.getShortcut(companyId, Integer.parseInt(id));
			request.setAttribute("shortcutForm",shortcutForm);
		}
		return mapping.findForward(forward);
	}
	
}

/*
 * Deletes a canned-message group when type=delete and forwards to "next"; any other type forwards
 * to "add" without touching data.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 常用语分组操作
 */
public class ShortcutGroupAction extends BaseAction {

	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward=null;
		User user=(User)request.getSession().getAttribute("user");
		int companyId=user.getCompanyId();
		String type=HTMLUtil.getParameter(request,"type");
		if("delete".equals(type)){
			String id=HTMLUtil.getParameter(request,"id");
			// A non-integer id skips the delete, which keeps parseInt from throwing, yet the
			// request still forwards to "next".
			if(GenericValidator.isInt(id)){
				CPBean.deleteShortcutGroup(companyId,Integer.parseInt(id));
			}
			forward="next";
		}else{
			forward="add";
		}
		
		return mapping.findForward(forward);
	}

}

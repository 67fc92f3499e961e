/*
 * Creates a canned-message group, named by the "groupname" parameter, for the session user's
 * company. It first checks that the company has the canned-message feature, then forwards to
 * "next".
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 常用语分组操作
 */
public class SaveShortcutGroupAction extends BaseAction {

	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward="next";
		User user=(User)request.getSession().getAttribute("user");
		int companyId=user.getCompanyId();
		//判断是否有常用语功能
		if(!Util.hasFeature(companyId, CPConstant.FEATURE_CANNED_MESSAGE)){
			return mapping.findForward("invalid");
		}
		String groupname=HTMLUtil.getParameter(request,"groupname");
		int groupId=CPBean.addShortcutGroup(companyId,groupname);
		// The id returned by addShortcutGroup is exposed as "groupId" so the next view can refer
		// to the group just created.
		request.setAttribute("groupId",groupId);
		return mapping.findForward(forward);
	}

}

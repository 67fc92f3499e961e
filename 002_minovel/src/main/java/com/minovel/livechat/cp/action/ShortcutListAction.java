/*
 * Prepares the canned-message list page. It first applies an optional action from the "type"
 * parameter: deleteShortcut removes one shortcut, and view loads one into "shortcutForm". It then
 * checks the canned-message feature and exposes the company's shortcut groups as "shortcutGroups".
 * The delete or view step runs before the feature check, so it takes effect even when the request
 * ends at "invalid".
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.ShortcutForm;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 常用语列表
 */
public class ShortcutListAction extends BaseAction {
	private static Logger log = Logger.getLogger(IssueListAction.class);

	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward="next";
		User user=(User)request.getSession().getAttribute("user");
		int companyId=user.getCompanyId();
		String type=HTMLUtil.getParameter(request,"type");
		if("deleteShortcut".equals(type)){
			String id=HTMLUtil.getParameter(request,"id");
			// Only an integer id is parsed and deleted; anything else is ignored and the list is
			// still prepared.
			if(GenericValidator.isInt(id)){
				log.debug("Delete shortcut id="+id);
				CPBean.deleteShortcut(companyId,Integer.parseInt(id));
			}
		}else if("view".equals(type)){
			int id=HTMLUtil.getParameterInt(request,"id");
			// The loaded shortcut is stored as "shortcutForm" so the list page can show the chosen
			// entry alongside the groups.
			ShortcutForm shortcutForm=CPBean.getShortcut(companyId, id);
			request.setAttribute("shortcutForm",shortcutForm);
		}
		//判断是否有常用语功能
		if(!Util.hasFeature(companyId, CPConstant.FEATURE_CANNED_MESSAGE)){
			return mapping.findForward("invalid");
		}
		
		
		//常用语分组
		CompanyInfo companyInfo=Util.getCompanyInfo(companyId);
		// If the company info is null, no "shortcutGroups" attribute is set and the request still
		// forwards to "next".
		if(companyInfo!=null){
			Set shortcutGroups=companyInfo.getShortcutGroups();
			request.setAttribute("shortcutGroups",shortcutGroups);
		}
		
		return mapping.findForward(forward);
	}

}

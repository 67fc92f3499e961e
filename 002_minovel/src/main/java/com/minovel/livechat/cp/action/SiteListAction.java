/*
 * Shows the company's website list after optionally applying a change chosen by "type": delete
 * removes a site by id, and modify reassigns a site to an issue-category group. Either way it then
 * loads the site list and the company's issue-category groups into the request for the "next"
 * view. SaveSiteAction forwards here after trying to add a site.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.cp.User;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * 网站列表
 */
public class SiteListAction extends BaseAction {

	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward="next";
		User user=(User)request.getSession().getAttribute("user");
		int companyId=user.getCompanyId();
		String type=HTMLUtil.getParameter(request,"type");
		if("delete".equals(type)){
			//删除网站
			String id=HTMLUtil.getParameter(request,"id");
			// Non-integer ids are skipped, so parseInt only ever sees valid input.
			if(GenericValidator.isInt(id)){
				cpService.deleteSite(companyId,Integer.parseInt(id));
			}
		}else if("modify".equals(type)){
			//修改网站
			int id=HTMLUtil.getParameterInt(request,"id");
			int groupId=HTMLUtil.getParameterInt(request,"groupId");
			// A negative groupId adds an "empty" message asking the user to pick a category and
			// leaves the site unchanged; the list is still loaded below.
			if(groupId<0){
				ActionMessages errors=new ActionMessages();
				errors.add("org.apache.struts.action.GLOBAL_MESSAGE",new ActionMessage("empty","请选择问题分类"));
				saveMessages(request, errors);
			}else{
				cpService.modifySite(companyId,id,groupId);
			}
		}
		// Loaded after any delete or modify, so the list reflects the change just made.
		List siteList=cpService.getSiteList(companyId);
		request.setAttribute("siteList",siteList);
		//问题分组
		CompanyInfo companyInfo=Util.getCompanyInfo(companyId);
		List issueCategoryGroupList=companyInfo.getIssueCategoryGroups();
		// The groups feed the per-site category choice that the modify branch above consumes as
		// groupId.
		request.setAttribute("issueCategoryGroupList",issueCategoryGroupList);
		return mapping.findForward(forward);
	}

}

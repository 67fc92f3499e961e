/*
 * Opens a new website for the session user's company when the request carries add=true. It builds
 * a Site from the "site" domain and the "groupId" issue-category group and passes it to
 * cpService.addSite. Validation errors and the add result are saved as global messages. Every path
 * ends with a non-redirect forward to /cp/siteList.do, so those messages stay in the same request
 * and show on the list page.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.hibernate.cp.hbm.Site;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * 开通网站
 */
public class SaveSiteAction extends BaseAction {

	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		User user=(User)request.getSession().getAttribute("user");
		int companyId=user.getCompanyId();
		String add=HTMLUtil.getParameter(request,"add");
		String site=HTMLUtil.getParameter(request,"site");
		// Passes -1 as the default for groupId; any negative value is rejected below with the
		// issuecategory.set.first message.
		int groupId=HTMLUtil.getParameterInt(request,"groupId",-1);
		if("true".equals(add)){
			// The blank-domain check comes first, so a request with neither domain nor group shows
			// only the domain message; for example, site="" with groupId=-1 yields "null.input"
			// alone.
			if(GenericValidator.isBlankOrNull(site)){
				ActionMessages errors=new ActionMessages();
				errors.add("org.apache.struts.action.GLOBAL_MESSAGE",new ActionMessage("null.input","网站域名"));
				saveMessages(request,errors);
			}else if(groupId<0){
				ActionMessages errors=new ActionMessages();
				errors.add("org.apache.struts.action.GLOBAL_MESSAGE",new ActionMessage("issuecategory.set.first"));
				saveMessages(request,errors);
			}else{
					Site newSite=new Site();
					newSite.setCompanyId(companyId);
					newSite.setSite(site);
					newSite.setIssueCategoryGroupId(groupId);
					// addSite's boolean picks between the "success" and "message.fails" messages.
					boolean result=cpService.addSite(newSite);
					ActionMessages errors=new ActionMessages();
					if(result){
						errors.add("org.apache.struts.action.GLOBAL_MESSAGE",new ActionMessage("success","网站开通"));
					}else{
						errors.add("org.apache.struts.action.GLOBAL_MESSAGE",new ActionMessage("message.fails","开通网站"));
					}
					saveMessages(request,errors);
				}
		}
		
		// Without add=true nothing is saved and the request simply goes back to the site list.
		return new ActionForward("/cp/siteList.do",false);
	}

}

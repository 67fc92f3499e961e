/*
 * Checks that the company has the issue-category feature, reads the category name and the group id
 * from the request, and forwards to "next". A company without the feature goes to "invalid".
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveIssueCategoryAction extends BaseAction  {

	@Override
	protected ActionForward doAction(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		String forward = "next";
	    User user = (User)request.getSession().getAttribute("user");
	    int companyId = user.getCompanyId();
	    if(!Util.hasFeature(companyId, CPConstant.FEATURE_ISSUE_CATEGORY)){
    		return mapping.findForward("invalid");
    	}
	    String categoryname = HTMLUtil.getParameter(request, "categoryname");

	    // The group id is -1 when getParameterInt falls back to the default given here.
	    int groupId = HTMLUtil.getParameterInt(request, "groupId", -1);

	    return mapping.findForward(forward);
	}
}

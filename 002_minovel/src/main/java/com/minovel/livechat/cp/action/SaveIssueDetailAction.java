/*
 * Handles an issue-detail submission for companies with the issue-category feature, then redirects
 * back to the issue list for the same group and issue.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.IssueDetailForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveIssueDetailAction extends BaseAction {

	@Override
	protected ActionForward doAction(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
	    IssueDetailForm aform = (IssueDetailForm)form;
	    User user = (User)request.getSession().getAttribute("user");
	    int companyId = user.getCompanyId();
	    if(!Util.hasFeature(companyId, CPConstant.FEATURE_ISSUE_CATEGORY)){
    		return mapping.findForward("invalid");
    	}
	    String op = HTMLUtil.getParameter(request, "op");

	    // For op "add" or "view" the form is removed from the request; any other op leaves it in
	    // place.
	    if ("add".equals(op)) {
	      request.removeAttribute("issueDetailForm");
	    } else if ("view".equals(op)) {
	      request.removeAttribute("issueDetailForm");
	    }

	    ActionForward forward = new ActionForward();

	    int groupId = aform.getGroupId();
	    int issueId = aform.getIssueId();

	    // The ids come from the form, not the request. groupId 3 and issueId 7 give
	    // issueList.do?groupId=3&issueId=7, which resolves relative to the current URL because it
	    // has no leading slash.
	    forward.setPath("issueList.do?groupId=" + groupId + "&issueId=" + issueId);
	    // A redirect makes the browser request the list anew, so nothing set on this request
	    // reaches it.
	    forward.setRedirect(true);

	    return forward;
	}

}

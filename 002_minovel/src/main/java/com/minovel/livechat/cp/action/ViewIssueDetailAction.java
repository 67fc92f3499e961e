/*
 * Prepares the issue-detail form, gated by the issue-category feature. An empty "id" means a new
 * detail: if "parentId" is an integer, a blank form is seeded with that issue id. An integer id
 * means editing: the detail is read from the company info and copied field by field into a new
 * IssueDetailForm. Both cases store "issueDetailForm" for the "next" view.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.bean.IssueDetail;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.IssueDetailForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewIssueDetailAction extends BaseAction {

	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward="next";
		User user=(User)request.getSession().getAttribute("user");
		int companyId=user.getCompanyId();
		if(!Util.hasFeature(companyId, CPConstant.FEATURE_ISSUE_CATEGORY)){
			return mapping.findForward("invalid");
		}
		String id=HTMLUtil.getParameter(request,"id");
		// Example: id="" with parentId=7 gives a form whose issueId is 7 and whose id is unset;
		// id="" with a non-integer parentId stores nothing.
		if(id.length()==0){
			String parentId=HTMLUtil.getParameter(request,"parentId");
			if(GenericValidator.isInt(parentId)){
				IssueDetailForm issueDetailForm=new IssueDetailForm();
				issueDetailForm.setIssueId(Integer.parseInt(parentId));
				request.setAttribute("issueDetailForm",issueDetailForm);
			}
		}else if(GenericValidator.isInt(id)){
			CompanyInfo companyInfo=Util.getCompanyInfo(companyId);
			if(companyInfo!=null){
				IssueDetail issueDetail=companyInfo.getIssueDetail(Integer.parseInt(id));
				// Copies id, detail and issueId into a fresh form object rather than handing the
				// IssueDetail itself to the view.
				IssueDetailForm issueDetailForm=new IssueDetailForm();
				issueDetailForm.setId(issueDetail.getId());
				issueDetailForm.setDetail(issueDetail.getDetail());
				issueDetailForm.setIssueId(issueDetail.getIssueId());
				request.setAttribute("issueDetailForm",issueDetailForm);
			}
		}
		return mapping.findForward(forward);
	}
	
}

/*
 * Drives a list-style issue category page. One request may delete an issue detail, fill an
 * IssueDetailForm for viewing, add or delete a category group, or set a default group. It then
 * puts the company's groups, a selected group and a selected category on the request and forwards
 * to next. The selected group is the one named by groupId, or else the first group; the selected
 * category is the one named by issueId, or else the first category of that group. Users without
 * the issue-category feature go to invalid.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.bean.IssueCategory;
import com.minovel.livechat.bean.IssueCategoryGroup;
import com.minovel.livechat.bean.IssueDetail;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.IssueDetailForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IssueListAction_backup extends BaseAction {
	private static Logger log = Logger.getLogger(IssueListAction.class);

	@Override
	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward = "next";
		User user = (User) request.getSession().getAttribute("user");
		int companyId = user.getCompanyId();

		if (!Util.hasFeature(companyId, CPConstant.FEATURE_ISSUE_CATEGORY))
			return mapping.findForward("invalid");

		String type = HTMLUtil.getParameter(request, "type");
		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);

		if ("deleteIssue".equals(type)) {
			String id = HTMLUtil.getParameter(request, "id");
			// A missing or non-integer id skips the delete without any message.
			if (GenericValidator.isInt(id)) {
				log.debug("Delete issue id=" + id);
				CPBean.deleteIssueDetail(companyId, Integer.parseInt(id));
			}
		} else if ("view".equals(type)) {
			int id = HTMLUtil.getParameterInt(request, "id");
			// The detail is read from the cached CompanyInfo. When it is not found, an empty form
			// is still set on the request.
			IssueDetail issueDetail = companyInfo.getIssueDetail(id);
			IssueDetailForm issueDetailForm = new IssueDetailForm();
			if (issueDetail != null) {
				issueDetailForm.setId(id);
				issueDetailForm.setDetail(issueDetail.getDetail());
				issueDetailForm.setIssueId(issueDetail.getIssueId());
			}
			request.setAttribute("issueDetailForm", issueDetailForm);
		} else if ("addgroup".equals(type)) {
			String groupname = HTMLUtil.getParameter(request, "groupname");
			CPBean.addIssueCategoryGroup(companyId, groupname);
		} else if ("deletegroup".equals(type)) {
			// -1 is the fallback passed to getParameterInt; only ids above 0 reach CPBean, so 0
			// and negative values are ignored.
			int groupId = HTMLUtil.getParameterInt(request, "groupId", -1);
			if (groupId > 0) {
				CPBean.deleteIssueCategoryGroup(companyId, groupId);
			}
		} else if ("setgroupdefault".equals(type)) {
			int groupId = HTMLUtil.getParameterInt(request, "groupId", -1);
			if (groupId > 0) {
				CPBean.setDefaultIssueCategoryGroup(companyId, groupId);
			}
		}
		if (companyInfo != null) {
			List issueCategoryGroups = companyInfo.getIssueCategoryGroups();
			request.setAttribute("issueCategoryGroups", issueCategoryGroups);
			log.debug(companyId + " has " + issueCategoryGroups.size()
					+ " category groups");

			IssueCategoryGroup defaultGroup = null;
			// groupId is read again here for selection. groupId=5 selects group 5, no groupId
			// selects the first group, and an empty list leaves null.
			int groupId = HTMLUtil.getParameterInt(request, "groupId", -1);
			if (groupId > 0) {
				defaultGroup = companyInfo.getIssueCategoryGroup(groupId);
			} else {
				if (issueCategoryGroups != null
						&& issueCategoryGroups.size() > 0)
					defaultGroup = (IssueCategoryGroup) issueCategoryGroups
							.get(0);
			}

			request.setAttribute("defaultIssueCategoryGroup", defaultGroup);

			IssueCategory issueCategory = null;
			// issueId names an IssueCategory here. Without it, the first category of the selected
			// group is chosen, or null when there is no group or the group has no categories.
			int issueId = HTMLUtil.getParameterInt(request, "issueId", -1);
			if (issueId > 0) {
				issueCategory = companyInfo.getIssueCategory(issueId);
			} else {
				if (defaultGroup != null
						&& defaultGroup.getIssueCategory().size() > 0)
					issueCategory = (IssueCategory) defaultGroup
							.getIssueCategory().get(0);
			}

			request.setAttribute("issueCategory", issueCategory);
		}

		return mapping.findForward(forward);
	}
}

/*
 * Lists contact support records with paging, for root users only, after optionally deleting one
 * record by numeric id. The type parameter serves both as the delete trigger and as the filter
 * passed to the list and count queries.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.User;
import com.minovel.pager.PageHelper;
import com.minovel.pager.PageInfo;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 联系支持记录列表，仅系统管理员可访问
 */
public class ContactSupportListAction extends BaseAction
{

	@SuppressWarnings("unchecked")
	protected ActionForward doAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String forward = "next";
		//
		User user = (User) request.getSession().getAttribute("user");
		if (!user.isRoot())
		{
			// Non-root users get the invalid forward before any delete can run.
			return mapping.findForward("invalid");
		}

		String type = HTMLUtil.getParameter(request, "type");
		String page = HTMLUtil.getParameter(request, "page");
		//
		if ("delete".equals(type))
		{
			String id = HTMLUtil.getParameter(request, "id");
			if (GenericValidator.isInt(id))
			{
				CPBean.removeContactSupport(Integer.parseInt(id));
			}
		}

		PageInfo pageInfo = PageHelper.initPageInfo(request);
		List contactSupportList = CPBean.getContactList(pageInfo, type);

		// The count uses the same type filter as the list, so the paging totals match the rows
		// shown. When type is delete, that value goes to both queries as well.
		final int contactSupportListSize = CPBean.getContactListSize(type);
		pageInfo.setFullSize(contactSupportListSize);
		//
		request.setAttribute("contactSupportList", contactSupportList);
		request.setAttribute("pageInfo", pageInfo);

		return mapping.findForward(forward);
	}

}

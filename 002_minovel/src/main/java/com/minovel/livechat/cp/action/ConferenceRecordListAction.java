/*
 * Shows one page of conference records for the session user's company. Paging state is built from
 * the request, and the total record count is added to it.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.cp.User;
import com.minovel.pager.PageHelper;
import com.minovel.pager.PageInfo;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ConferenceRecordListAction extends BaseAction
{

	@SuppressWarnings("unchecked")
	protected ActionForward doAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String forward = "next";
		//
		User user = (User) request.getSession().getAttribute("user");
		final int companyId = user.getCompanyId();

		String page = HTMLUtil.getParameter(request, "page");
		PageInfo pageInfo = PageHelper.initPageInfo(request);

		// The page query and the count query are separate calls, so the total covers all of the
		// company's records, not just this page.
		List conferenceRecordList = cpService.getConferenceRecordList(companyId, pageInfo);
		int fullSize = cpService.getConferenceRecordFullSize(companyId);
		//
		request.setAttribute("conferenceRecordList", conferenceRecordList);
		// 分页
		pageInfo.setFullSize(fullSize);
		// The total is set on pageInfo before it is stored, so the page sees both the position and
		// the full size.
		request.setAttribute("pageInfo", pageInfo);

		return mapping.findForward(forward);
	}

}

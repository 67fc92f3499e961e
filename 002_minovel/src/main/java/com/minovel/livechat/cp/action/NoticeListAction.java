/*
 * Lists the company's notices one page at a time, and requires the notice feature. When type is
 * "delete" it first deletes one notice, so the list read afterwards already reflects the deletion.
 * The page of notices and a PageInfo carrying the total count go to the "next" view.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPConstant;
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
 * 通知列表
 */
public class NoticeListAction extends BaseAction {
	@Override
	public ActionForward doAction(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		
		String forward = "next";

	    User user = (User)request.getSession().getAttribute("user");
	    int companyId = user.getCompanyId();
		if(!Util.hasFeature(companyId, CPConstant.FEATURE_NOTICE)){
    		return mapping.findForward("invalid");
    	}
	    String type = HTMLUtil.getParameter(request, "type");

	    if ("delete".equals(type)) {
	      String id = HTMLUtil.getParameter(request, "id");

	      // A missing or non-integer id is ignored silently and the list is still shown.
	      if (GenericValidator.isInt(id)) {
	        cpService.deleteNotice(companyId, Integer.parseInt(id));
	      }
	    }

	    PageInfo pageInfo = PageHelper.initPageInfo(request);

	    List noticeList = cpService.getNotices(companyId, pageInfo);
	    request.setAttribute("noticeList", noticeList);

	    int noticeSize = cpService.getAllNoticesSize(companyId);
	    // The total count, not the size of the page just read, lets the pager work out how many
	    // pages there are.
	    pageInfo.setFullSize(noticeSize);
	    request.setAttribute("pageInfo", pageInfo);

	    return mapping.findForward(forward);
	}

}

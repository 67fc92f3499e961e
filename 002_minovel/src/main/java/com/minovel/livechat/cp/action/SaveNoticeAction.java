/*
 * Adds a notice when add is "true", then hands the same request to the notice list action. The
 * list page therefore shows the saved success message and the updated list. The notice feature is
 * required.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.hibernate.cp.hbm.Notice;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class SaveNoticeAction extends BaseAction {

	@Override
	public ActionForward doAction(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
	    User user = (User)request.getSession().getAttribute("user");
	    int companyId = user.getCompanyId();
	    if(!Util.hasFeature(companyId, CPConstant.FEATURE_NOTICE)){
    		return mapping.findForward("invalid");
    	}

	    String add = HTMLUtil.getParameter(request, "add");
	    String noticeDetail = HTMLUtil.getParameter(request, "notice");

	    if ("true".equals(add)) {
	      Notice notice = new Notice();
	      notice.setCompanyId(companyId);
	      notice.setDetail(noticeDetail);
	      // New notices are stored with flag "Y" and with the detail text exactly as read from the
	      // notice parameter.
	      notice.setFlag("Y");

	      cpService.addNotice(companyId, notice);

	      ActionMessages messages = new ActionMessages();
	      messages.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("success", "增加通知"));

	      saveMessages(request, messages);
	    }

	    // false means a server-side forward, not a redirect: NoticeListAction runs within this
	    // request, so the saved messages and every request parameter reach it.
	    ActionForward forward = new ActionForward("/cp/noticeList.do", false);

	    return forward;
	}

}

/*
 * Only guards the notification view page. If the user's company lacks the IM-notification feature
 * the request goes to "invalid", otherwise to "next". Nothing is read from or set on the request.
 */
package com.minovel.livechat.cp.action;

import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 监控查看
 */
public class NotificationViewAction extends BaseAction {
	private static Logger log = Logger.getLogger(NotificationViewAction.class);

	@Override
	public ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		String forward = "next";

	    User user = (User)request.getSession().getAttribute("user");
	    int companyId = user.getCompanyId();
	    if(!Util.hasFeature(companyId, CPConstant.FEATURE_IM_NOTIFICATION)){
    		return mapping.findForward("invalid");
    	}

	    return mapping.findForward(forward);
	}

}

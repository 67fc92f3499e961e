/*
 * Ends a control-panel session by invalidating it, which drops the "user" attribute set at login
 * along with everything else in the session, and forwards to "login".
 */
package com.minovel.livechat.cp.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 用户登出
 */
public class LogoutAction extends Action {
	private static Logger log = Logger.getLogger(LogoutAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		String forward = "login";

	    request.getSession().invalidate();

	    return mapping.findForward(forward);
	}
}

/*
 * Does no work of its own. After BaseAction's session and security checks it always forwards to
 * next, for pages that need only those checks.
 */
package com.minovel.livechat.cp.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DefaultAction extends BaseAction
{

	public DefaultAction()
	{
		super();
	}

	protected ActionForward doAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String forward = "next";

		return mapping.findForward(forward);
	}

}

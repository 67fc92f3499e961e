/*
 * Base class for the control-panel Struts actions. execute sends requests without a session user
 * to login, records numeric topid and subid menu choices on the user, and checks the request URI
 * through CPBean. Only then does it hand off to the subclass doAction. Subclasses can therefore
 * read the session user without a null check.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.hibernate.HibernateDaoFactory;
import com.minovel.livechat.hibernate.cp.CPDAO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public abstract class BaseAction extends Action
{
	protected static Logger log = Logger.getLogger(BaseAction.class);
	/**
	 * Set lazily on the first request that passes the checks in execute, then kept on the action
	 * instance for later requests.
	 */
	protected CPDAO cpService = null;

	public BaseAction()
	{
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		if (!checkValidate(request))
		{
			log.error("session invalide or invalid access " + request.getRemoteAddr());
			return mapping.findForward("login");
		}
		// 检查权限

		User user = (User) request.getSession().getAttribute("user");
		final int companyId = user.getCompanyId();
		String menuId = HTMLUtil.getParameter(request, "topid");
		if (GenericValidator.isInt(menuId))
		{
			// Only integer values are stored, so a missing or non-numeric topid or subid keeps the
			// user's previous menu selection.
			user.setMenuId(Integer.parseInt(menuId));
		}
		String subMenuId = HTMLUtil.getParameter(request, "subid");
		if (GenericValidator.isInt(subMenuId))
		{
			user.setSubMenuId(Integer.parseInt(subMenuId));
		}

		boolean result = CPBean.checkSecurity(user, request.getRequestURI());
		if (!result)
		{
			log.debug("Invalid access, please check you license");
			// A null forward ends Struts processing, so no page is forwarded to for a failed
			// security check.
			return null;
		}

		log.debug(user.getAccount() + " access " + request.getRequestURI() + " success");
		if (request.getRequestURL() != null)
		{
			String requestURL = request.getRequestURL().toString().toLowerCase();
			
		}

		if (cpService == null)
		{
			cpService = HibernateDaoFactory.getCPDao();
		}
		return doAction(mapping, form, request, response);
	}

	private boolean checkValidate(HttpServletRequest request)
	{
		if (request.getSession().getAttribute("user") != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Runs only after the session and security checks pass and cpService has been set.
	 */
	protected abstract ActionForward doAction(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse httpservletresponse);
}

/*
 * Adds an IP to the company's ban list from the submitted form and reports the outcome through
 * Struts messages. Every path ends with the next forward.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.BanIpForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class BanIpSaveAction extends BaseAction
{

	public ActionForward doAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String forward = "next";
		//
		User user = (User) request.getSession().getAttribute("user");
		final int companyId = user.getCompanyId();
		//
		String add = HTMLUtil.getParameter(request, "add");
		//
		BanIpForm aform = (BanIpForm) form;
		ActionMessages messages = new ActionMessages();
		// A blank IP gets a format error and is never saved, whatever the add flag says; a
		// non-blank IP without add=true does nothing.
		if (GenericValidator.isBlankOrNull(aform.getIp()))
		{
			messages.add("ip", new ActionMessage("format.error", "IP"));
			saveMessages(request, messages);
		}
		else if ("true".equals(add))
		{
			// A false result shows the setting.ip.exist.error message with the submitted IP and
			// leaves the form in place.
			boolean result = CPBean.addBanIp(companyId, aform.getIp());
			if (result)
			{
				// After a successful add the form is dropped from the request, so the next view
				// does not see the submitted value under that name.
				request.removeAttribute("banIpForm");
			}
			else
			{
				messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("setting.ip.exist.error", aform.getIp()));
				saveMessages(request, messages);
			}
		}

		return mapping.findForward(forward);
	}

}

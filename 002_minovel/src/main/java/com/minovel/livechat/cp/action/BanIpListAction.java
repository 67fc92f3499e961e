/*
 * Shows a company's blocked IP list, first deleting one entry when type is delete. Companies
 * without the IP-blocking feature get the invalid forward before any parameter is read, so neither
 * delete nor list runs for them.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BanIpListAction extends BaseAction
{

	private static Logger log = Logger.getLogger(BanIpListAction.class);

	@SuppressWarnings("unchecked")
	public ActionForward doAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String forward = "next";
		//
		User user = (User) request.getSession().getAttribute("user");
		final int companyId = user.getCompanyId();
		//
		if (!Util.hasFeature(companyId, CPConstant.FEATURE_BLOCK_IP_TO_CHAT))
		{
			return mapping.findForward("invalid");
		}
		//
		String type = HTMLUtil.getParameter(request, "type");
		if ("delete".equals(type))
		{
			String id = HTMLUtil.getParameter(request, "id");
			// A missing or non-numeric id is ignored without an error message, and the list is
			// still shown.
			if (GenericValidator.isInt(id))
			{
				CPBean.deleteBanIp(companyId, Integer.parseInt(id));
			}
		}
		//
		List banIpList = CPBean.getBanIpList(companyId);
		// The list is read after any delete, so the page shows the current entries.
		request.setAttribute("banIpList", banIpList);

		return mapping.findForward(forward);
	}


}

/*
 * Reads the logged-in User from the session and saves the support email under that user's company
 * id and the given category; it returns true whenever it returns.
 */
package com.minovel.livechat.cp.ajax;

import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.User;

import javax.servlet.http.HttpServletRequest;

public class AjaxHelper
{
	public static boolean updateSupportEmail(HttpServletRequest request, int issueCategoryId, String supportEmail) 
	{
        User user = (User) request.getSession().getAttribute("user");
        int companyId = user.getCompanyId();
		CPBean.updateSupportEmail(companyId, issueCategoryId, supportEmail);
		return true;
    }
}

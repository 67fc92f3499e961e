/*
 * Finds the menu in the session user's menu list whose id equals the "topid" parameter and exposes
 * it as "menu" for the "next" view.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.Menu;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TopMenuAction extends BaseAction {

	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		User user=(User)request.getSession().getAttribute("user");
		String menuId=HTMLUtil.getParameter(request,"topid");
		// A non-integer topid skips the search, and no match leaves "menu" unset; either way the
		// request forwards to "next". Example: topid=3 selects the first menu whose getId() is 3.
		if(GenericValidator.isInt(menuId)){
			List menus=user.getMenus();
			for(int i=0;i<menus.size();i++){
				Menu menu=(Menu)menus.get(i);
				if(menu.getId()==Integer.parseInt(menuId)){
					request.setAttribute("menu",menu);
					// Stops at the first matching id, so a later menu with the same id is never
					// chosen.
					break;
				}
			}
		}
		return mapping.findForward("next");
	}

}

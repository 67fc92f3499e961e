/*
 * Handles a control-panel login. It checks the submitted account and password through
 * CPBean.checkLogin. On success it stores the user in the session, sets account and password
 * cookies, attaches the user's menus and redirects to the first submenu's URL. On failure it shows
 * either the messages collected by checkLogin or a generic password error, then waits one second
 * and forwards to "fail".
 */
package com.minovel.livechat.cp.action;

import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.LoginForm;
import com.minovel.livechat.cp.form.Menu;
import com.minovel.livechat.cp.form.SubMenu;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * 用户登录
 */
public class LoginAction extends Action {
	private static Logger log = Logger.getLogger(LoginAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
	    LoginForm loginForm = (LoginForm)form;

	    log.debug(loginForm.getAccount() + " login");

	    List loginMessages = new ArrayList();
	    User user = null;

	    // A null account skips the check, so user stays null and the request takes the failure
	    // path with no collected messages.
	    if (loginForm.getAccount() != null) {
	      user = CPBean.checkLogin(request, loginForm.getAccount(), loginForm.getPassword(), loginMessages);
	    }

	    if (user != null) {
	      user.setTimeLocal(getTimeLocal());

	      // cookies of this browser session and this application, hidden from scripts; the
	      // password cookie holds the SHA-256 digest of the password, never the password
	      Cookie cookie = new Cookie("account", loginForm.getAccount());

	      cookie.setHttpOnly(true);
	      cookie.setPath(request.getContextPath() + "/");
	      response.addCookie(cookie);

	      // BigInteger drops leading zero bytes, so %064x pads the hex back to 64 digits; a digest
	      // starting with byte 0x00 would otherwise print as only 62 characters.
	      cookie = new Cookie("password", String.format("%064x", new BigInteger(1,
	          MessageDigest.getInstance("SHA-256").digest(loginForm.getPassword().getBytes("UTF-8")))));
	      cookie.setHttpOnly(true);
	      cookie.setPath(request.getContextPath() + "/");
	      response.addCookie(cookie);

	      log.debug("save cookie, account=" + loginForm.getAccount());

	      // The other actions read the logged-in user back from this "user" session attribute to
	      // get the company id.
	      request.getSession().setAttribute("user", user);

	      List menus = CPBean.getMenu(user);
	      log.debug(user.getAccount() + " has " + menus.size() + " menus");

	      user.setMenus(menus);

	      // Precondition: getMenu returns at least one menu, and that first menu has at least one
	      // submenu; otherwise get(0) throws IndexOutOfBoundsException.
	      Menu menu = (Menu)menus.get(0);
	      log.debug("the first menu is " + menu.getMenuName() + " submenu size=" + 
	        menu.getSubmenus().size());

	      String menuUrl = null;
	      menuUrl = ((SubMenu)menu.getSubmenus().get(0)).getMenuUrl();
	      response.sendRedirect(menuUrl);
	    } else {
	      // Messages filled in by checkLogin take priority; only when it gave none is the generic
	      // password.error message used.
	      if (loginMessages.size() > 0) {
	        request.setAttribute("loginMessages", loginMessages);
	      }
	      else {
	        ActionMessages messages = new ActionMessages();
	        messages.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("password.error"));
	        saveMessages(request, messages);
	      }

	      log.debug("login fail");

	      // Every failed attempt is answered at least one second after it arrives.
	      Thread.sleep(1000L);      
	      return mapping.findForward("fail");
	    }
	    // Reached only after sendRedirect; returning null tells Struts the response is already
	    // complete.
	    return null;
	}

	  /**
	   * Picks a greeting by hour of day, where field 11 is Calendar.HOUR_OF_DAY (0 to 23). Hours
	   * 0–5 and 18–23 give good evening, 6–11 good morning, 12–17 good afternoon. For example,
	   * hour 14 fails the first two tests and passes hour < 18.
	   */
	  private String getTimeLocal()
	  {
	    String time = null;

	    Calendar calendar = Calendar.getInstance();
	    int hour = calendar.get(11);

	    if (hour < 6)
	      time = "晚上好";
	    else if (hour < 12)
	      time = "上午好";
	    else if (hour < 18)
	      time = "下午好";
	    else {
	      time = "晚上好";
	    }
	    return time;
	  }
}

/*
 * Registers a new account from the submitted RegisterForm unless that account already exists. On
 * success it puts a fresh User into the session and forwards to "next"; on a duplicate it forwards
 * to "error" with a global message. It extends Struts Action directly rather than BaseAction like
 * the other actions here.
 */
package com.minovel.livechat.cp.action;

import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.RegisterForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class SaveRegisterAction extends Action {
	private static Logger log = Logger.getLogger(SaveRegisterAction.class);

	/**
	 * The existence check runs before CPBean.register, so a taken account never reaches
	 * registration; the new User's company id is whatever register returns.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		log.debug("Register comming");
		String forward="next";
		RegisterForm registerForm=(RegisterForm)form;
		log.debug("account="+registerForm.getAccount());
		if(!CPBean.accountExist(registerForm.getAccount())){
			int companyId=CPBean.register(registerForm);
			log.debug("Random companyId="+companyId);
			User user=new User();
			user.setAccount(registerForm.getAccount());
			user.setCompanyId(companyId);
			user.setName("");
			// The other actions here cast the "user" session attribute to User and read its
			// company id, so this is the object they all start from.
			request.getSession().setAttribute("user",user);
		}else{
			log.debug(registerForm.getAccount()+" has existed, regist fail");
			forward="error";
			ActionMessages errors=new ActionMessages();
			// The account name is passed as the message argument so the "exist.error" text can
			// show which account was taken.
			errors.add("org.apache.struts.action.GLOBAL_MESSAGE",new ActionMessage("exist.error",registerForm.getAccount()));
			saveMessages(request, errors);
		}
		
		return mapping.findForward(forward);
	}

}

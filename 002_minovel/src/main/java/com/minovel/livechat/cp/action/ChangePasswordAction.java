/*
 * Changes the logged-in operator's password when type is update. The current password must match
 * the one held on the session user, and the two new entries must agree. Otherwise the errors are
 * shown and nothing is written.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.DBUtil;
import com.minovel.common.HTMLUtil;
import com.minovel.livechat.cp.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class ChangePasswordAction extends BaseAction
{

	protected ActionForward doAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String forward = "next";
		//
		User user = (User) request.getSession().getAttribute("user");
		final int companyId = user.getCompanyId();
		String password = HTMLUtil.getParameter(request, "password");
		String password1 = HTMLUtil.getParameter(request, "password1");
		String password2 = HTMLUtil.getParameter(request, "password2");

		//
		String type = HTMLUtil.getParameter(request, "type");
		if ("update".equals(type))
		{
			ActionMessages messages = new ActionMessages();
			// 验证密码
			if (!user.getPassword().equals(password))
			{
				messages.add("password1", new ActionMessage("changepassword.password.error"));
			}
			if (!password1.equals(password2))
			{
				messages.add("password1", new ActionMessage("confirm.password.error"));
			}
			// Messages are saved before the emptiness check, so both errors, which share the
			// password1 key, can appear together.
			saveMessages(request, messages);
			//
			if (!messages.isEmpty())
			{
				return mapping.findForward(forward);
			}

			// The session copy is updated before the database row, so later comparisons in this
			// session use the new password; the row is matched by account.
			user.setPassowrd(password1);
			String sql = "update operator set password=? where account=?";
			String[] params =
			{ password1, user.getAccount() };
			DBUtil.executeUpdate(sql, params);

			messages.add("password1", new ActionMessage("success", "密码修改"));
			saveMessages(request, messages);
		}
		return mapping.findForward(forward);
	}
}

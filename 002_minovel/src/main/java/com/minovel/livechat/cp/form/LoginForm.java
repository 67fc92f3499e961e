/*
 * Struts form bean holding the account and password of a login request, with no checks of its own.
 */
package com.minovel.livechat.cp.form;

import org.apache.struts.action.ActionForm;

public class LoginForm extends ActionForm {
	private String account;
	private String password;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

/*
 * Struts form bean for one account, with each request parameter copied into a field through its
 * setter. Every field is a String, so flag arrives unparsed and stays null when it is never set.
 */
package com.minovel.livechat.cp.form;

import org.apache.struts.action.ActionForm;

public class AccountForm extends ActionForm {
	private String account;
	private String password;
	private String name;
	private String flag;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}

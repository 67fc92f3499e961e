/*
 * Struts form bean that pairs an account of a company with an IM account, plus its own id. The
 * company id is an int, so a field that is not submitted reads 0.
 */
package com.minovel.livechat.cp.form;

import org.apache.struts.action.ActionForm;

public class NotificationForm extends ActionForm {
	private int id;
	private int companyid;
	private String im_account;
	private String account;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public String getIm_account() {
		return im_account;
	}

	public void setIm_account(String im_account) {
		this.im_account = im_account;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}

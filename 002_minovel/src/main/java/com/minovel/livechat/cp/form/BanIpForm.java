/*
 * Struts form bean for one banned IP entry; id is an int that stays 0 until set, and the ip is
 * plain text with no format check.
 */
package com.minovel.livechat.cp.form;

import org.apache.struts.action.ActionForm;

public class BanIpForm extends ActionForm {
	private int id;
	private String ip;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}

package com.minovel.livechat.company;

/**
 * The company's Gmail account: it logs the GTalk client in and sends the support mail.
 */
public class GmailAccount {
	private String account;
	private String name;
	private String password;

	public GmailAccount(String account, String name, String password) {
		this.account = account;
		this.name = name;
		this.password = password;
	}

	public String getAccount() {
		return account;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}
}

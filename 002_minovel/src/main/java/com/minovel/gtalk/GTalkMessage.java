package com.minovel.gtalk;

/**
 * A message queued for GTalkClient to send to an IM account.
 */
public class GTalkMessage {
	private String account;
	private String message;

	public GTalkMessage(String account, String message) {
		this.account = account;
		this.message = message;
	}

	public String getAccount() {
		return account;
	}

	public String getMessage() {
		return message;
	}
}

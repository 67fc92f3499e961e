/*
 * Struts form bean for one mailbox, with an int id and every other setting, from the password and
 * mail servers to the signature, held as text. No field is checked or converted here, so any field
 * the request leaves unset stays null, and id stays 0.
 */
package com.minovel.livechat.cp.form;

import org.apache.struts.action.ActionForm;

public class EmailBoxForm extends ActionForm {
	private int id;
	private String mailAccount;
	private String nickName;
	private String mailPassword;
	/**
	 * The server names are stored as given, with no port split or validation.
	 */
	private String pop3Server;
	private String smtpServer;
	/**
	 * The signature is free text, stored as given.
	 */
	private String signature;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMailAccount() {
		return mailAccount;
	}

	public void setMailAccount(String mailAccount) {
		this.mailAccount = mailAccount;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMailPassword() {
		return mailPassword;
	}

	public void setMailPassword(String mailPassword) {
		this.mailPassword = mailPassword;
	}

	public String getPop3Server() {
		return pop3Server;
	}

	public void setPop3Server(String pop3Server) {
		this.pop3Server = pop3Server;
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}

/*
 * Plain bean carrying one outgoing mail: the addressee, the cc and bcc, the subject and the detail
 * text.
 */
package com.minovel.livechat.mail;

public class MailInfo {
	private String addressee;
	/**
	 * The cc and bcc are single Strings, so any list of several addresses is packed into one value
	 * by the caller.
	 */
	private String cc;
	private String bcc;
	private String subject;
	private String detail;

	public String getAddressee() {
		return addressee;
	}

	public void setAddressee(String addressee) {
		this.addressee = addressee;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getBcc() {
		return bcc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}

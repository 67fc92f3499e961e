/*
 * Carries one row of a chat session report, with every field, even the date, time and duration,
 * held as a String. Any formatting must therefore happen before a value is set, since none happens
 * here, and a field that is never set stays null.
 */
package com.minovel.livechat.cp.display;

public class ReportBean {
	/**
	 * The session id is kept as text, not as a number.
	 */
	private String sessionId;
	private String date;
	private String time;
	/**
	 * Duration is text as well; no unit or format is enforced here.
	 */
	private String duration;
	private String agent;
	private String account;
	private String username;
	private String email;
	private String category;
	private String note;
	/**
	 * The url is stored as given, with no checks.
	 */
	private String url;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

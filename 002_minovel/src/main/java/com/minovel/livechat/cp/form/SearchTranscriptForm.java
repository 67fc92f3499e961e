/*
 * Struts form bean for transcript search criteria: the session id, the customer's name and email,
 * a date range, the agent and an issue category. The date range stays as raw Strings.
 */
package com.minovel.livechat.cp.form;

import org.apache.struts.action.ActionForm;

public class SearchTranscriptForm extends ActionForm {
	/**
	 * This id and the category id are ints, so a criterion left out of the request arrives as 0,
	 * not null.
	 */
	private int sessionId;
	private String username;
	private String email;
	private String startDate;
	private String endDate;
	private String agent;
	private int issueCategoryId;

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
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

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public int getIssueCategoryId() {
		return issueCategoryId;
	}

	public void setIssueCategoryId(int issueCategoryId) {
		this.issueCategoryId = issueCategoryId;
	}
}

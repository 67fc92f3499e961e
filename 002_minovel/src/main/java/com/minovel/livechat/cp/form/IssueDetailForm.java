/*
 * Struts form bean for one issue detail text, holding its own id and the ids of the issue and the
 * group it belongs to.
 */
package com.minovel.livechat.cp.form;

import org.apache.struts.action.ActionForm;

public class IssueDetailForm extends ActionForm {
	private int id;
	private String detail;
	/**
	 * Both ids are ints, so a field that is not submitted reads 0 rather than null.
	 */
	private int issueId;
	private int groupId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getIssueId() {
		return issueId;
	}

	public void setIssueId(int issueId) {
		this.issueId = issueId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
}

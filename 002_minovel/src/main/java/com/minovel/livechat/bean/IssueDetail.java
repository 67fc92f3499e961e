package com.minovel.livechat.bean;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An issue of a category, or a sub-issue of an issue; issueId is the category's id either way.
 */
public class IssueDetail {
	private int id;
	private int issueId;
	private String detail;
	private Set subIssues = new LinkedHashSet();

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIssueId() {
		return this.issueId;
	}

	public void setIssueId(int issueId) {
		this.issueId = issueId;
	}

	public String getDetail() {
		return this.detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public Set getSubIssues() {
		return this.subIssues;
	}
}

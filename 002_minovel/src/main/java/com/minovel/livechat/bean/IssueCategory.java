/*
 * Holds one issue category of a group together with its top-level IssueDetail entries. The entries
 * sit in a LinkedHashSet, so iteration follows the order of the addIssueDetail calls and adding
 * the same object a second time changes nothing.
 */
package com.minovel.livechat.bean;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An issue category of a group, with its top-level issues in load order.
 */
public class IssueCategory {
	private int id;
	private int groupid;
	private String categoryname;
	private String supportEmail;
	private Set issueDetails = new LinkedHashSet();

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGroupid() {
		return this.groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getCategoryname() {
		return this.categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public String getSupportEmail() {
		return this.supportEmail;
	}

	public void setSupportEmail(String supportEmail) {
		this.supportEmail = supportEmail;
	}

	/**
	 * Returns the category's own set, not a copy, so changes made through it show up in the
	 * category.
	 */
	public Set getIssueDetails() {
		return this.issueDetails;
	}

	public void addIssueDetail(IssueDetail issueDetail) {
		this.issueDetails.add(issueDetail);
	}
}

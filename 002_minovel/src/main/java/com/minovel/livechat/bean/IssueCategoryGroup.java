/*
 * Holds one group of issue categories. Categories are added through the list that getIssueCategory
 * returns, which is the group's own list, so they keep the order in which they were appended.
 */
package com.minovel.livechat.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of issue categories; isDefault is "Y" for the company's default group.
 */
public class IssueCategoryGroup {
	private int id;
	private String groupname;
	private String isDefault;
	/**
	 * Created empty and never replaced, since there is no setter, so getIssueCategory always
	 * returns this same list.
	 */
	private List issueCategory = new ArrayList();

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroupname() {
		return this.groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getIsDefault() {
		return this.isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public List getIssueCategory() {
		return this.issueCategory;
	}
}

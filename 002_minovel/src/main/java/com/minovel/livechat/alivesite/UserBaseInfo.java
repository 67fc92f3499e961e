/*
 * Base data for a chat user: contact details, chosen issue, arrival and pickup times, and the
 * operators handling the chat. getTimeInfo turns the timestamps into a wait / talk display, and
 * getStatus lists the names of the assigned operators.
 */
package com.minovel.livechat.alivesite;

import com.minovel.livechat.Util;

import java.util.List;

public class UserBaseInfo {
	protected String name;
	protected String issue;
	protected String commingTime;
	protected long loginTime;
	protected String ip;
	protected String email;
	protected long pickupTime;
	
	protected String url;
	protected String region;
	
	protected int issueId;
	protected int subIssueId;
	protected String categoryname;
	protected String issuename;
	
	protected String phone;

	/**
	 * Raw list of operator numbers; getStatus casts each entry to String.
	 */
	protected List operators;

	public String getCommingTime() {
		return commingTime;
	}

	public void setCommingTime(String commingTime) {
		this.commingTime = commingTime;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public int getIssueId() {
		return issueId;
	}

	public void setIssueId(int issueId) {
		this.issueId = issueId;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public String getIssuename() {
		return issuename;
	}

	public void setIssuename(String issuename) {
		this.issuename = issuename;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(long pickupTime) {
		this.pickupTime = pickupTime;
	}

	public int getSubIssueId() {
		return subIssueId;
	}

	public void setSubIssueId(int subIssueId) {
		this.subIssueId = subIssueId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * Gives waiting time, then talking time: with loginTime 0, pickupTime 90000 and now 150000 it
	 * returns "1:30 / 1:0"; before pickup (pickupTime 0) the waiting time runs up to now and talk
	 * shows 00:00.
	 */
	public String getTimeInfo() {
		if (pickupTime > 0) {
			return ms2Str(this.pickupTime - this.loginTime) + " / "
					+ ms2Str(System.currentTimeMillis() - pickupTime);
		} else {
			return ms2Str(System.currentTimeMillis() - this.loginTime)
					+ " / 00:00";
		}
	}

	/**
	 * Formats whole minutes and seconds with no zero padding, so 65000 ms becomes "1:5";
	 * sub-second remainders are dropped.
	 */
	private String ms2Str(long ms) {
		int second1 = (int) ms / 1000;
		int minute = second1 / 60;
		int second2 = second1 % 60;
		return minute + ":" + second2;
	}
	
	/**
	 * Joins operator names, each followed by a comma, e.g. "A,B,"; a null or empty list yields an
	 * empty string. Each lookup is also printed to standard output.
	 */
	public String getStatus() {
		String status = "";
		for (int j = 0; (operators != null) && (j < operators.size()); j++) {
			String operatorno = (String) operators.get(j);
			String operatorName = Util.getOperatorName(operatorno);
			System.out.println(name + " is picked by " + operatorno
					+ ", opname=" + operatorName);
			status += operatorName + ",";
		}
		return status;
	}
	
}

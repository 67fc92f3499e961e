/*
 * Tracks one site visitor: session, arrival time, last-activity time stamped in milliseconds,
 * browser, referrer, last URL, region, and whether a welcome was sent. Unlike UserBaseInfo,
 * commingTime is a long here.
 */
package com.minovel.livechat.alivesite;

public class VisitorBaseInfo {
	/**
	 * Defaults to 1 until setCompanyId is called.
	 */
	protected int companyId = 1;
	protected String sessionId;
	protected long lastActiveTime;
	protected long commingTime;
	protected String ip;
	protected String browser;
	/**
	 * Starts false; welcomeTime is set separately through its own setter.
	 */
	protected boolean isWelcome = false;
	protected long welcomeTime;
	protected String comefrom;
	protected String lastUrl;
	protected String region;
	
	/**
	 * Private counter that only grows through addVisitNum; it starts at 0 and has no setter.
	 */
	private int visitNum;

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getComefrom() {
		return comefrom;
	}

	public void setComefrom(String comefrom) {
		this.comefrom = comefrom;
	}

	public long getCommingTime() {
		return commingTime;
	}

	public void setCommingTime(long commingTime) {
		this.commingTime = commingTime;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isWelcome() {
		return this.isWelcome;
	}

	public void setWelcome(boolean welcome) {
		this.isWelcome = welcome;
	}

	public long getLastActiveTime() {
		return lastActiveTime;
	}

	/**
	 * Stamps the current time; the overload taking a long sets an explicit value instead.
	 */
	public void setLastActiveTime() {
		this.lastActiveTime = System.currentTimeMillis();
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getWelcomeTime() {
		return welcomeTime;
	}

	public void setWelcomeTime(long welcomeTime) {
		this.welcomeTime = welcomeTime;
	}

	public void setLastActiveTime(long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}

	public String getLastUrl() {
		return lastUrl;
	}

	public void setLastUrl(String lastUrl) {
		this.lastUrl = lastUrl;
	}

	public int getVisitNum() {
		return visitNum;
	}

	public void addVisitNum() {
		this.visitNum ++;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
	
}

/*
 * Holds one visitor's visit record as a plain mutable bean. It keeps the arrival time, IP,
 * referring source, browser type and pages seen, each read and written through its getter and
 * setter with no checks.
 */
package com.minovel.livechat.chat.form;

import java.util.ArrayList;
import java.util.List;

public class VisitHistoryInfo {

	private String commingTime;
	private String ip;
	private String comefrom;
	private String browserType;
	/**
	 * Starts as an empty list, so reading pages before any setter call yields a list, not null.
	 */
	private List visitorPages = new ArrayList();
	
	public String getComefrom() {
		return comefrom;
	}
	public void setComefrom(String comefrom) {
		this.comefrom = comefrom;
	}
	public String getCommingTime() {
		return commingTime;
	}
	public void setCommingTime(String commingTime) {
		this.commingTime = commingTime;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public List getVisitorPages() {
		return visitorPages;
	}
	public void setVisitorPages(List visitorPages) {
		this.visitorPages = visitorPages;
	}
	public String getBrowserType() {
		return browserType;
	}
	public void setBrowserType(String browserType) {
		this.browserType = browserType;
	}
	
}

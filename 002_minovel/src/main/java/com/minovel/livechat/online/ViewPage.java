/*
 * Holds one visited URL together with the epoch-millisecond time the object was created;
 * SessionUtil compares and stores these entries.
 */
package com.minovel.livechat.online;

import com.minovel.livechat.Util;

import java.util.Date;

/**
 * 访客浏览过的一个页面及其浏览时间。
 * 
 * 
 */
public class ViewPage {
	private long viewTime = System.currentTimeMillis();
	private String viewPage;

	public ViewPage(String viewPage) {
		// A null URL is stored as an empty string, so getViewPage never returns null to the equals
		// check in SessionUtil.
		if (viewPage == null) {
			viewPage = "";
		}
		this.viewPage = viewPage;
	}

	/**
	 * @return the viewTime
	 */
	public long getViewTime() {
		return viewTime;
	}

	/**
	 * @return the viewPage
	 */
	public String getViewPage() {
		return viewPage;
	}

	/**
	 * @param viewTime
	 *            the viewTime to set
	 */
	public void setViewTime(long viewTime) {
		this.viewTime = viewTime;
	}

	public String getViewTimeString() {
		// SimpleDateFormat keeps mutable state while formatting, so users of the shared Util.sdf
		// lock on it.
		synchronized (Util.sdf) {
			return Util.sdf.format(new Date(viewTime));
		}
	}

}

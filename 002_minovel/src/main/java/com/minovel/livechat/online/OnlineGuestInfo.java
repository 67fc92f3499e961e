package com.minovel.livechat.online;

import com.minovel.livechat.alivesite.VisitorBaseInfo;

import java.util.Vector;

/**
 * 当前在线的游客所有信息的对象
 * 
 * @see VisitorBaseInfo
 *
 */
public class OnlineGuestInfo extends VisitorBaseInfo {
	/**
	 * 该访客浏览过的页面的集合，其中每一个元素都是<code>ViewPage</code>对象。
	 */
	private Vector viewedPage = new Vector();

	/**
	 * 初始化当前在线此访客所有的基本信息
	 * 
	 * @param ip
	 *            String 访客的IP
	 * @param browser
	 *            String 访客的浏览器
	 * @param comefrom
	 *            String 访客来自哪个网站
	 * @param sessionId
	 *            String 访客的sessionid
	 */
	public OnlineGuestInfo(String ip, String browser, String comefrom, String sessionId) {
		// Only commingTime is stamped here; lastActiveTime is left to addViewPage, which visit
		// calls right after construction.
		this.ip = ip;
		this.browser = browser;
		this.comefrom = comefrom;
		this.sessionId = sessionId;
		commingTime = System.currentTimeMillis();
	}

	/**
	 * 将访客浏览的所有页面添加到viewedPage集合中
	 * 
	 * @param viewPageUrl
	 *            String 访客浏览的页面的url
	 */
	public void addViewPage(String viewPageUrl) {
		ViewPage viewPage = new ViewPage(viewPageUrl);
		viewedPage.add(viewPage);
		// Every new page refreshes lastActiveTime, the value ScanTask compares against its
		// one-minute idle limit.
		lastActiveTime = System.currentTimeMillis();
		lastUrl = viewPageUrl;
		addVisitNum();
	}

	/**
	 * 得到本访问访客的访问历史
	 * 
	 * @return viewedPage Vector 返回本访客访问页面的历史
	 */
	public Vector getViewedPage() {
		// Returns the live Vector, so callers see and change this visitor's own history.
		return viewedPage;
	}

}

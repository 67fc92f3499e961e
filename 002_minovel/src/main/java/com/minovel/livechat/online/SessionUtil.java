/*
 * Tracks visitors currently on the site, keyed by IP, in a map owned by one eagerly created
 * instance. Each page request goes through visit(): an unseen IP gets a new OnlineGuestInfo that
 * is announced to AgentClientHelper, while a known IP either counts as a refresh or has the new
 * page appended. The constructor starts a timer that runs ScanTask every five seconds; visitors
 * idle for over a minute are saved to the database by saveVisit, removed from AgentClientHelper
 * and dropped from the map. The welcome methods read and set a per-visitor greeting flag.
 */
package com.minovel.livechat.online;

import com.minovel.common.DBUtil;
import com.minovel.livechat.HttpUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.alivesite.AgentClientHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 访客管理类，用于跟踪和记录当前在线和以前访问过所有用户在网站的行为
 * 
 */
public class SessionUtil {
	private static Logger log = Logger
			.getLogger(SessionUtil.class);

	/**
	 * 当前在线用户的信息放在本hashtable集合中，key是用户的IP，value是OnlineGuestInfo对象
	 */
	private Hashtable allGuestsHash = new Hashtable();
	/**
	 * Created when the class loads, so the scan timer starts as soon as SessionUtil is first used.
	 */
	private static SessionUtil instance = new SessionUtil();
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * 构造方法，定时启动扫描程序
	 * 
	 */
	private SessionUtil() {
		// A daemon timer, so it does not keep the JVM alive; a delay of 0 runs the first scan at
		// once, then every 5000 ms.
		Timer timer = new Timer(true);
		timer.scheduleAtFixedRate(new ScanTask(), 0, 5000);
	}

	/**
	 * 获得本单例对象
	 * 
	 * @return SessionUtil 得到本单例对象
	 */
	public static SessionUtil getInstance() {
		return instance;
	}

	/**
	 * 判别访客是否已经存在
	 * 
	 * @param ip
	 *            String 访客的IP
	 * @return boolean 存在返回true，否则返回false
	 */
	private boolean isExist(String ip) {
		if (this.getOnlineGuestInfo(ip) == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 根据访客的IP来获得访客的基本信息
	 * 
	 * @param ip
	 *            String 访客的IP
	 * @return OnlineGuestInfo 返回访客的基本信息对象
	 */
	public OnlineGuestInfo getOnlineGuestInfo(String ip) {
		// Hashtable.get returns null for an unknown IP and throws NullPointerException for a null
		// IP.
		if (((OnlineGuestInfo) allGuestsHash.get(ip)) != null) {
			return ((OnlineGuestInfo) allGuestsHash.get(ip));
		}
		return null;
	}

	/**
	 * 每五秒执行一次的任务，用于扫描所有的用户，如果一个用户在最近的1分钟都没有活动，则认为他已经离开了网站。
	 * 
	 * 
	 */
	class ScanTask extends TimerTask {

		public void run() {
			long now = System.currentTimeMillis();
			try {
				// Hashtable.keys() is not fail-fast, so removing entries inside this loop does not
				// throw ConcurrentModificationException.
				Enumeration enums = allGuestsHash.keys();
				while (enums.hasMoreElements()) {
					String ip = (String) enums.nextElement();
					OnlineGuestInfo info = getOnlineGuestInfo(ip);

					int companyId = info.getCompanyId();

					Util.getCompanyInfo(companyId);

					// 如果客户活动时间和现在时间间隔超过1分钟，则认为已经离开了网站
					if (now - info.getLastActiveTime() > 1 * 60 * 1000) {
						// With a 60000 ms limit and a 5 s period, a visitor last active at time t
						// is removed at the first scan after t+60000, so at most about 65 s later.
						log
								.debug(info.getIp() + " has not active longer than 1 minutes, remove it");
						// saveVisit looks the visitor up in the map, so it must run before the
						// remove below or nothing would be saved.
						saveVisit(ip);
						AgentClientHelper.removeVisitor(ip);
						allGuestsHash.remove(ip);
					}
				}
			} catch (Exception e) {
				// Catching here keeps the Timer alive, because an uncaught exception would cancel
				// it; one failing visitor still ends this pass for the rest.
				log.error("scan guests on sites error,", e);
			}
		}
	}

	/**
	 * 在用户访问网站时，将用户在的信息放在OnlineGuestInfo对象中，并更新访客的基本信息
	 * 
	 * @param sessionId
	 *            String 访客的sessionID
	 * @param ip
	 *            String 访客的IP
	 * @param comefromUrl
	 *            String 访客的来源站点的url
	 * @param url
	 *            String 用户正在访问的页面的页面路径
	 * @param userAgent
	 *            String 用户使用的浏览器的信息
	 * 
	 */
	public synchronized void visit(String sessionId, String ip,
			String comefromUrl, String url, String userAgent) {
		OnlineGuestInfo info = getOnlineGuestInfo(ip);
		if (info == null) { // 新加入的用户
			log.debug("new visitor comefrom=" + comefromUrl);
			String comefrom = Util.getSite(comefromUrl);
			String site = Util.getSite(url);
			// 本站跳转，认为是直接进入
			if (comefrom != null && comefrom.equals(site)) {
				comefrom = "";
			}
			log.debug("after comefrom=" + comefrom);
			log.debug("new visit comes, ip=" + ip + " url=" + url);
			String browser = Util.getBrowserType(userAgent);
			String region = HttpUtil.getIpRegion(ip);
			info = new OnlineGuestInfo(ip, browser, comefrom, sessionId);
			info.setRegion(region);
			// addViewPage sets lastActiveTime before the info enters the map, so the scan measures
			// idleness from this first request.
			info.addViewPage(url);
			AgentClientHelper.addVisitor(info);
			allGuestsHash.put(ip, info);
		} else { // 已经在线的用户
			Vector v = info.getViewedPage();
			ViewPage viewPage = null;
			if (v.size() > 0) {
				viewPage = (ViewPage) v.get(v.size() - 1);
			}
			// Only the latest recorded page is compared, so reloading it adds no ViewPage and
			// sends no agent notice.
			if (viewPage != null && viewPage.getViewPage().equals(url)) {
				// 如果用户正在访问的页面和上次访问的相同，只是刷新或者关闭窗口。
				info.setLastActiveTime();
			} else { // 用户访问一个新页面
				info.addViewPage(url);
				AgentClientHelper.visitNewPage(info);
				log.debug(ip + " visit new page " + url);
			}
		}
	}

	/**
	 * 列出所有正在访问网站的访客的基本信息
	 * 
	 * @return List 所有访客的基本信息的集合，其中每个元素都是OnlineGuestInfo对象。
	 */
	public List<OnlineGuestInfo> getAllOnlineInfo() {
		// The list is a new snapshot, but its elements are the live OnlineGuestInfo objects from
		// the map.
		List<OnlineGuestInfo> list = new ArrayList<OnlineGuestInfo>();
		Enumeration en = allGuestsHash.keys();
		while (en.hasMoreElements()) {
			String ip = (String) en.nextElement();
			OnlineGuestInfo info = (OnlineGuestInfo) allGuestsHash.get(ip);
			list.add(info);
		}
		return list;

	}

	/**
	 * 将此用户访问的完整信息放入数据库中，以便以后查看用户的访问历史
	 * 
	 * @param ip
	 *            String 用户的IP
	 */
	private void saveVisit(String ip) {
		log.debug("save visitor info, ip=" + ip);
		OnlineGuestInfo info = getOnlineGuestInfo(ip);
		if (info != null) {
			long visitTime = info.getCommingTime();
			String browser = info.getBrowser();
			String comefrom = info.getComefrom();
			String site = Util.getSite(comefrom);
			int companyId = info.getCompanyId();
			// The visitor row is inserted first so that its generated id can link every
			// visitor_detail row; if no id above 0 comes back, no page rows are written.
			String sql = "insert into visitor(ip,visit_time,browser,companyid,comefrom,site)values(?,?,?,?,?,?)";
			String[] param = new String[6];
			param[0] = ip;
			// visit_time is stored as formatted text, while view_time below is stored as raw epoch
			// milliseconds.
			param[1] = sdf.format(new Date(visitTime));
			param[2] = browser;
			param[3] = String.valueOf(companyId);
			param[4] = comefrom;
			param[5] = site;
			int lastInsertId = DBUtil.executeUpdateBackId(sql, param);
			if (lastInsertId > 0) {
				Vector v = info.getViewedPage();
				log.debug(ip + " has visited " + v.size() + " pages.");
				for (int i = 0; i < v.size(); i++) {
					ViewPage viewPage = (ViewPage) v.get(i);
					String url = viewPage.getViewPage();
					long viewTime = viewPage.getViewTime();
					sql = "insert into visitor_detail(id,url,view_time)values(?,?,?)";
					String[] paramb = new String[3];
					paramb[0] = String.valueOf(lastInsertId);
					paramb[1] = url;
					paramb[2] = String.valueOf(viewTime);
					DBUtil.executeUpdate(sql, paramb);
				}
			}
		}
	}

	/**
	 * 判别本访客现在是否被欢迎过
	 * 
	 * @param ip
	 *            String 访客的IP。
	 * @return boolean 已经被欢迎过了返回true，否则返回false
	 */
	public boolean isWelcome(String ip) {
		boolean result = false;
		OnlineGuestInfo guestInfo = getOnlineGuestInfo(ip);
		if (guestInfo != null) {
			result = guestInfo.isWelcome();
		}
		return result;
	}

	/**
	 * 重置本访客的为没有问候的状态
	 * 
	 * @param ip
	 *            String 访客的IP。
	 * 
	 */
	public void resetWelcome(String ip) {
		OnlineGuestInfo guestInfo = getOnlineGuestInfo(ip);
		if (guestInfo != null) {
			guestInfo.setWelcome(false);
		}
	}

	/**
	 * 判别本访客现在是否可以被欢迎：没有被欢迎过并且距上次欢迎超过5分钟时，标记为已欢迎并返回true
	 * 
	 * @param ip
	 *            String 访客的IP。
	 * @return boolean 已经被欢迎过或者没有超过5分钟的时间间隔，返回false，否则返回true
	 */
	public boolean welcome(String ip) {
		boolean result = false;
		OnlineGuestInfo guestInfo = getOnlineGuestInfo(ip);
		if (guestInfo != null) {
			long now = System.currentTimeMillis();
			// Both conditions must hold: example, if the last welcome was 3 minutes ago, 180000 ms
			// is below 300000, so this returns false even after resetWelcome cleared the flag.
			if (!guestInfo.isWelcome()
					&& (now - guestInfo.getWelcomeTime()) > 5 * 60 * 1000) {
				guestInfo.setWelcome(true);
				result = true;
			} else {
				log
						.debug(guestInfo.isWelcome() + "," + (now - guestInfo.getWelcomeTime()) / 1000);
			}
		}
		return result;
	}
}

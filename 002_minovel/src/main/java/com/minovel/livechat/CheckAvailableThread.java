/*
 * Every five seconds, walks all CompanyInfo objects and, for companies with feature 4 and
 * auto-switching not "N", decides whether the live-chat image shows online or offline. Online
 * needs valid "Y", onWork true and at least one operator. Offline follows from valid "N", offWork
 * true or zero operators. A decision acts only when it differs from ec.isActive(): it copies the
 * matching image over livechat_<id>.jpg, stores the switch day as MMdd and notifies
 * AgentClientHelper. Because onWork and offWork refuse a day already stamped, time-based switches
 * fire at most once a day in each direction unless the stamp is moved.
 */
package com.minovel.livechat;

import com.minovel.common.CommonUtil;
import com.minovel.common.DBUtil;
import com.minovel.common.RecordSet;
import com.minovel.livechat.alivesite.AgentClientHelper;
import com.minovel.livechat.company.CompanyInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * 监控一个企业是否在线的线程，根据企业的设置来自动换图片
 */
public class CheckAvailableThread extends Thread {
	private boolean now = false;
	private Calendar calendar = null;
	private int count = 0;
	/**
	 * This directory holds available.jpg, unavailable.jpg and the per-company livechat_<id>.jpg
	 * copies.
	 */
	private static String filepath = Util.getRealPath()+"/images/alive";
	/**
	 * Stamps hold only month and day, with no year.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
	private static Logger log = Logger.getLogger(CheckAvailableThread.class);
	public void run() {
		log.debug("begin to monitor company available.");
		while (true) {
			try {
				Thread.sleep(5*1000);
			} catch (InterruptedException e) {
				log.debug("stop to monitor company available.");
				return;
			}
			
			calendar = Calendar.getInstance();
			Enumeration<CompanyInfo> all = Util.getAllCompanyInfo();
			while (all.hasMoreElements()) {
				// Each company is handled in its own try, so one company's exception is logged and
				// the remaining companies are still checked.
				try {
					CompanyInfo ec = all.nextElement();
					
					// 只处理拥有该特性的企业
					if (!Util.hasFeature(ec.getCompanyId(), 4)) {
						continue;
					}
					// 该企业当前的客服人数
					int onLineAgentCount = Util.getCompanyInfo(ec.getCompanyId()).getAllOperator().size();
					// 未开启自动切换
					if ("N".equals(ec.getAutoSwitchon())) {
						continue;
					}
					// 切换时间正确--->要么在工作时间,并且在线客服人数大于0,那么图片就为上线图片
					if ("Y".equals(ec.getValid()) && onWork(calendar, ec) && onLineAgentCount>0) {
						now = true;
						// Only a change of state copies the image and notifies, so a company that
						// stays online costs nothing per tick.
						if (ec.isActive() != now) {
							log.debug("CompanyId="+ec.getCompanyId()+" companyName="+ec.getCompanyName()+" avaible auto changed to true, first time today");
							CommonUtil.copyFile(filepath+"/available.jpg", filepath+"/livechat_"+ec.getCompanyId()+".jpg");
							ec.setLastSwitchonTime(sdf.format(calendar.getTime()));
							ec.setActive(true);
							log.debug("available to true");
							AgentClientHelper.noticeAvailableChange(true);
			        	}
						continue;
					}
					// 切换时间正确--->要么在非工作时间,或者在线客服人数等于0,那么图片就为下线图片
					if ("N".equals(ec.getValid()) || offWork(calendar, ec) || onLineAgentCount==0) {
						now = false;
						if (ec.isActive() != now) {
							log.debug("CompanyId="+ec.getCompanyId()+" companyName="+ec.getCompanyName()+" avaible auto changed to false, first time today");
							CommonUtil.copyFile(filepath+"/unavailable.jpg", filepath+"/livechat_"+ec.getCompanyId()+".jpg");
							// 如果在线客服人数为0,则把上次上线日期设为前一天,使当天仍可自动恢复上线
							if (onLineAgentCount ==0) {
								// Cloning leaves the shared calendar unchanged for the remaining
								// companies in this pass.
								Calendar yesterday = (Calendar) calendar.clone();
								yesterday.add(Calendar.DAY_OF_MONTH, -1);
								ec.setLastSwitchonTime(sdf.format(yesterday.getTime()));
							}
							// 否则记录当天已自动下线
							else {
								ec.setLastSwitchoffTime(sdf.format(calendar.getTime()));
							}
							ec.setActive(false);
							AgentClientHelper.noticeAvailableChange(false);
			        	}
					}
					
				} catch (Exception e) {
					log.error("monitor company available error", e);
				}
			}
		}
	}

	/**
	 * Returns true when the current minute lies in the switch window and no switch-on is stamped
	 * today. In a window of 09:00–18:00 (540 to 1080), 09:00 gives 540<540, which is false, while
	 * 09:01 is true and 18:00 is false. The window 22:00–06:00 wraps because 1320>360; 23:15
	 * passes via ch>22, and 06:00 passes via ch==6 && 0<=0. A time without a colon throws inside
	 * the try and leaves false.
	 */
	private boolean onWork(Calendar calendar, CompanyInfo ec) {
		boolean ok = false;
		String dateString = sdf.format(calendar.getTime());
		if ("Y".equals(ec.getAutoSwitchon()) && !dateString.equals(ec.getLastSwitchonTime())) {
			try {
				int h1,m1,h2,m2;
				h1 = Integer.parseInt(ec.getSwitchStart().split(":")[0]);
				m1 = Integer.parseInt(ec.getSwitchStart().split(":")[1]);
				h2 = Integer.parseInt(ec.getSwitchEnd().split(":")[0]);
				m2 = Integer.parseInt(ec.getSwitchEnd().split(":")[1]);
				// 当前时间
				int ch = calendar.get(Calendar.HOUR_OF_DAY);
				int cm = calendar.get(Calendar.MINUTE);
				// 开始时间晚于结束时间，时间段跨越午夜
				if (h1*60+m1>h2*60+m2) {
					if (ch>h1 || (ch==h1 && cm>=m1) 
							|| ch<h2 || (ch==h2 && cm<=m2)) {
						ok = true;
					}
				} else {
					if (h1*60+m1<ch*60+cm && ch*60+cm<h2*60+m2) {
						ok = true;
					}
					
				}
			} catch (Exception e) {
				log.debug("switch time error");
			}
			
		} else if ("N".equals(ec.getAutoSwitchon())){
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Returns true when the current minute is outside the window and no switch-off is stamped
	 * today. For 09:00–18:00 (sh 540, eh 1080), 18:01 gives 1081>1080 and is true, while 09:00 and
	 * 18:00 are neither on nor off. For 22:00–06:00, off means 360<ct<1320, so 12:00 (720) is off.
	 */
	private boolean offWork(Calendar calendar, CompanyInfo ec) {
		boolean ok = false;
		String dateString = sdf.format(calendar.getTime());
		if ("Y".equals(ec.getAutoSwitchon()) && !dateString.equals(ec.getLastSwitchoffTime())) {
			try {
				int h1, m1, h2, m2;
				h1 = Integer.parseInt(ec.getSwitchStart().split(":")[0]);
				m1 = Integer.parseInt(ec.getSwitchStart().split(":")[1]);
				h2 = Integer.parseInt(ec.getSwitchEnd().split(":")[0]);
				m2 = Integer.parseInt(ec.getSwitchEnd().split(":")[1]);
				int sh = h1*60+m1, eh = h2*60+m2;
				// 当前时间
				int ch = calendar.get(Calendar.HOUR_OF_DAY);
				int cm = calendar.get(Calendar.MINUTE);
				int ct = ch*60+cm;
				// 开始时间晚于结束时间，时间段跨越午夜
				if (sh > eh ? (ct>eh && ct<sh) : (ct>eh || ct<sh)) {
					ok = true;
				}
			} catch (Exception e) {
				log.debug("switch time error");
			}
		} else if ("N".equals(ec.getAutoSwitchon())){
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Copies the on or off image directly, with no state, stamp or notification change; copy
	 * errors are only printed.
	 */
	public static void setAvaiableImage(int companyId, boolean on) {
		try {
			if (on) {
				CommonUtil.copyFile(filepath+"/available.jpg", filepath+"/livechat_"+companyId+".jpg");
			} else {
				CommonUtil.copyFile(filepath+"/unavailable.jpg", filepath+"/livechat_"+companyId+".jpg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 检查目前是否在线
	 */
	public static boolean isAvailable(int companyId, int groupId) {
		// Reads the group's row from sub_company. No row, or an available value other than "Y",
		// gives false; otherwise the current time is tested against that row's window.
		boolean available = false;
		String sql = "select available,switch_start,switch_end from sub_company where companyid="+companyId+" and sub_companyid="+groupId;
		RecordSet rs = DBUtil.query(sql);
		if (rs.getSize()>0) {
			String avail = rs.get(0, 0);
			if ("Y".equals(avail)) {
				String switchStart = rs.get(0, 1);
				String switchEnd = rs.get(0, 2);
				available = isBetween(Calendar.getInstance(), switchStart, switchEnd);
			}
		}
		return available;
	}

	/**
	 * Applies the same window test as onWork but without the per-day check. A malformed time is
	 * not caught here and reaches the caller of isAvailable.
	 */
	private static boolean isBetween(Calendar calendar, String switchStart, String switchEnd) {
		boolean available = false;
		int h1,m1,h2,m2;
		h1 = Integer.parseInt(switchStart.split(":")[0]);
		m1 = Integer.parseInt(switchStart.split(":")[1]);
		h2 = Integer.parseInt(switchEnd.split(":")[0]);
		m2 = Integer.parseInt(switchEnd.split(":")[1]);
		// 当前时间
		int ch = calendar.get(Calendar.HOUR_OF_DAY);
		int cm = calendar.get(Calendar.MINUTE);
		// 开始时间晚于结束时间，时间段跨越午夜
		if (h1*60+m1>h2*60+m2) {
			if (ch>h1 || (ch==h1 && cm>=m1) 
					|| ch<h2 || (ch==h2 && cm<=m2)) {
				available = true;
			}
		} else {
			if (h1*60+m1<ch*60+cm && ch*60+cm<h2*60+m2) {
				available = true;
			}
			
		}
		return available;
	}

	public static void main(String[] args) {
		
	}
}

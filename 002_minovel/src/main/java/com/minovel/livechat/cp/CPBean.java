/*
 * Static data-access layer for the live-chat control panel. Each method builds SQL, runs it
 * through DBUtil, and maps RecordSet rows onto form or bean objects for the pages. Many write
 * methods also patch the in-memory CompanyInfo returned by Util.getCompanyInfo after the database
 * write, so the cache and the tables are kept in step by hand. Registration goes through register
 * or registerIsp, and both call initCompanyInfo to create the cache entry and default param rows
 * before inserting the first operator. checkSecurity loads the whole menu tree once into the
 * shared allMenus and matches request URLs against it. The report methods turn a stored SQL string
 * into a Velocity-built JRXML, compile it with JasperReports and render HTML under the web root.
 */
package com.minovel.livechat.cp;

import com.minovel.common.CommonUtil;
import com.minovel.common.DBUtil;
import com.minovel.common.HTMLUtil;
import com.minovel.common.RecordSet;
import com.minovel.common.StringUtil;
import com.minovel.common.VelocityUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.alivesite.AlivesiteConstants;
import com.minovel.livechat.bean.IssueCategory;
import com.minovel.livechat.bean.IssueCategoryGroup;
import com.minovel.livechat.bean.IssueDetail;
import com.minovel.livechat.bean.Shortcut;
import com.minovel.livechat.bean.ShortcutGroup;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.company.GmailAccount;
import com.minovel.livechat.company.IMAccount;
import com.minovel.livechat.cp.display.ReportBean;
import com.minovel.livechat.cp.form.AccountForm;
import com.minovel.livechat.cp.form.BanIpForm;
import com.minovel.livechat.cp.form.CompanyForm;
import com.minovel.livechat.cp.form.ContactSupportForm;
import com.minovel.livechat.cp.form.EmailBoxForm;
import com.minovel.livechat.cp.form.FeedbackForm;
import com.minovel.livechat.cp.form.Menu;
import com.minovel.livechat.cp.form.NotificationForm;
import com.minovel.livechat.cp.form.ParamForm;
import com.minovel.livechat.cp.form.RegisterForm;
import com.minovel.livechat.cp.form.ReportForm;
import com.minovel.livechat.cp.form.SearchMailForm;
import com.minovel.livechat.cp.form.SearchTranscriptForm;
import com.minovel.livechat.cp.form.ShortcutForm;
import com.minovel.livechat.cp.form.SubMenu;
import com.minovel.livechat.cp.form.SwitchForm;
import com.minovel.livechat.mail.AccessoryForm;
import com.minovel.livechat.mail.MailForm;
import com.minovel.livechat.platform.PlatFormInfo;
import com.minovel.pager.PageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperRunManager;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

public class CPBean {
	private static Logger log = Logger.getLogger(CPBean.class);

	/**
	 * Menu tree used by checkSecurity, built by getAllMenu on the first call that finds it null.
	 * Nothing in this class assigns it again, so later edits to cp_menu or cp_submenu are not seen
	 * by checkSecurity while the class stays loaded.
	 */
	private static List allMenus = null;

	/**
	 * Returns a User only when exactly one operator row has this account, the password matches the
	 * stored one and valid is 'Y'; every other case returns null, which callers treat as a failed
	 * login. The lookup has no company filter, so one account name present in two companies gives
	 * two rows and also yields null.
	 */
	public static User checkLogin(HttpServletRequest request, String account, String password, List loginMessages) {
		User user = null;

		String sql = "select password,companyid,name,flag,valid from operator where account=?";
		String param[] = { account };
		RecordSet rs = DBUtil.query(sql, param);
		if (rs.getSize() == 1) {
			Util.log.debug(account + " is exist at local");
			// Column indexes follow the select list: 0 password, 1 companyid, 2 name, 3 flag, 4
			// valid.
			int companyId = rs.getInt(0, 1);
			String localPassword = rs.get(0, 0);
			String localName = rs.get(0, 2);
			String flag = rs.get(0, 3);
			String valid = rs.get(0, 4);
			if (password.equals(localPassword) && "Y".equals(valid)) {
				Util.log.debug("password correct");
				user = new User();
				user.setAccount(account);
				user.setPassowrd(password);
				user.setCompanyId(companyId);
				user.setName(localName);
				// Flag '1' gives status 1 and any other flag gives status 2; these are the two
				// levels checkSecurity tests. For example, an operator added by addAccount with
				// flag '2' logs in with status 2.
				if ("1".equals(flag)) {
					user.setStatus(1);
				} else {
					user.setStatus(2);
				}
			} else {
				Util.log.debug("password wrong");
			}
		}
		
		// A company-wide locale wins over the browser, so all operators of a company share the
		// same language once one is set. The browser locale is used only when the company is not
		// cached or has no locale.
		if (user != null) {
			CompanyInfo companyInfo = Util.getCompanyInfo(user.getCompanyId());
			if (companyInfo != null && companyInfo.getLocale() != null) {
				log.debug("use company's locale, locale=" + companyInfo.getLocale());
				user.setLocale(companyInfo.getLocale());
			} else {
				// 使用浏览器的缺省语言
				log.debug("use request's locale, locale=" + request.getLocale());
				user.setLocale(request.getLocale());
			}
		}

		return user;
	}

	/**
	 * Joins company with the operator whose account equals register_account, so the company's
	 * password column comes from its registering operator. If that operator row is missing, the
	 * join yields no row and the method returns null. Only the first row is read.
	 */
	public static CompanyForm getCompanyInfo(int companyId) {
		CompanyForm companyForm = null;

		String sql = "select company_name,contact_phone,contact_email,company_logo,plan_id,register_account,b.password," + "address,city,state,zip,language,gmail_account,gmail_password from company a,operator b where a.register_account=b.account and a.companyid="
				+ companyId;
		RecordSet rs = DBUtil.query(sql);
		if (rs.getSize() > 0) {
			companyForm = new CompanyForm();
			companyForm.setCompanyId(companyId);
			companyForm.setCompanyName(rs.get(0, 0));
			companyForm.setContactPhone(rs.get(0, 1));
			companyForm.setContactEmail(rs.get(0, 2));
			companyForm.setCompanyLogo(rs.get(0, 3));
			// An empty stored logo is replaced by the default path images/logo.jpg. This path is
			// relative to the web root, in the same form updateCompanyInfo stores for uploads.
			if (companyForm.getCompanyLogo().length() == 0) {
				companyForm.setCompanyLogo("images/logo.jpg");
			}
			companyForm.setPlanId(rs.getInt(0, 4));
			companyForm.setRegisterAccount(rs.get(0, 5));
			companyForm.setPassword(rs.get(0, 6));
			companyForm.setAddress(rs.get(0, 7));
			companyForm.setCity(rs.get(0, 8));
			companyForm.setState(rs.get(0, 9));
			companyForm.setZip(rs.get(0, 10));
			companyForm.setLanguage(rs.get(0, 11));
			companyForm.setMailAddress(rs.get(0, 12));
			companyForm.setMailPassword(rs.get(0, 13));
		}

		return companyForm;
	}
	
	/**
	 * Returns null when the company has no row. switch_start and switch_end are stored as 'H:M'
	 * text and split at the first colon, so '9:30' gives hour 9 and minute 30. A value without a
	 * colon leaves that hour and minute at the SwitchForm defaults. A non-numeric part makes
	 * Integer.parseInt throw NumberFormatException out of this method.
	 */
	public static SwitchForm getSwithForm(int companyId) {
		SwitchForm form = null;
		
		String sql = "select auto_switchon,switch_start,switch_end from company where companyid=" + companyId;
		RecordSet rs = DBUtil.query(sql);
		if (rs.getSize() > 0) {
			form = new SwitchForm();
			form.setAutoSwitch(rs.get(0, 0));
			String switchStart = rs.get(0, 1);
			int index = switchStart.indexOf(":");
			if (index != -1) {
				form.setSwitchStartHour(Integer.parseInt(switchStart.substring(0, index)));
				form.setSwitchStartMinute(Integer.parseInt(switchStart.substring(index + 1)));
			}
			String switchEnd = rs.get(0, 2);
			index = switchEnd.indexOf(":");
			if (index != -1) {
				form.setSwitchEndHour(Integer.parseInt(switchEnd.substring(0, index)));
				form.setSwitchEndMinute(Integer.parseInt(switchEnd.substring(index + 1)));
			}
		}
		return form;
	}
	
	/**
	 * Returns true only when exactly one row changed and the company is also cached. A database
	 * write for a company missing from the cache still returns false.
	 */
	public static boolean updateSwitchInfo(int companyId, SwitchForm form) {
		boolean result = false;
		String sql = "update company set auto_switchon=?,switch_start=?,switch_end=? where companyid=" + companyId;
		String param[] = new String[3];
		param[0] = form.getAutoSwitch();
		// Times are written in the 'H:M' form getSwithForm parses, without zero padding. For
		// example, hour 9 and minute 5 become '9:5', which parses back to 9 and 5.
		param[1] = form.getSwitchStartHour() + ":" + form.getSwitchStartMinute();
		param[2] = form.getSwitchEndHour() + ":" + form.getSwitchEndMinute();
		int count = DBUtil.executeUpdate(sql, param);
		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
		if (count == 1 && companyInfo != null) {
			companyInfo.setAutoSwitchon(form.getAutoSwitch());
			companyInfo.setSwitchStart(form.getSwitchStartHour() + ":" + form.getSwitchStartMinute());
			companyInfo.setSwitchEnd(form.getSwitchEndHour() + ":" + form.getSwitchEndMinute());
			result = true;
		}
		return result;
	}

	/**
	 * The branch decides how company_logo is written. isReset sets it to SQL null; a new upload of
	 * acceptable size is saved to disk and its relative path stored; otherwise the column is left
	 * unchanged. After exactly one row updates, PlatFormInfo.instance().initCompany is called for
	 * the company. Every exception, including I/O errors during the upload, is logged and
	 * swallowed, so the caller gets no return value or exception to signal failure.
	 */
	public static void updateCompanyInfo(String realPath, int companyId,
			CompanyForm companyForm) {
		try {
			int count = 0;
			boolean hasNewLogo = false;
			InputStream in = null;
			int size = 0;
			// On reset the stored logo becomes null, which getCompanyInfo then shows as
			// images/logo.jpg if the column reads back as empty text.
			if (companyForm.isReset()) {
				String sql = "update company set company_name=?,contact_email=?,contact_phone=?,company_logo=null,address=?,city=?,state=?,zip=?,language=?,gmail_account=?,gmail_password=? where companyid="
						+ companyId;
				String param[] = { companyForm.getCompanyName(),
						companyForm.getContactEmail(),
						companyForm.getContactPhone(),
						companyForm.getAddress(),
						companyForm.getCity(),
						companyForm.getState(),
						companyForm.getZip(),
						companyForm.getLanguage(),
						companyForm.getMailAddress(),
						companyForm.getMailPassword()};
				count = DBUtil.executeUpdate(sql, param);
			} else {
				// An upload is used only when its stream reports between 1 and 5242879 bytes
				// available. An empty or larger upload falls to the else branch, which saves the
				// other fields and keeps the old logo.
				if (companyForm.getNewCompanyLogo() != null && companyForm.getNewCompanyLogo().getInputStream().available() > 0
						&& companyForm.getNewCompanyLogo().getInputStream().available() < 5242880) {
					in = companyForm.getNewCompanyLogo().getInputStream();
					size = in.available();
					byte buf[] = new byte[size];
					in.read(buf);
					String filename = companyForm.getNewCompanyLogo()
							.getFileName();
					// only the extension of an image is kept from the client's file name
					int index = filename.lastIndexOf(".");
					// The extension is everything from the last dot, lower-cased, so 'Logo.PNG'
					// gives '.png'. A name without a dot gives an empty extension.
					String extension = index == -1 ? "" : filename.substring(index).toLowerCase();
					// The saved name is the current time in milliseconds, plus the extension only
					// when it is .jpg, .jpeg, .gif, .png or .bmp. For example, 'Logo.PNG' is saved
					// as '<millis>.png', while 'logo.txt' is saved as the bare number.
					filename = String.valueOf(System.currentTimeMillis())
							+ (extension.matches("\\.(jpe?g|gif|png|bmp)") ? extension : "");
					// A per-company folder images/<companyId> is created on first upload.
					// File.mkdir creates only this last level, so realPath/images must already
					// exist for it to succeed.
					File file = new File(realPath + "/images/" + companyId);
					if (!file.exists()) {
						file.mkdir();
					}
					OutputStream out = new FileOutputStream(realPath + "/images/" + companyId + "/" + filename);
					out.write(buf);
					out.close();
					in.close();
					String sql = "update company set company_name=?,contact_email=?,contact_phone=?,company_logo=?,address=?,city=?,state=?,zip=?,language=?,gmail_account=?,gmail_password=? where companyid="
							+ companyId;
					// The fourth parameter stores the path relative to the web root,
					// 'images/<companyId>/<name>', in the same order as the placeholders in the
					// SQL above.
					String param[] = { companyForm.getCompanyName(),
							companyForm.getContactEmail(),
							companyForm.getContactPhone(),
							"images/" + companyId + "/" + filename,
							companyForm.getAddress(),
							companyForm.getCity(),
							companyForm.getState(),
							companyForm.getZip(),
							companyForm.getLanguage(),
							companyForm.getMailAddress(),
							companyForm.getMailPassword()};
					count = DBUtil.executeUpdate(sql, param);
				} else {
					String sql = "update company set company_name=?,contact_email=?,contact_phone=?,address=?,city=?,state=?,zip=?,language=?,gmail_account=?,gmail_password=? where companyid="
							+ companyId;
					String param[] = { companyForm.getCompanyName(),
							companyForm.getContactEmail(),
							companyForm.getContactPhone(),
							companyForm.getAddress(),
							companyForm.getCity(),
							companyForm.getState(),
							companyForm.getZip(),
							companyForm.getLanguage(),
							companyForm.getMailAddress(),
							companyForm.getMailPassword()};
					count = DBUtil.executeUpdate(sql, param);
				}
			}

			// The company is re-initialised only when exactly one row changed, so a companyId with
			// no row changes nothing in memory.
			if (count == 1) {
				PlatFormInfo.instance().initCompany(companyId);
			}
		} catch (Exception e) {
			log.error("Update company info error.", e);
		}
	}

	/**
	 * Updates name, contact fields and plan. plan_id and companyid are ints concatenated into the
	 * SQL, and the text fields are bound as parameters. Only the planId of the cached CompanyInfo
	 * is updated here; the cached name and contacts are left as they were. Returns whether exactly
	 * one row changed.
	 */
	public static boolean saveMasterUpdateCompany(CompanyForm companyForm) {
		log.debug("save update company plan");
		boolean result = true;
		String sql = "update company set company_name=?,contact_email=?,contact_phone=?,plan_id="
				+ companyForm.getPlanId() + " where companyid=" + companyForm.getCompanyId();
		String param[] = { companyForm.getCompanyName(),
				companyForm.getContactEmail(),
				companyForm.getContactPhone()};
		int count = DBUtil.executeUpdate(sql, param);
		if (count == 1) {
			CompanyInfo companyInfo = Util.getCompanyInfo(companyForm
					.getCompanyId());
			log.debug(companyInfo);
			if (companyInfo != null) {
				companyInfo.setPlanId(companyForm.getPlanId());
			}
		}
		if (count == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tries up to five times to insert a company row. A nonzero companyId already on the form is
	 * used on the first attempt; otherwise, and after each failed insert, a new id is drawn from
	 * Math.abs(random.nextInt()). After the first successful insert, initCompanyInfo sets up the
	 * cache entry and default params with plan 0, and the first operator is inserted. If all five
	 * attempts fail, the last generated id is returned even though no company row was written for
	 * it.
	 */
	public static int register(RegisterForm registerForm) {
		Random random = new Random();
		int repeatTime = 0;
		while (++repeatTime <= 5) {
			if (registerForm.getCompanyId() == 0) {
				registerForm.setCompanyId(Math.abs(random.nextInt()));
			}
			// The id is concatenated into the SQL, and the new company starts with auto_switchon
			// 'N', iscancel 'N' and plan CPConstant.PLAN_INIT. Note that initCompanyInfo below is
			// passed plan 0 for the cache.
			String sql = "insert into company(companyid,company_name,auto_switchon,register_time,iscancel,register_account,address,city,state,zip,plan_id)values("
					+ registerForm.getCompanyId() + ",?,'N',now(),'N',?,?,?,?,?," + CPConstant.PLAN_INIT + ")";
			String param[] = new String[6];
			param[0] = registerForm.getCompanyname();
			param[1] = registerForm.getAccount();
			param[2] = registerForm.getAddress();
			param[3] = registerForm.getCity();
			param[4] = registerForm.getState();
			param[5] = registerForm.getZip();
			int count = DBUtil.executeUpdate(sql, param);
			if (count == 1) {
				initCompanyInfo(registerForm.getCompanyId(), registerForm.getCompanyname(), 0);
				// The first operator gets an empty name, flag 1, priority 1 and valid 'Y', so
				// checkLogin gives it status 1. The row count of this insert is not checked, and
				// the loop ends once the company insert has succeeded.
				sql = "insert into operator(account,password,name,flag,priority,valid,companyid)values(?,?,'',1,1,'Y',"
						+ registerForm.getCompanyId() + ")";
				String accountParam[] = { registerForm.getAccount(),
						registerForm.getPassword() };
				DBUtil.executeUpdate(sql, accountParam);
				break;
			} else {
				registerForm.setCompanyId(Math.abs(random.nextInt()));
			}
		}
		return registerForm.getCompanyId();
	}

	/**
	 * Unlike register, the id comes from the caller and is never regenerated. An existing company
	 * row logs a warning, raises Util.systemAlerm and returns false. The plan and domain come from
	 * the form, and initCompanyInfo receives the same plan id as the row.
	 */
	public static boolean registerIsp(RegisterForm registerForm) {
		String sql = "select * from company where companyid=" + registerForm.getCompanyId();
		RecordSet rs = DBUtil.query(sql);
		if (rs.getSize() > 0) {
			String error = "register isp error, companyId=" + registerForm.getCompanyId() + " has exist local";
			Util.log.warn(error);
			Util.systemAlerm(error);
			return false;
		}

		sql = "insert into company(companyid,company_name,auto_switchon,register_time,iscancel,register_account,address,city,state,zip,plan_id,domain)values("
				+ registerForm.getCompanyId() + ",?,'N',now(),'N',?,?,?,?,?," + registerForm.getPlanId() + ",?)";
		String param[] = new String[7];
		param[0] = registerForm.getCompanyname();
		param[1] = registerForm.getAccount();
		param[2] = registerForm.getAddress();
		param[3] = registerForm.getCity();
		param[4] = registerForm.getState();
		param[5] = registerForm.getZip();
		param[6] = registerForm.getDomain();
		int count = DBUtil.executeUpdate(sql, param);
		if (count == 1) {//第一个用户，按照管理员身份来注册
			Util.log.debug("Init company info from isp");
			initCompanyInfo(registerForm.getCompanyId(), registerForm.getCompanyname(), registerForm.getPlanId());
			// Here the operator's name comes from the form, where register leaves it empty; flag,
			// priority and valid are the same as in register.
			sql = "insert into operator(account,password,name,flag,priority,valid,companyid)values(?,?,?,1,1,'Y',"
					+ registerForm.getCompanyId() + ")";
			String accountParam[] = new String[3];
			accountParam[0] = registerForm.getAccount();
			accountParam[1] = registerForm.getPassword();
			accountParam[2] = registerForm.getName();
			DBUtil.executeUpdate(sql, accountParam);
			return true;
		} else {
			log.debug("companyId=" + registerForm.getCompanyId() + " has exist, register isp fail");
		}
		return false;
	}

	/**
	 * Only the database row changes. The cached IssueDetail keeps its old text, while the add and
	 * delete methods for details also patch the cache.
	 */
	public static void updateIssueDetail(int companyId, int issueId,
			String issue) {
		String sql = "update issue_detail set detail=? where companyid=" + companyId + " and id=" + issueId;
		String param[] = { issue };
		DBUtil.executeUpdate(sql, param);
	}

	/**
	 * As with updateIssueDetail, only the database row is renamed. The cached IssueCategory is not
	 * touched here.
	 */
	public static void updateIssueCategory(int companyId, int categoryId,
			String categoryname) {
		String sql = "update issue_category set categoryname=? where companyid=" + companyId + " and id=" + categoryId;
		String param[] = { categoryname };
		DBUtil.executeUpdate(sql, param);
	}

	/**
	 * Adds a child under an existing detail. The parent must be present in the cached CompanyInfo,
	 * otherwise -1 is returned and nothing is inserted. The child takes the parent's category as
	 * issue_id and the parent's id as parent_id, so deleteIssueDetail on the parent also removes
	 * it. The return value is whatever executeUpdateBackId gave, the new row id when positive.
	 */
	public static int addSubIssueDetail(int companyId, int issueId,
			String issue) {
		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
		if (companyInfo == null) {
			return -1;
		}
		IssueDetail issueDetail = companyInfo.getIssueDetail(issueId);
		if (issueDetail == null) {
			return -1;
		}
		int categoryId = issueDetail.getIssueId();
		String sql = "insert into issue_detail(companyid,detail,issue_id,parent_id)values(" + companyId + ",?,"
				+ categoryId + "," + issueId + ")";
		String params[] = { issue };
		int lastInsertId = DBUtil.executeUpdateBackId(sql, params);
		if (lastInsertId > 0 && companyInfo != null) {
			IssueDetail subIssueDetail = new IssueDetail();
			subIssueDetail.setIssueId(categoryId);
			subIssueDetail.setDetail(issue);
			subIssueDetail.setId(lastInsertId);
			// The child goes into the parent's subIssues list rather than through
			// companyInfo.addIssueDetail, so the cached tree mirrors the parent_id link stored in
			// the database.
			issueDetail.getSubIssues().add(subIssueDetail);
		}

		return lastInsertId;
	}

	/**
	 * Top-level details are stored with parent_id 0, which separates them from the children made
	 * by addSubIssueDetail. The cache gets the new detail only when the insert returned a positive
	 * id and the company is cached.
	 */
	public static int addIssueDetail(int companyId, int categoryId, String issue) {
		String sql = "insert into issue_detail(companyid,detail,issue_id,parent_id)values(" + companyId + ",?,"
				+ categoryId + ",0)";
		String params[] = { issue };
		int lastInsertId = DBUtil.executeUpdateBackId(sql, params);
		if (lastInsertId > 0) {
			CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
			if (companyInfo != null) {
				IssueDetail issueDetail = new IssueDetail();
				issueDetail.setIssueId(categoryId);
				issueDetail.setDetail(issue);
				issueDetail.setId(lastInsertId);
				companyInfo.addIssueDetail(issueDetail);
			}
		}
		return lastInsertId;
	}

	/**
	 * One statement removes the detail and every row whose parent_id equals its id, which covers
	 * the children addSubIssueDetail creates. The cache entry is removed whether or not any row
	 * matched.
	 */
	public static void deleteIssueDetail(int companyId, int issueId) {
		String sql = "delete from issue_detail where (id=" + issueId + " or parent_id=" + issueId + ") and companyid="
				+ companyId;
		DBUtil.executeUpdate(sql);
		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
		if (companyInfo != null) {
			companyInfo.deleteIssueDetail(issueId);
		}
	}

	public static int addIssueCategory(int companyId, int groupId, String categoryname) {
		String sql = "insert into issue_category(companyid,categoryname,groupid)values(" + companyId + ",?," + groupId
				+ ")";
		String param[] = { categoryname };
		int lastInsertId = DBUtil.executeUpdateBackId(sql, param);
		log.debug("lastInsertId=" + lastInsertId);
		if (lastInsertId > 0) {
			CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
			if (companyInfo != null) {
				IssueCategory issueCategory = new IssueCategory();
				issueCategory.setCategoryname(categoryname);
				issueCategory.setId(lastInsertId);
				issueCategory.setGroupid(groupId);
				companyInfo.addIssueCategory(issueCategory);
			}
		}
		return lastInsertId;
	}

	/**
	 * Details with issue_id equal to the category are deleted only when the category row itself
	 * was deleted, so an id from another company, or one already gone, changes nothing.
	 * deleteIssueCategoryGroup calls this once for each category in a group.
	 */
	public static void deleteIssueCategory(int companyId, int id) {
		String sql = "delete from issue_category where companyid=" + companyId + " and id=" + id;
		int count = DBUtil.executeUpdate(sql);
		if (count == 1) {
			sql = "delete from issue_detail where companyid=" + companyId + " and issue_id=" + id;
			DBUtil.executeUpdate(sql);
			CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
			if (companyInfo != null) {
				companyInfo.deleteIssueCategory(id);
			}
		}
	}

	/**
	 * Reads from the cached CompanyInfo only, not the database. Returns null when the company is
	 * not cached or has no shortcut with this id.
	 */
	public static ShortcutForm getShortcut(int companyId, int id) {
		ShortcutForm shortcutForm = null;

		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
		if (companyInfo != null) {
			Shortcut shortcut = companyInfo.getShortcut(id);
			if (shortcut != null) {
				shortcutForm = new ShortcutForm();
				shortcutForm.setGroupId(shortcut.getGroupId());
				shortcutForm.setShortcutId(shortcut.getShortcutId());
				shortcutForm.setShortcut(shortcut.getShortcut());
			}
		}
		return shortcutForm;
	}

	/**
	 * Returns true when the insert produced a positive id, even if the company is not cached and
	 * the cache therefore stays without the new shortcut.
	 */
	public static boolean addShortcut(int companyId, ShortcutForm shortcutForm) {
		boolean result = false;
		String sql = "insert into shortcut_detail(companyid,shortcut,groupid)values(" + companyId + ",?,"
				+ shortcutForm.getGroupId() + ")";
		String params[] = { shortcutForm.getShortcut() };
		int lastInsertId = DBUtil.executeUpdateBackId(sql, params);
		if (lastInsertId > 0) {
			result = true;
			CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
			if (companyInfo != null) {
				Shortcut shortcut = new Shortcut();
				shortcut.setGroupId(shortcutForm.getGroupId());
				shortcut.setShortcut(shortcutForm.getShortcut());
				shortcut.setShortcutId(lastInsertId);
				companyInfo.addShortcut(shortcut);
			}
		}
		return result;
	}

	/**
	 * Returns the new group id from executeUpdateBackId. The cache gets the group only when that
	 * id is positive and the company is cached.
	 */
	public static int addShortcutGroup(int companyId, String groupname) {
		String sql = "insert into shortcut_group(companyid,groupname)values(" + companyId + ",?)";
		String param[] = { groupname };
		int lastInsertId = DBUtil.executeUpdateBackId(sql, param);
		if (lastInsertId > 0) {
			CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
			if (companyInfo != null) {
				ShortcutGroup group = new ShortcutGroup();
				group.setGroupId(lastInsertId);
				group.setGroupname(groupname);
				companyInfo.addShortcutGroup(group);
			}
		}
		return lastInsertId;
	}

	/**
	 * Nothing happens unless exactly one group row was deleted, so a group of another company is
	 * left alone together with its shortcuts.
	 */
	public static void deleteShortcutGroup(int companyId, int id) {
		String sql = "delete from shortcut_group where companyid=" + companyId + " and id=" + id;
		int count = DBUtil.executeUpdate(sql);
		if (count == 1) {
			CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
			if (companyInfo != null) {
				Set groups = companyInfo.getShortcutGroups();
				for (Iterator it = groups.iterator(); it.hasNext();) {
					ShortcutGroup group = (ShortcutGroup) it.next();
					if (group.getGroupId() == id) {
						// The break right after the removal is required. Continuing to iterate a
						// fail-fast set such as HashSet or TreeSet after Set.remove would make the
						// next it.next() throw ConcurrentModificationException.
						groups.remove(group);
						break;
					}
				}
			}
			// Shortcuts of the group are removed from the table. In the cache only the group entry
			// was removed above; this method does not call deleteShortcut for its shortcuts.
			sql = "delete from shortcut_detail where companyid=" + companyId + " and groupid=" + id;
			DBUtil.executeUpdate(sql);
		}
	}

	/**
	 * The cache text is replaced only when exactly one row changed and the shortcut is found in
	 * the cached company.
	 */
	public static void updateShortcut(int companyId, ShortcutForm shortcutForm) {
		String sql = "update shortcut_detail set shortcut=? where companyid=" + companyId + " and shortcutid="
				+ shortcutForm.getShortcutId();
		String param[] = { shortcutForm.getShortcut() };
		int count = DBUtil.executeUpdate(sql, param);
		if (count == 1) {
			CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
			if (companyInfo != null) {
				Shortcut shortcut = companyInfo.getShortcut(shortcutForm
						.getShortcutId());
				if (shortcut != null) {
					shortcut.setShortcut(shortcutForm.getShortcut());
				}
			}
		}
	}

	/**
	 * The database delete and the cache removal run independently; the cache is cleared even if no
	 * row matched.
	 */
	public static void deleteShortcut(int companyId, int shortcutId) {
		String sql = "delete from shortcut_detail where shortcutid=" + shortcutId + " and companyid=" + companyId;
		DBUtil.executeUpdate(sql);
		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
		if (companyInfo != null) {
			companyInfo.deleteShortcut(shortcutId);
		}
	}

	/**
	 * Built entirely from the cached param map, which initCompanyInfo fills. Returns null when the
	 * company is not cached.
	 */
	public static ParamForm getParametes(int companyId) {
		ParamForm paramForm = null;

		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
		if (companyInfo != null) {
			paramForm = new ParamForm();
			paramForm.setOperatorLogoutTimeout(companyInfo
					.getParam("operator_logout_timeout"));
			paramForm.setSupportEmail(companyInfo.getParam("support_email"));
			paramForm.setAutoWelcomeTime(companyInfo.getParam("autoWelcomeTime"));
			paramForm.setForwardToMailTime(companyInfo.getParam("forward_to_mail_time"));
		}
		return paramForm;
	}

	/**
	 * Each database update is followed by a cache update only when exactly one row changed.
	 * Because this method never inserts, a company without the param rows created by
	 * initCompanyInfo keeps its cached values. The same list is cleared and refilled for each
	 * parameter, value first and name second, to match 'param_value=? where param_name=?'.
	 */
	public static void updateParameters(int companyId, ParamForm paramForm) {
		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
		int count = 0;
		String sql = "update param set param_value=? where param_name=? and companyid=" + companyId;
		
		List list = new ArrayList();

		if (companyInfo != null) {
			// operator_logout_timeout is not taken from the form. The cache is set to
			// AlivesiteConstants.OPERATOR_LOGOUT_TIMEOUT and the database row is not updated.
			companyInfo.putParam("operator_logout_timeout", AlivesiteConstants.OPERATOR_LOGOUT_TIMEOUT);
		}

		list.clear();
		list.add(paramForm.getSupportEmail());
		list.add("support_email");
		count = DBUtil.executeUpdate(sql, list);
		if (count == 1 && companyInfo != null) {
			companyInfo.putParam("support_email", paramForm.getSupportEmail());
		}
		
		// autoWelcomeTime is saved only for companies with the proactive chat feature. For others,
		// the submitted value is ignored.
		if (Util.hasFeature(companyId, CPConstant.FEATURE_PROACTIVE_CHAT)) {
			list.clear();
			list.add(paramForm.getAutoWelcomeTime());
			list.add("autoWelcomeTime");
			count = DBUtil.executeUpdate(sql, list);
			if (count == 1 && companyInfo != null) {
				companyInfo.putParam("autoWelcomeTime", paramForm.getAutoWelcomeTime());
			}
		}
		
		list.clear();
		list.add(paramForm.getForwardToMailTime());
		list.add("forward_to_mail_time");
		count = DBUtil.executeUpdate(sql, list);
		if (count == 1 && companyInfo != null) {
			companyInfo.putParam("forward_to_mail_time", paramForm.getForwardToMailTime());
		}
	}

	/**
	 * Returns null unless exactly one operator in this company has the account. The stored
	 * password and flag are copied into the form as they are.
	 */
	public static AccountForm getAccount(int companyId, String account) {
		AccountForm accountForm = null;
		String sql = "select password,name,flag from operator where companyid=" + companyId + " and account=?";
		String[] param = { account };
		RecordSet rs = DBUtil.query(sql, param);
		if (rs.getSize() == 1) {
			accountForm = new AccountForm();
			accountForm.setAccount(account);
			accountForm.setPassword(rs.get(0, 0));
			accountForm.setName(rs.get(0, 1));
			accountForm.setFlag(rs.get(0, 2));
		}
		return accountForm;
	}

	/**
	 * Rewrites password, name and flag of one operator in the company. Returns true only when
	 * exactly one row changed.
	 */
	public static boolean updateAccount(int companyId, AccountForm accountForm) {
		String sql = "update operator set password=?,name=?,flag=? where companyid=" + companyId + " and account=?";
		String param[] = { accountForm.getPassword(), accountForm.getName(),
				accountForm.getFlag(), accountForm.getAccount() };
		int count = DBUtil.executeUpdate(sql, param);
		System.out.println("count=" + count);
		if (count == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The duplicate check is per company, so an account name used in another company does not
	 * block this insert. accountExist checks all companies. checkLogin looks accounts up without a
	 * company filter and returns null when two rows share the name.
	 */
	public static boolean addAccount(int companyId, AccountForm accountForm) {
		boolean result = false;

		String sql = "select * from operator where companyid=" + companyId + " and account=?";
		String param[] = { accountForm.getAccount() };
		RecordSet rs = DBUtil.query(sql, param);
		if (rs.getSize() == 0) {
			sql = "insert into operator (account,password,name,flag,priority,valid,companyid)values(?,?,?,?,1,'Y',?)";
			String params[] = { accountForm.getAccount(),
					accountForm.getPassword(), accountForm.getName(),
					accountForm.getFlag(), String.valueOf(companyId) };
			int count = DBUtil.executeUpdate(sql, params);
			if (count == 1) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * True when any operator in any company has this account name.
	 */
	public static boolean accountExist(String account) {
		boolean result = false;
		String sql = "select * from operator where account=?";
		String param[] = { account };
		RecordSet rs = DBUtil.query(sql, param);
		if (rs.getSize() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Creates the cache entry and registers it through Util.addCompanyInfo before any row is
	 * written. It then copies images/alive/inavailable.bmp to livechat_<companyId>.bmp; a failed
	 * copy is only logged. Finally it inserts the four default param rows and mirrors them in the
	 * cache. These are the rows updateParameters later updates, and getParametes reads them from
	 * the cache.
	 */
	public static void initCompanyInfo(int companyId, String companyname, int planId) {
		CompanyInfo companyInfo = new CompanyInfo(companyId, companyname, "Y", "N", "", "");
		companyInfo.setPlanId(planId);
		Util.addCompanyInfo(companyInfo);
		String filepath = Util.getRealPath() + "/images/alive";
		try {
			CommonUtil.copyFile(filepath + "/inavailable.bmp", filepath + "/livechat_" + companyInfo.getCompanyId() + ".bmp");
		} catch (Exception e) {
			log.error("Init unavailable image error", e);
		}

		String sql = null;
		List list = new ArrayList();

		// 初始化param
		sql = "insert into param(companyid,param_name,param_value)values(" + companyId + ",?,?)";
		// Each parameter is inserted with the list holding name then value, matching
		// '(param_name,param_value) values(?,?)'. The results of the four inserts are not checked.
		list.add("operator_logout_timeout");
		list.add("60");
		DBUtil.executeUpdate(sql, list);

		list.clear();
		list.add("support_email");
		list.add("");
		DBUtil.executeUpdate(sql, list);
		
		list.clear();
		list.add("autoWelcomeTime");
		list.add("30");
		DBUtil.executeUpdate(sql, list);
		
		list.clear();
		list.add("forward_to_mail_time");
		list.add("1200");
		DBUtil.executeUpdate(sql, list);
		
		companyInfo.putParam("operator_logout_timeout", "60");
		companyInfo.putParam("support_email", "");
		companyInfo.putParam("autoWelcomeTime", "30");
		companyInfo.putParam("forward_to_mail_time", "1200");
	}

	/**
	 * True only when the chat session exists and its companyid equals this company. The values are
	 * compared as strings, so the stored value must print exactly as String.valueOf(companyId)
	 * does, for example '42'.
	 */
	public static boolean checkTranscript(int companyId, int chatId) {
		log.debug("check if he can see this transcript, companyId=" + companyId + ", chatId=" + chatId);
		boolean result = false;
		String sql = "select companyid from operator_work where id=" + chatId;
		log
				.debug(sql);
		RecordSet rs = DBUtil.query(sql);
		if (rs.getSize() == 1) {
			if (rs.get(0, 0).equals(String.valueOf(companyId))) {
				result = true;
			} else {
				log.debug("Invalid access to sessionId=" + chatId);
			}
		}
		return result;
	}

	// type=1,get all feedbacks
	public static List getFeedbackList(int companyId, int type) {
		// Any type other than 1 returns only questions with flag 'Y'; buildPostSurveyChart passes
		// 2 to get those.
		String sql = null;
		if (type == 1) {
			sql = "select id,question,flag from feedback_question where companyid=" + companyId + " order by id";
		} else {
			sql = "select id,question,flag from feedback_question where companyid=" + companyId
					+ " and flag='Y' order by id";
		}
		RecordSet rs = DBUtil.query(sql);
		List list = new ArrayList();
		for (int i = 0; i < rs.getSize(); i++) {
			FeedbackForm form = new FeedbackForm();
			form.setId(rs.getInt(i, 0));
			form.setQuestion(rs.get(i, 1));
			form.setFlag(rs.get(i, 2));
			list.add(form);
		}
		log.debug("get feedback list size=" + list.size());
		return list;
	}

	/**
	 * Returns null unless the question id exists for this company.
	 */
	public static FeedbackForm getFeedback(int companyId, int id) {
		FeedbackForm form = null;
		String sql = "select question,flag from feedback_question where id=" + id + " and companyid=" + companyId;
		RecordSet rs = DBUtil.query(sql);
		if (rs.getSize() == 1) {
			form = new FeedbackForm();
			form.setQuestion(rs.get(0, 0));
			form.setId(id);
			form.setFlag(rs.get(0, 1));
		}
		return form;
	}

	/**
	 * Returns true when exactly one row was inserted; the id is assigned by the database and not
	 * read back.
	 */
	public static boolean addFeedback(int companyId, FeedbackForm form) {
		boolean result = false;
		String sql = "insert into feedback_question (companyid,question,flag)values(" + companyId + ",?,?)";
		String params[] = new String[2];
		params[0] = form.getQuestion();
		params[1] = form.getFlag();

		int count = DBUtil.executeUpdate(sql, params);

		if (count == 1) {
			result = true;
		}
		return result;
	}

	public static void updateFeedback(int companyId, FeedbackForm form) {
		String sql = "update feedback_question set question=?,flag=? where companyid=" + companyId + " and id="
				+ form.getId();

		String params[] = new String[2];
		params[0] = form.getQuestion();
		params[1] = form.getFlag();

		DBUtil.executeUpdate(sql, params);
	}

	public static void deleteFeedback(int companyId, int id) {
		String sql = "delete from feedback_question where id=" + id + " and companyId=" + companyId;
		DBUtil.executeUpdate(sql);
	}

	/**
	 * Starts from all of the company's questions and keeps only those answered in the session,
	 * with one query per question. When a question has no result, remove(i--) steps the index back
	 * so the element that slides into slot i is checked next. For example, removing B from [A,B,C]
	 * moves C to index 1, and the loop examines it on the next pass. Only the first result row per
	 * question is used.
	 */
	public static List getFeedbackResult(int companyId, int sessionId) {
		List feedbackList = getFeedbackList(companyId, 1);
		for (int i = 0; i < feedbackList.size(); i++) {
			FeedbackForm form = (FeedbackForm) feedbackList.get(i);
			String sql = "select result from feedback_result where session_id=" + sessionId + " and question_id="
					+ form.getId();
			RecordSet rs = DBUtil.query(sql);
			if (rs.getSize() > 0) {
				form.setResult(rs.getInt(0, 0));
			} else {
				feedbackList.remove(i--);
			}
		}

		return feedbackList;
	}

	/**
	 * Returns null when the session has no comment row, otherwise the first comment.
	 */
	public static String getFeedbackComment(int sessionId) {
		String result = null;
		String sql = "select comment from feedback_comment where session_id=" + sessionId;
		RecordSet rs = DBUtil.query(sql);
		if (rs.getSize() > 0) {
			result = rs.get(0, 0);
		}
		return result;
	}

	/**
	 * Counts the rows that getMailList pages over, so both methods must keep the same conditions.
	 * flag 0 counts mails whose flag is not 'Y', filtered by agent, sender and subject. flag 1
	 * counts mails with flag 'Y', filtered by sender and subject only. Both drop mails whose
	 * send_address appears in the company's t_email_blacklist. mailAccountId above 0 limits the
	 * count to one mailbox through the email_company join.
	 */
	public static int getMailPageSize(int companyId, int flag,
			SearchMailForm searchMailForm) {
		String sql = null;
		if (flag == 0) {
			if (searchMailForm.getMailAccountId() > 0) {
				sql = "select count(*) from email a,email_company b where a.companyid=" + companyId + " and b.id="
						+ searchMailForm.getMailAccountId() + " and a.mail_account=b.email_account and flag!='Y' ";
			} else {
				sql = "select count(*) from email a where companyid=" + companyId + " and flag!='Y' ";
			}
			// In the flag 0 branch a filter is added only for a non-empty value, so getAgent,
			// getAddresser and getSubject must not be null here.
			if (searchMailForm.getAgent().length() > 0) {
				sql = sql + " and a.operatorno='" + StringUtil.encodeSql(searchMailForm.getAgent()) + "'";
			}
			if (searchMailForm.getAddresser().length() > 0) {
				sql = sql + " and a.addresser like '%" + StringUtil.encodeSql(searchMailForm.getAddresser()) + "%'";
			}
			if (searchMailForm.getSubject().length() > 0) {
				sql = sql + " and a.subject like '%" + StringUtil.encodeSql(searchMailForm.getSubject()) + "%'";
			}
			sql = sql + " and send_address not in(select junk_domain from t_email_blacklist where companyid="
					+ companyId + ")";
		} else if (flag == 1) {
			if (searchMailForm.getMailAccountId() > 0) {
				sql = "select count(*) from email a,email_company b where a.companyid=" + companyId + " and b.id="
						+ searchMailForm.getMailAccountId()
						+ " and a.mail_account=b.email_account and flag='Y'" + " and send_address not in(select junk_domain from t_email_blacklist where companyid="
						+ companyId + ")";
			} else {
				sql = "select count(*) from email a where a.companyid=" + companyId
						+ " and a.flag='Y'" + " and a.send_address not in(select junk_domain from t_email_blacklist where companyid="
						+ companyId + ")";
			}
			// In the flag 1 branch a filter is added whenever the value is non-null. An empty
			// subject therefore adds "like '%%'", which matches any non-null subject.
			if (searchMailForm.getAddresser() != null) {
				sql = sql + " and a.addresser like '%" + StringUtil.encodeSql(searchMailForm.getAddresser()) + "%'";
			}
			if (searchMailForm.getSubject() != null) {
				sql = sql + " and a.subject like '%" + StringUtil.encodeSql(searchMailForm.getSubject()) + "%'";
			}
		}

		RecordSet rs = DBUtil.query(sql);
		return rs.getInt(0, 0);
	}

	/**
	 * The offset is (pageno - 1) * objectsPerPage, so page 3 with 20 per page gives 'limit 40,20'.
	 * Mails with flag other than 'Y' are listed oldest id first, and 'Y' mails newest first. Only
	 * the flag 1 queries select archive_time, as column 10.
	 */
	public static List getMailList(int companyId, int flag, PageInfo pageInfo,
			SearchMailForm searchMailForm) {
		log.debug(companyId + " get mailList, flag=" + flag + ", pageno=" + pageInfo.getPageno());
		String sql = null;
		if (flag == 0) {
			if (searchMailForm.getMailAccountId() > 0) {
				sql = "select a.id,a.addresser,a.addressee,a.subject,a.size,a.cc,a.bcc,a.sendtime,a.operatorno,a.mail_account" + " from email a,email_company b where a.companyid="
						+ companyId + " and b.id=" + searchMailForm.getMailAccountId()
						+ " and a.mail_account=b.email_account and a.flag!='Y'";
			} else {
				sql = "select id,addresser,addressee,subject,size,cc,bcc,sendtime,operatorno,mail_account from email a where companyid="
						+ companyId + " and flag!='Y' ";
			}
			if (searchMailForm.getAgent().length() > 0) {
				sql = sql + " and a.operatorno='" + StringUtil.encodeSql(searchMailForm.getAgent()) + "'";
			}
			if (searchMailForm.getAddresser().length() > 0) {
				sql = sql + " and a.addresser like '%" + StringUtil.encodeSql(searchMailForm.getAddresser()) + "%'";
			}
			if (searchMailForm.getSubject().length() > 0) {
				sql = sql + " and a.subject like '%" + StringUtil.encodeSql(searchMailForm.getSubject()) + "%'";
			}
			sql = sql + " and send_address not in(select junk_domain from t_email_blacklist where companyid="
					+ companyId + ")" + "order by a.id limit "
					+ (pageInfo.getPageno() - 1) * pageInfo.getObjectsPerPage() + "," + pageInfo.getObjectsPerPage();
		} else if (flag == 1) {
			if (searchMailForm.getMailAccountId() > 0) {
				sql = "select a.id,a.addresser,a.addressee,a.subject,a.size,a.cc,a.bcc,a.sendtime,a.operatorno,mail_account,a.archive_time" + " from email_company c,email a where a.companyid="
						+ companyId + " and c.id=" + searchMailForm.getMailAccountId()
						+ " and a.mail_account=c.email_account and flag='Y' and send_address not in(select junk_domain from t_email_blacklist where companyid="
						+ companyId + ")";
			} else {
				sql = "select a.id,a.addresser,a.addressee,a.subject,a.size,a.cc,a.bcc,a.sendtime,a.operatorno,mail_account,a.archive_time" + " from email a where a.companyid="
						+ companyId
						+ " and flag='Y' and send_address not in(select junk_domain from t_email_blacklist where companyid="
						+ companyId + ")";
			}
			if (searchMailForm.getAddresser() != null) {
				sql = sql + " and a.addresser like '%" + StringUtil.encodeSql(searchMailForm.getAddresser()) + "%'";
			}
			if (searchMailForm.getSubject() != null) {
				sql = sql + " and a.subject like '%" + StringUtil.encodeSql(searchMailForm.getSubject()) + "%'";
			}
			sql = sql + "order by a.id desc limit " + (pageInfo.getPageno() - 1) * pageInfo.getObjectsPerPage() + ","
					+ pageInfo.getObjectsPerPage();
		}
		log.debug("get newmaillist=" + sql);
		List list = new ArrayList();

		RecordSet rs = DBUtil.query(sql);
		for (int i = 0; i < rs.getSize(); i++) {
			MailForm form = new MailForm();
			form.setAddressee(rs.get(i, 2));
			form.setAddresser(rs.get(i, 1));
			form.setAgent(rs.get(i, 8));
			form.setBcc(rs.get(i, 6));
			form.setCc(rs.get(i, 5));
			form.setId(rs.getInt(i, 0));
			form.setSendTime(rs.getLong(i, 7));
			form.setSize(rs.getInt(i, 4));
			form.setSubject(rs.get(i, 3));
			form.setMailAccount(rs.get(i, 9));
			// Column 10 exists only in the flag 1 select, so reading it for flag 0 would go past
			// the selected columns.
			if (flag == 1) {
				form.setReplyTime(rs.get(i, 10));
			}

			list.add(form);
		}
		return list;
	}

	/**
	 * Loads one mail of this company, its attachments, its reply if the flag is 'Y', and the
	 * signature of the mailbox it arrived at. Returns null when the id is missing or belongs to
	 * another company.
	 */
	public static MailForm getMail(int companyId, int id) {
		MailForm form = null;

		String sql = null;
		sql = "select id,addresser,addressee,subject,size,cc,bcc,sendtime,operatorno,flag,detail,content_type,mail_account from email where companyid="
				+ companyId + " and id=" + id;
		RecordSet rs = DBUtil.query(sql);
		if (rs.getSize() == 1) {
			form = new MailForm();
			form.setAddressee(rs.get(0, 2));
			form.setAddresser(rs.get(0, 1));
			form.setAgent(rs.get(0, 8));
			form.setBcc(rs.get(0, 6));
			form.setCc(rs.get(0, 5));
			form.setId(rs.getInt(0, 0));
			form.setSendTime(rs.getLong(0, 7));
			form.setSize(rs.getInt(0, 4));
			form.setSubject(rs.get(0, 3));
			form.setFlag(rs.get(0, 9));
			form.setDetail(rs.get(0, 10));
			form.setContentType(rs.get(0, 11));
			form.setMailAccount(rs.get(0, 12));
			// A text/plain content type marks the mail as text. Otherwise it counts as HTML when
			// the body contains '<html' or '<HTML', or when Util.getSubstringCount of '<' exceeds
			// 5. For example, a body with six '<' counts as HTML, while one with five stays text.
			if (form.getContentType().indexOf("text/plain") != -1) {
				form.setText(true);
			} else {
				if (form.getDetail().indexOf("<html") != -1
						|| form.getDetail().indexOf("<HTML") != -1
						|| Util.getSubstringCount(form.getDetail(), "<") > 5) {
					form.setText(false);
				} else {
					form.setText(true);
				}
			}

			sql = "select id,accessory_name from email_accessory where email_id=" + id;
			rs = DBUtil.query(sql);
			// The attachment list stays null when there are none, and the loop below then does not
			// run, so callers must test hasAccessory before reading the list.
			List accessoryList = null;
			if (rs.getSize() > 0) {
				form.setHasAccessory(true);
				accessoryList = new ArrayList();
				form.setAccessories(accessoryList);
			}
			for (int i = 0; i < rs.getSize(); i++) {
				AccessoryForm accessoryForm = new AccessoryForm();
				accessoryForm.setId(rs.getInt(i, 0));
				accessoryForm.setAccessoryName(rs.get(i, 1));
				accessoryList.add(accessoryForm);
			}

			if ("Y".equals(form.getFlag())) {
				sql = "select reply_time,subject,detail from email_reply where email_id=" + id;
				rs = DBUtil.query(sql);
				if (rs.getSize() == 1) {
					form.setReplyTime(rs.get(0, 0));
					form.setReplySubject(rs.get(0, 1));
					form.setReplyDetail(rs.get(0, 2));
				}
			}
			
			//获取签名
			sql = "select signature from email_company where companyid=" + companyId + " and email_account=?";
			// The signature is looked up by the mail's own mail_account, so it follows the mailbox
			// the mail was received on.
			String param[] = { form.getMailAccount() };
			rs = DBUtil.query(sql, param);
			if (rs.getSize() > 0) {
				form.setSignature(rs.get(0, 0));
			}

			return form;
		} else {
			return form;
		}
	}

	/**
	 * Does not remove the row. It sets flag 'Y', which takes the mail out of the flag 0 lists and
	 * puts it into the flag 1 lists of getMailList and getMailPageSize.
	 */
	public static void deleteMail(int companyId, int mailId) {
		log.debug("delete new mail, mailId=" + mailId);
		String sql = "update email set flag='Y' where id=" + mailId + " and companyid=" + companyId;
		DBUtil.executeUpdate(sql);

	}

	/**
	 * Claims a mail for an operator. A mail with flag 'N' moves to 'D' with operatorno set to the
	 * account. A 'D' mail returns true only for the operator already holding it. 'Y', any other
	 * flag, or a missing mail returns false.
	 */
	public static boolean handleMail(int companyId, String account, int id) {
		log.debug(account + " request for handling email, id=" + id);
		boolean result = false;
		String sql = "select operatorno,flag from email where id=" + id + " and companyid=" + companyId;
		RecordSet rs = DBUtil.query(sql);
		if (rs.getSize() == 1) {
			if ("Y".equals(rs.get(0, 1))) {
				log.debug("this email has been completed by " + rs.get(0, 0));
			} else {
				if ("N".equals(rs.get(0, 1))) {
					log.debug("OK, this is a new email, handled success.");
					// The extra "and flag='N'" makes the claim conditional. If two operators claim
					// the same new mail at once, only the update that still finds 'N' changes a
					// row and returns true.
					sql = "update email set operatorno=?,flag='D' where companyid=" + companyId + " and id=" + id
							+ " and flag='N'";
					List params = new ArrayList();
					params.add(account);
					int count = DBUtil.executeUpdate(sql, params);
					if (count == 1) {
						result = true;
					}
				} else if ("D".equals(rs.get(0, 1))) {
					log.debug("this email has been handled by someone, " + rs.get(0, 0));
					if (account.equals(rs.get(0, 0))) {
						log.debug("ok, " + account + " go on handling this mail");
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * The target account must exist exactly once and belong to this company. The update reuses
	 * param, which holds accountTo, as the new operatorno. Mails with flag 'Y' are not reassigned.
	 * The flag itself is unchanged, so a new 'N' mail gets an operator but stays 'N' until
	 * handleMail moves it to 'D'.
	 */
	public static boolean assignEmail(int companyId, int emailId,
			String accountTo) {
		log.debug("Assign email " + emailId + " to " + accountTo + " companyId=" + companyId);
		boolean result = false;
		String sql = "select companyid from operator where account=?";
		String param[] = { accountTo };
		RecordSet rs = DBUtil.query(sql, param);
		if (rs.getSize() == 1) {
			if (String.valueOf(companyId).equals(rs.get(0, 0))) {
				sql = "update email set operatorno=? where companyid=" + companyId + " and id=" + emailId
						+ " and flag!='Y'";
				int count = DBUtil.executeUpdate(sql, param);
				if (count == 1) {
					log.debug("Assign success");
					result = true;
				} else {
					log.debug("Assign fail, count=" + count);
				}
			} else {
				log.debug(accountTo + " is invalid, not in the comany id=" + companyId);
			}
		} else {
			log.debug(accountTo + " is invalid, not in the comany id=" + companyId);
		}
		return result;
	}

	/**
	 * Counts 'D' mails held by the account. A mailBoxId above 0 limits the count to that mailbox,
	 * through the same email_company join the mail lists use.
	 */
	public static int getHandlingMailCount(int companyId, String account, int mailBoxId) {
		log.debug("get handling mail count of " + account);
		String sql = null;
		if (mailBoxId > 0) {
			sql = "select count(*) from email a,email_company b where a.companyid=" + companyId + " and b.id="
				+ mailBoxId + " and a.mail_account=b.email_account and operatorno=? and flag='D'";
		} else {
			sql = "select count(*) from email where companyid=" + companyId + " and operatorno=? and flag='D'";
		}
		log.debug(sql);
		String param[] = { account };
		RecordSet rs = DBUtil.query(sql, param);
		return rs.getInt(0, 0);
	}

	/**
	 * Builds the menu tree shown to a user. The agent level sees menus flagged CP_AGENT_SECURITY;
	 * the admin level sees both agent and admin menus. Each top menu triggers one more query for
	 * its submenus with the same flag rule. A null user gets an empty list.
	 */
	public static List getMenu(User user) {
		List list = new ArrayList();
		if (user == null) {
			return list;
		}
		log.debug("get " + user.getAccount() + "'s menuList");
		String sql = null;
		String menuTable = "cp_menu";
		String submenuTable = "cp_submenu";
		if (user.getStatus() == CPConstant.CP_AGENT_SECURITY) {
			sql = "select id,menu_name,menu_url,description from " + menuTable + " where flag=" + CPConstant.CP_AGENT_SECURITY
					+ " order by id";
		} else if (user.getStatus() == CPConstant.CP_ADMIN_SECURITY) {
			sql = "select id,menu_name,menu_url,description from " + menuTable + " where flag=" + CPConstant.CP_ADMIN_SECURITY
					+ " or flag=" + CPConstant.CP_AGENT_SECURITY + " order by id";
		}
		log.debug(sql);

		RecordSet rs = DBUtil.query(sql);
		for (int i = 0; i < rs.getSize(); i++) {
			Menu menu = new Menu();
			menu.setId(rs.getInt(i, 0));
			menu.setMenuName(rs.get(i, 1));
			menu.setMenuUrl(rs.get(i, 2));
			menu.setDescription(rs.get(i, 3));
			list.add(menu);

			if (user.getStatus() == CPConstant.CP_AGENT_SECURITY) {
				sql = "select id,menu_name,menu_url,description from " + submenuTable + " where menu_id=" + menu.getId()
						+ " and flag=" + CPConstant.CP_AGENT_SECURITY + " order by id";
			} else if (user.getStatus() == CPConstant.CP_ADMIN_SECURITY) {
				sql = "select id,menu_name,menu_url,description from " + submenuTable + " where menu_id=" + menu.getId()
						+ " and (flag=" + CPConstant.CP_AGENT_SECURITY + " or flag=" + CPConstant.CP_ADMIN_SECURITY
						+ ") order by id";
			}
			// In service mode, submenus whose service_show is set to anything other than 'Y' are
			// hidden. The condition is spliced into the string before ' order by id', so that
			// exact text must stay in both submenu queries.
			if (Util.isService() && sql != null) {
				// 条件需放在order by之前
				sql = sql.replace(" order by id", " and (service_show is null or service_show='Y') order by id");
			}
			RecordSet subRs = DBUtil.query(sql);
			for (int j = 0; j < subRs.getSize(); j++) {
				SubMenu subMenu = new SubMenu();
				subMenu.setId(subRs.getInt(j, 0));
				subMenu.setMenuName(subRs.get(j, 1));
				subMenu.setMenuUrl(subRs.get(j, 2));
				subMenu.setDescription(subRs.get(j, 3));
				menu.getSubmenus().add(subMenu);
			}
		}
		return list;
	}
	
	//获取所有菜单，包括flag为3的隐藏菜单
	private static List getAllMenu() {
		List list = new ArrayList();
		String sql = "select id,menu_name,menu_url,flag from cp_menu";
		RecordSet rs = DBUtil.query(sql);
		for (int i = 0; i < rs.getSize(); i++) {
			Menu menu = new Menu();
			menu.setId(rs.getInt(i, 0));
			menu.setMenuName(rs.get(i, 1));
			menu.setMenuUrl(rs.get(i, 2));
			menu.setFlag(rs.getInt(i, 3));
			list.add(menu);
			if (menu.getMenuUrl().length() == 0) {
				//get submenu
				sql = "select id,menu_name,menu_url,flag from cp_submenu where menu_id=" + menu.getId();
				RecordSet subRs = DBUtil.query(sql);
				for (int j = 0; j < subRs.getSize(); j++) {
					SubMenu subMenu = new SubMenu();
					subMenu.setId(subRs.getInt(j, 0));
					subMenu.setMenuName(subRs.get(j, 1));
					subMenu.setMenuUrl(subRs.get(j, 2));
					subMenu.setFlag(subRs.getInt(j, 3));
					menu.getSubmenus().add(subMenu);
				}
			}
		}
		return list;
	}

	/**
	 * The account check covers all companies, so a mailbox address can be registered by only one
	 * company. Returns true when exactly one row was inserted.
	 */
	public static boolean saveEmailBox(int companyId,
			EmailBoxForm emailBoxForm) {
		log.debug(companyId + " Add emailbox");
		String sql = "select * from email_company where email_account=?";
		String param[] = { emailBoxForm.getMailAccount() };
		RecordSet rs = DBUtil.query(sql, param);
		if (rs.getSize() > 0) {
			Util.log.debug(emailBoxForm.getMailAccount() + " has been exist");
			return false;
		}

		sql = "insert into email_company(id,companyid,email_account,nickname,email_password,pop3server,smtpserver,signature)values(null,"
				+ companyId + ",?,?,?,?,?,?)";
		List params = new ArrayList();
		params.add(emailBoxForm.getMailAccount());
		params.add(emailBoxForm.getNickName());
		params.add(emailBoxForm.getMailPassword());
		params.add(emailBoxForm.getPop3Server());
		params.add(emailBoxForm.getSmtpServer());
		params.add(emailBoxForm.getSignature());
		int count = DBUtil.executeUpdate(sql, params);
		if (count == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Rewrites all mailbox fields by id within the company. Unlike saveEmailBox, it does not check
	 * whether the new address is used elsewhere.
	 */
	public static boolean updateEmailBox(int companyId, EmailBoxForm emailBox) {
		String sql = "update email_company set email_account=?,nickname=?,email_password=?,pop3server=?,smtpserver=?,signature=? where companyid="
				+ companyId + " and id=" + emailBox.getId();
		List param = new ArrayList();
		param.add(emailBox.getMailAccount());
		param.add(emailBox.getNickName());
		param.add(emailBox.getMailPassword());
		param.add(emailBox.getPop3Server());
		param.add(emailBox.getSmtpServer());
		param.add(emailBox.getSignature());
		int count = DBUtil.executeUpdate(sql, param);
		if (count == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The signature column is not selected here, so the listed forms carry no signature;
	 * getMailBox loads it for a single mailbox.
	 */
	public static List getEmailBoxList(int companyId) {
		List list = new ArrayList();
		String sql = "select id,email_account,nickname,email_password,pop3server,smtpserver from email_company where companyid="
				+ companyId;
		RecordSet rs = DBUtil.query(sql);
		for (int i = 0; i < rs.getSize(); i++) {
			EmailBoxForm emailBox = new EmailBoxForm();
			emailBox.setId(rs.getInt(i, 0));
			emailBox.setMailAccount(rs.get(i, 1));
			emailBox.setNickName(rs.get(i, 2));
			emailBox.setMailPassword(rs.get(i, 3));
			emailBox.setPop3Server(rs.get(i, 4));
			emailBox.setSmtpServer(rs.get(i, 5));
			list.add(emailBox);
		}
		return list;
	}

	/**
	 * Returns true only when exactly one mailbox of this company was deleted. Mails already stored
	 * for that address are not touched.
	 */
	public static boolean deleteEmailBox(int companyId, int id) {
		log.debug(companyId + " delete emailbox, id=" + id);
		String sql = "delete from email_company where companyid=" + companyId + " and id=" + id;
		int count = DBUtil.executeUpdate(sql);
		if (count == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null unless exactly one mailbox with this id belongs to the company.
	 */
	public static EmailBoxForm getMailBox(int companyId, int id) {
		EmailBoxForm emailBox = null;
		String sql = "select email_account,nickname,email_password,pop3server,smtpserver,signature,id from email_company where companyid="
				+ companyId + " and id=" + id;
		RecordSet rs = DBUtil.query(sql);
		if (rs.getSize() == 1) {
			emailBox = new EmailBoxForm();
			emailBox.setId(rs.getInt(0, 6));
			emailBox.setMailAccount(rs.get(0, 0));
			emailBox.setNickName(rs.get(0, 1));
			emailBox.setMailPassword(rs.get(0, 2));
			emailBox.setPop3Server(rs.get(0, 3));
			emailBox.setSmtpServer(rs.get(0, 4));
			emailBox.setSignature(rs.get(0, 5));
		}
		return emailBox;
	}

	/**
	 * Decides whether a user may open a URL by checking whether it contains any menu or submenu
	 * URL in allMenus. A failed Util.check() or a null URL denies access, and a root user is
	 * allowed everything. Status 1 is denied URLs matching flag 3 entries, and status 2 URLs
	 * matching flag 1 or 3 entries. A URL that matches no restricted entry is allowed, and so is
	 * any user whose status is neither 1 nor 2.
	 */
	public static boolean checkSecurity(User user, String url) {
		if (!Util.check()) {
			return false;
		}

		boolean result = true;

		if (url == null) {
			log.debug("invalid");
			result = false;
			return result;

		}

		// allMenus is loaded before the root check, so even a root user's first call fills the
		// shared menu tree.
		if (allMenus == null) {
			allMenus = CPBean.getAllMenu();
		}

		if (user.isRoot()) {
			return true;
		}

		if (user.getStatus() == 1) {// 一级管理员
			log.debug(new StringBuilder("admin status, top menu size=")
					.append(allMenus.size()));
			for (int i = 0; i < allMenus.size(); i++) {
				Menu menu = (Menu) allMenus.get(i);
				if (menu.getMenuUrl() == null
						|| menu.getMenuUrl().trim().length() == 0) {
					continue;
				}

				// The match is by containment, so menu URL 'report.do' also matches
				// '/ctx/cp/report.do?id=2' or any longer URL that contains it.
				if (url.indexOf(menu.getMenuUrl()) != -1) {
					if (menu.getFlag() == 3) {
						log.debug(new StringBuilder("invalid, ").append(url)
								.append(", flag=").append(menu.getFlag()));
						result = false;
						return result;
					}
				}

				List list = menu.getSubmenus();
				for (int j = 0; j < list.size(); j++) {
					SubMenu subMenu = (SubMenu) list.get(j);
					if (subMenu.getMenuUrl() == null
							|| subMenu.getMenuUrl().trim().length() == 0) {
						continue;
					}
					log.debug(new StringBuilder(String.valueOf(subMenu.getMenuUrl())).append(
							",").append(subMenu.getFlag()));
					if (url.indexOf(subMenu.getMenuUrl()) != -1
							&& subMenu.getFlag() == 3) {
						log.debug("invalid");
						// The break leaves only the submenu loop. The outer loop then goes on, but
						// since result is never set back to true, the method still returns false.
						result = false;
						break;
					}
				}
			}
			return result;
		} else if (user.getStatus() == 2) {// 二级权限
			for (int i = 0; i < allMenus.size(); i++) {
				Menu menu = (Menu) allMenus.get(i);
				if (menu.getMenuUrl() == null
						|| menu.getMenuUrl().trim().length() == 0) {
					continue;
				}

				if (url.indexOf(menu.getMenuUrl()) != -1) {
					// Status 2 is also denied flag 1 entries, the level that only status 1 users
					// may open.
					if (menu.getFlag() == 3 || menu.getFlag() == 1) {
						log.debug("invalid");
						result = false;
						return result;
					}
				}

				List list = menu.getSubmenus();
				for (int j = 0; j < list.size(); j++) {
					SubMenu subMenu = (SubMenu) list.get(j);
					if (subMenu.getMenuUrl() == null
							|| subMenu.getMenuUrl().trim().length() == 0) {
						continue;
					}

					if (url.indexOf(subMenu.getMenuUrl()) != -1
							&& (subMenu.getFlag() == 3 || subMenu.getFlag() == 1)) {
						log.debug("invalid");
						result = false;
						break;
					}
				}
			}

			return result;
		}
		return result;
	}

	/**
	 * Loads a company report definition by id alone, with no company filter. Returns null unless
	 * exactly one row matches.
	 */
	public static ReportForm getReportForm(int reportId,
			HttpServletRequest request) {
		ReportForm reportForm = null;
		User user = (User) request.getSession().getAttribute("user");
		String reportTable = "report";
		String sql = "select report_type,report_title,report_sql,build_class,select_time_num,description from "
				+ reportTable + " where id=" + reportId;
		log.debug(sql);
		RecordSet rs = DBUtil.query(sql);
		if (rs.getSize() == 1) {
			reportForm = new ReportForm();
			reportForm.setReportId(reportId);
			reportForm.setReportSql(rs.get(0, 2));
			reportForm.setReportTitle(rs.get(0, 1));
			reportForm.setReportType(rs.getInt(0, 0));
			reportForm.setBuildClass(rs.get(0, 3));
			reportForm.setSelectTimeNum(rs.getInt(0, 4));
			reportForm.setDescription(rs.get(0, 5));
		}

		return reportForm;
	}

	/**
	 * Same as getReportForm but reads master_report, which has no select_time_num column, so that
	 * field keeps the ReportForm default.
	 */
	public static ReportForm getMasterReportForm(int reportId) {
		ReportForm reportForm = null;
		String sql = "select report_type,report_title,report_sql,build_class,description from master_report where id="
				+ reportId;
		RecordSet rs = DBUtil.query(sql);
		if (rs.getSize() == 1) {
			reportForm = new ReportForm();
			reportForm.setReportId(reportId);
			reportForm.setReportSql(rs.get(0, 2));
			reportForm.setReportTitle(rs.get(0, 1));
			reportForm.setReportType(rs.getInt(0, 0));
			reportForm.setBuildClass(rs.get(0, 3));
			reportForm.setDescription(rs.get(0, 4));
		}
		return reportForm;
	}

	/**
	 * Produces one HTML report and returns its random id, or -1 on failure. It makes sure
	 * WEB-INF/jrxml-temp and report/<companyId>/report exist, and reloads title, SQL and type from
	 * report or master_report. It then fills a VelocityContext for the type and substitutes
	 * $startDate, $endDate and $companyId into the SQL. Last, it renders <randomId>.jrxml,
	 * compiles it to .jasper and runs it into <randomId>.html, passing the SQL as the queryString
	 * parameter. Callers locate the output through the returned id.
	 */
	public static int buildChart(int companyId, String basepath, ReportForm reportForm, boolean isMaster) {
		log.debug("Build chart, companyId=" + companyId + " reportId=" + reportForm.getReportId());
		int resultId = -1;

		int randomId = Math.abs(new Random().nextInt());
		String seriesName = null;

		// 生成新的jrxml
		String jrxmlpath = basepath + "/WEB-INF/jrxml-temp";
		File file = new File(jrxmlpath);
		if (!file.exists()) {
			file.mkdir();
		}

		file = new File(basepath + "/report/" + companyId + "/report/");
		if (!file.exists()) {
			file.mkdirs();
		}

		String sql = null;
		if (isMaster) {
			sql = "select report_title,report_sql,report_type from master_report where id=" + reportForm.getReportId();
		} else {
			sql = "select report_title,report_sql,report_type from report where id=" + reportForm.getReportId();
		}
		RecordSet rs = DBUtil.query(sql);
		if (rs.getSize() != 1) {
			log.warn("These is no report, id=" + reportForm.getReportId());
			return resultId;
		}
		String reportTitle = rs.get(0, 0);
		String reportSql = rs.get(0, 1);
		// The field names come from the stored SQL text through getSelectFields, so the column
		// aliases in the report SQL decide the chart fields.
		List fieldList = CPBean.getSelectFields(reportSql);
		
		//构建新的JRXML
		int reportType = rs.getInt(0, 2);
		String timeFormat = null;
		VelocityContext context = new VelocityContext();
		context.put("reportTitle", reportTitle);
		String vmpath = null;
		
		String startDate = reportForm.getStartDate();
		String endDate = reportForm.getEndDate();
			
			if (reportType == CPConstant.REPORT_TIME_SERIES) {
				int dateNum = 0;
				try {
					// Dates are 'yyyyMMdd' strings. The month is parsed from characters 4 and 5,
					// minus 1, because Calendar months start at 0. Both Calendars keep the current
					// time of day, which cancels out in the difference.
					Calendar start = Calendar.getInstance();
					start.set(Integer.parseInt(startDate.substring(0, 4)),
							Integer.parseInt(startDate.substring(4, 6)) - 1, Integer
									.parseInt(startDate.substring(6, 8)));
					Calendar end = Calendar.getInstance();
					end.set(Integer.parseInt(endDate.substring(0, 4)),
							Integer.parseInt(endDate.substring(4, 6)) - 1, Integer
									.parseInt(endDate.substring(6, 8)));

					long between = end.getTimeInMillis()
							- start.getTimeInMillis();
					if (between < 0) {
						log.error("endDate must >= startDate");
						return resultId;
					}
					// Whole days between the dates, truncated: a span of 86400000 ms is one day. A
					// start after the end returns -1 before this point.
					dateNum = (int) (between / 86400000L);
				} catch (Exception e) {
					log.error("Parse date error,startDate=" + startDate + " endDate=" + endDate);
					return resultId;
				}

				// The span picks the time step: 2 days or less is hourly, 3 to 59 days daily, and
				// 60 or more monthly. For example, a 30-day span gives timePeriod Day with the
				// yyyyMMdd format.
				if (dateNum > 2 && dateNum < 60) {// 每天
					context.put("timePeriod", "Day");
					timeFormat = "yyyyMMdd";
					seriesName = startDate + "-" + endDate + " Daily";
				} else if (dateNum <= 2) {// 每小时
					context.put("timePeriod", "Hour");
					timeFormat = "yyyyMMdd HH";
					seriesName = startDate + " - " + endDate + " Hourly";
				} else if (dateNum >= 60) {// 每月
					context.put("timePeriod", "Month");
					timeFormat = "yyyyMM";
					seriesName = startDate + "-" + endDate + " Monthly";
				}
				
				// More than one selected field tells the time-series template to draw several
				// series.
				if (fieldList.size() > 1) {
					context.put("hasSeries", "true");
				}


				context.put("timeFormat", timeFormat);
				context.put("seriesName", seriesName);
				
				vmpath = "com/minovel/livechat/cp/vm/timeSeries.vm";
			} else if (reportType == CPConstant.REPORT_BAR_CHART) {
				context.put("chartType", "barChart");
				context.put("fields", fieldList);
				// Bar and pie templates expect two columns, a String category and an Integer
				// value. The stacked variants below expect three: two Strings and an Integer.
				context.put("fieldNum", 2);
				List fieldTypes = new ArrayList();
				fieldTypes.add("java.lang.String");
				fieldTypes.add("java.lang.Integer");
				context.put("fieldTypes", fieldTypes);
				vmpath = "com/minovel/livechat/cp/vm/chart.vm";
			} else if (reportType == CPConstant.REPORT_BAR3D_CHART) {
				context.put("chartType", "bar3DChart");
				context.put("fields", fieldList);
				context.put("fieldNum", 2);
				List fieldTypes = new ArrayList();
				fieldTypes.add("java.lang.String");
				fieldTypes.add("java.lang.Integer");
				context.put("fieldTypes", fieldTypes);
				vmpath = "com/minovel/livechat/cp/vm/chart.vm";
			} else if (reportType == CPConstant.REPORT_STACKBAR_CHART) {
				context.put("chartType", "stackedBarChart");
				context.put("fields", fieldList);
				log.debug("fields size=" + fieldList.size());
				context.put("fieldNum", 3);
				List fieldTypes = new ArrayList();
				fieldTypes.add("java.lang.String");
				fieldTypes.add("java.lang.String");
				fieldTypes.add("java.lang.Integer");
				context.put("fieldTypes", fieldTypes);
				vmpath = "com/minovel/livechat/cp/vm/chart.vm";
			} else if (reportType == CPConstant.REPORT_STACK3DBAR_CHART) {
				context.put("chartType", "stackedBar3DChart");
				context.put("fields", fieldList);
				context.put("fieldNum", 3);
				List fieldTypes = new ArrayList();
				fieldTypes.add("java.lang.String");
				fieldTypes.add("java.lang.String");
				fieldTypes.add("java.lang.Integer");
				context.put("fieldTypes", fieldTypes);
				vmpath = "com/minovel/livechat/cp/vm/chart.vm";
			} else if (reportType == CPConstant.REPORT_PIE_CHART) {
				context.put("chartType", "pieChart");
				context.put("fields", fieldList);
				context.put("fieldNum", 2);
				List fieldTypes = new ArrayList();
				fieldTypes.add("java.lang.String");
				fieldTypes.add("java.lang.Integer");
				context.put("fieldTypes", fieldTypes);
				vmpath = "com/minovel/livechat/cp/vm/chart.vm";
			} else if (reportType == CPConstant.REPORT_PIE3D_CHART) {
				context.put("chartType", "pie3DChart");
				context.put("fields", fieldList);
				context.put("fieldNum", 2);
				List fieldTypes = new ArrayList();
				fieldTypes.add("java.lang.String");
				fieldTypes.add("java.lang.Integer");
				context.put("fieldTypes", fieldTypes);
				vmpath = "com/minovel/livechat/cp/vm/chart.vm";
			} else if (reportType == CPConstant.REPORT_LIST_CHART) {
				context.put("fields", fieldList);
				List fieldTypes = new ArrayList();
				context.put("fieldNames", fieldList);
				for (int i = 0; i < fieldList.size(); i++) {
					fieldTypes.add("java.lang.String");
				}
				context.put("fieldTypes", fieldTypes);
				List headWidths = new ArrayList();
				List fieldXs = new ArrayList();
				List fieldWidths = new ArrayList();
				for (int i = 0; i < fieldList.size(); i++) {
					// Each column gets REPORT_LIST_WIDTH / n with integer division, at x = i *
					// width / n. For example, a width of 600 with 4 fields gives widths of 150 at
					// x 0, 150, 300 and 450.
					headWidths.add(CPConstant.REPORT_LIST_WIDTH / fieldList.size());
					fieldXs.add(i * CPConstant.REPORT_LIST_WIDTH / fieldList.size());
					fieldWidths.add(CPConstant.REPORT_LIST_WIDTH / fieldList.size());
				}
				context.put("fieldXs", fieldXs);
				context.put("fieldWidths", fieldWidths);
				context.put("headWidths", headWidths);
				vmpath = "com/minovel/livechat/cp/vm/list.vm";
			}
			
			// Only placeholders that appear in the SQL are validated, and isReportDate requires a
			// strict yyyyMMdd value. A report that uses $startDate with a bad start date returns
			// -1 before any file is written.
			if ((reportSql.indexOf("$startDate") != -1 && !isReportDate(startDate))
					|| (reportSql.indexOf("$endDate") != -1 && !isReportDate(endDate))) {
				log.error("Invalid date format,startDate=" + startDate + " endDate=" + endDate);
				return resultId;
			}
			reportSql = reportSql.replaceAll("\\$startDate", startDate);
			reportSql = reportSql.replaceAll("\\$endDate", endDate);
			// The company id is substituted last, so reports are limited to the calling company
			// only where their SQL uses $companyId.
			reportSql = reportSql.replaceAll("\\$companyId", String.valueOf(companyId));
			log.debug(reportSql);

		log.debug("vmpath=" + vmpath);

		// The JRXML path uses the same random id as the .jasper and .html files below, which ties
		// the three files together.
		VelocityUtil.buildFileByTemplate(vmpath, context, jrxmlpath + "/" + randomId + ".jrxml");

		// 编译jrxml
		Connection con = null;
		try {
			JasperCompileManager.compileReportToFile(jrxmlpath + "/" + randomId + ".jrxml", jrxmlpath + "/" + randomId + ".jasper");

			// 生成图表
			Map map = new TreeMap();
			map.put("queryString", reportSql);
			// A fresh connection is taken for the report run and closed in the finally block,
			// whether the run succeeds or fails.
			con = DBUtil.getConnection();
			JasperRunManager.runReportToHtmlFile(jrxmlpath + "/" + randomId + ".jasper",
					basepath + "/report/" + companyId + "/report/" + randomId + ".html", map,
					con);
			resultId = randomId;

			log.debug("Build chart success, resultId=" + resultId);
		} catch (Exception e) {
			log.error("build chart error", e);
		} finally {
			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				log.error("", e);
			}
		}

		return resultId;
	}
	
	/**
	 * For each active question, counts results from sessions whose comming_time falls between the
	 * two dates by day. Result 1 feeds yesPercent and result 0 feeds noPercent; the rest is the
	 * remainder. For example, 10 results with 6 ones and 3 zeros give 60.00%, 30.00% and 10.00%.
	 * With no results, both shares are 0 and the remainder shows 100.00%.
	 */
	public static List buildPostSurveyChart(int companyId, ReportForm reportForm) {
		log.debug("Build post survey chart, companyId=" + companyId + " reportId=" + reportForm.getReportId());
		String startDate = reportForm.getStartDate();
		String endDate = reportForm.getEndDate();
		List list = CPBean.getFeedbackList(companyId, 2);
		String dateParam[] = { startDate, endDate };
		for (int i = 0; i < list.size(); i++) {
			FeedbackForm form = (FeedbackForm)list.get(i);
			String sql = "select count(*) from feedback_result a,operator_work b where b.companyid=" + companyId
				+ " and to_days(b.comming_time) between to_days(?) "
				+ "and to_days(?) and b.id=a.session_id and question_id=" + form.getId();
			RecordSet rs = DBUtil.query(sql, dateParam);
			int allNum = rs.getInt(0, 0);
			sql = "select count(*) from feedback_result a,operator_work b where b.companyid=" + companyId
				+ " and to_days(b.comming_time) between to_days(?) "
				+ "and to_days(?) and b.id=a.session_id and question_id=" + form.getId() + " and a.result=" + 1;
			rs = DBUtil.query(sql, dateParam);
			int yesNum = rs.getInt(0, 0);
			double yesPercent = allNum == 0 ? 0 : yesNum * 1.0 / allNum;
			
			sql = "select count(*) from feedback_result a,operator_work b where b.companyid=" + companyId
				+ " and to_days(b.comming_time) between to_days(?) "
				+ "and to_days(?) and b.id=a.session_id and question_id=" + form.getId() + " and a.result=" + 0;
			rs = DBUtil.query(sql, dateParam);
			int noNum = rs.getInt(0, 0);
			
			log.debug("all=" + allNum + " yes=" + yesNum + " no=" + noNum);
			double noPercent = allNum == 0 ? 0 : noNum * 1.0 / allNum;
			double naPercent = 1 - yesPercent - noPercent;
			DecimalFormat df = new DecimalFormat("0.00%");
			
			form.setYesPercent(df.format(yesPercent));
			form.setNoPercent(df.format(noPercent));
			form.setNaPercent(df.format(naPercent));
		}
		return list;
	}
	
	/**
	 * Counts distinct sessions in the date range that have at least one feedback result,
	 * regardless of question.
	 */
	public static int getPostSurveyTimes(int companyId, String startDate, String endDate) {
		String sql = "select count(distinct session_id) from feedback_result a,operator_work b where a.session_id=b.id and b.companyid="
			+ companyId + " and to_days(b.comming_time) between to_days(?) and to_days(?)";
		String param[] = { startDate, endDate };
		RecordSet rs = DBUtil.query(sql, param);
		return rs.getInt(0, 0);
	}

	/**
	 * Requires a non-null value in strict yyyyMMdd form, so '2024011' or '20241301' is rejected.
	 */
	private static boolean isReportDate(String date) {
		return date != null && GenericValidator.isDate(date, "yyyyMMdd", true);
	}

	// 从select语句中取出字段名
	private static List getSelectFields(String sql) {
		List fields = new ArrayList();
		int selectIndex = sql.indexOf("select ");
		int fromIndex = sql.indexOf(" from");
		if (selectIndex == -1 || fromIndex == -1) {
			log.debug("Sql statement error," + sql);
			return fields;
		}

		// Takes the text between the first 'select ' and the first ' from', skipping the six
		// letters of 'select' and trimming. For example, 'select name n,count(*) total from t'
		// yields [n, total]. A piece that follows ', ' starts with a space at index 0, so it is
		// kept whole after trimming. Upper-case SELECT or FROM is not found and gives an empty
		// list.
		String selectPart = sql.substring(selectIndex + 6, fromIndex).trim();
		if (selectPart.length() == 0) {// select from Table
			return fields;
		}
		String fieldsArray[] = selectPart.split(",");
		for (int i = 0; i < fieldsArray.length; i++) {
			String field = fieldsArray[i];
			int index = fieldsArray[i].indexOf(" ");
			if (index != -1) {// 如果有空格，则取空格后面的部分
				field = field.substring(index).trim();
			}
			fields.add(field);
		}
		return fields;
	}

	/**
	 * Picks one search mode in priority order: session id, guest name prefix, email prefix, and
	 * finally a date range with optional agent and category. Only the date-range query is saved in
	 * the session under search_transcript_sql. The result holds one page of ReportBeans with the
	 * total match count inserted at index 0, so callers read element 0 as an Integer and the rest
	 * as beans.
	 */
	public static List getTranscriptList(HttpServletRequest request, int companyId, SearchTranscriptForm form,
			PageInfo pageInfo) {
		List transcriptList = new ArrayList();
		String sql = null;
		if (form.getSessionId() != 0) {
			sql = "select a.comming_time,a.id,a.guest_account,a.guest_name,a.guest_email,a.category_name,a.guest_issue,a.start_time,timediff(a.end_time,a.start_time),a.guest_url from "
				+ "operator_work a " + " where a.companyid=" + companyId + " and a.id=" + form.getSessionId()
				+ " order by id";
		} else if (form.getUsername() != null && form.getUsername().length() > 0) {
			sql = "select a.comming_time,a.id,a.guest_account,a.guest_name,a.guest_email,a.category_name,a.guest_issue,a.start_time,timediff(a.end_time,a.start_time),a.guest_url from "
				+ "operator_work a " + " where a.companyid=" + companyId + " and a.guest_name like '"
				+ StringUtil.encodeSql(form.getUsername()) + "%' order by id";
		} else if (form.getEmail() != null  && form.getEmail().length() > 0) {
			sql = "select a.comming_time,a.id,a.guest_account,a.guest_name,a.guest_email,a.category_name,a.guest_issue,a.start_time,timediff(a.end_time,a.start_time),a.guest_url from "
				+ "operator_work a " + " where a.companyid=" + companyId + " and a.guest_email like '"
				+ StringUtil.encodeSql(form.getEmail()) + "%' order by id";
		} else {
			// With bad dates the method returns an empty list, without the count element that
			// other results carry at index 0.
			if (!isReportDate(form.getStartDate()) || !isReportDate(form.getEndDate())) {
				log.debug("Error date format");
				return transcriptList;
			}
			String startDate = form.getStartDate();
			String endDate = form.getEndDate();
			// The dates go into to_days() as bare numbers. The strict yyyyMMdd check above limits
			// them to eight digits.
			sql = "select a.comming_time,a.id,a.guest_account,a.guest_name,a.guest_email,a.category_name,a.guest_issue,a.start_time,timediff(a.end_time,a.start_time),a.guest_url "
				+ "from operator_work a " + " where a.companyid=" + companyId + " and start_time is not null"
				+ " and to_days(comming_time) between to_days(" + startDate + ") and to_days(" + endDate + ")";
			if (form.getAgent() != null && form.getAgent().length() > 0) {
				sql = "select a.comming_time,a.id,a.guest_account,a.guest_name,a.guest_email,a.category_name,a.guest_issue,a.start_time,timediff(a.end_time,a.start_time),a.guest_url "
					+ "from operator_work a ,operator_work_agent e" + " where a.companyid=" + companyId
					+ " and start_time is not null" + " and to_days(comming_time) between to_days(" + startDate
					+ ") and to_days(" + endDate + ")";
				// The agent filter joins operator_work_agent and keeps sessions where that account
				// took part.
				sql = sql + " and a.id=e.id and e.account='" + StringUtil.encodeSql(form.getAgent()) + "'";
			}
			if (form.getIssueCategoryId() != 0) {
				sql = sql + " and a.issue_id='" + form.getIssueCategoryId() + "'";
			}
			sql = sql + " order by a.id";
			
			//将sql保存到session
			request.getSession().setAttribute("search_transcript_sql", sql);
		}
		sql = sql + " limit " + (pageInfo.getPageno() - 1) * pageInfo.getObjectsPerPage() + ","
			+ pageInfo.getObjectsPerPage();
		log.debug(sql);
		RecordSet rs = DBUtil.query(sql);
		for (int i = 0; i < rs.getSize(); i++) {
			ReportBean bean = new ReportBean();
			bean.setDate(rs.get(i, 0));
			bean.setSessionId(rs.get(i, 1));
			
			// Collects the names of all agents on the session and joins them with ', ', for
			// example 'Ann, Bob'. A session without agents gets an empty string.
			String accountSql = "select a.name from operator a,operator_work_agent b where a.account=b.account and b.id="
				+ rs.get(i, 1);
			RecordSet accountRs = DBUtil.query(accountSql);
			String agentName = "";
			for (int j = 0; j < accountRs.getSize(); j++) {
				agentName += accountRs.get(j, 0);
				if (j < accountRs.getSize() - 1) {
					agentName += ", ";
				}
			}
			bean.setAgent(agentName);
			bean.setAccount(rs.get(i, 2));
			bean.setUsername(rs.get(i, 3));
			bean.setEmail(rs.get(i, 4));
			String issueCategory = rs.get(i, 5);
			if (issueCategory.length() == 0) {
				// An empty category name falls back to the fixed label in the code.
				issueCategory = "其它";
			}
			bean.setCategory(issueCategory);
			bean.setNote(rs.get(i, 6));
			// start_time text in 'yyyy-MM-dd HH:mm:ss' form has HH:mm at characters 11 to 15.
			// Shorter values give an empty time.
			if (rs.get(i, 7).length() >= 16) {
				bean.setTime(rs.get(i, 7).substring(11, 16));
			} else {
				bean.setTime("");
			}
			bean.setDuration(rs.get(i, 8));
			bean.setUrl(rs.get(i, 9));
			
			transcriptList.add(bean);
		}

		// The count query is cut from the page query, from its first 'from' up to 'order by',
		// dropping the limit. For example, 'select ... from operator_work a where ... order by
		// a.id limit 0,20' becomes 'select count(*) from operator_work a where ...'. The select
		// lists above must not contain 'from' before the table list.
		int fromIndex = sql.indexOf("from");
		int orderbyIndex = sql.indexOf("order by");
		sql = sql.substring(0, orderbyIndex);
		sql = "select count(*) " + sql.substring(fromIndex);
		log.debug("all size sql=" + sql);
		rs = DBUtil.query(sql);
		int size = rs.getInt(0, 0);
		transcriptList.add(0, Integer.valueOf(size));
		return transcriptList;
	}
	
	public static NotificationForm getNotification(int companyId, int id) {
		NotificationForm notificationForm = null;
		String sql = "select im_account,account from t_im_notification where id=" + id + " and companyid=" + companyId;
		RecordSet rs = DBUtil.query(sql);
		if (rs.getSize() == 1) {
			notificationForm = new NotificationForm();
			notificationForm.setCompanyid(companyId);
			notificationForm.setId(id);
			notificationForm.setIm_account(rs.get(0, 0));
			notificationForm.setAccount(rs.get(0, 1));
		}
		return notificationForm;
	}

	/**
	 * im_account is read before the delete because Util.deleteIMAccount needs it once the row is
	 * gone.
	 */
	public static void deleteNotification(int companyId, int id) {
		log.debug("delete notification id=" + id + " companyid=" + companyId);
		String sql = "select im_account from t_im_notification where id=" + id + " and companyid=" + companyId;
		RecordSet rs = DBUtil.query(sql);
		String imAccount = rs.get(0, 0);
		
		sql = "delete from t_im_notification where id=" + id + " and companyid=" + companyId;
		DBUtil.executeUpdate(sql);
		
		Util.deleteIMAccount(companyId, imAccount);
	}
	
	//初始化IM帐号
	public static Set getIMAccounts(int companyId) {
		log.debug("init companyid=" + companyId + "'s imaccounts.");
		// A TreeSet orders and deduplicates by IMAccount's compareTo. Two accounts that compare
		// equal keep only the first added.
		Set set = new TreeSet();
		String sql = "select id,account,im_account from t_im_notification where companyid=" + companyId
			+ " order by account";
		RecordSet rs = DBUtil.query(sql);
		for (int i = 0; i < rs.getSize(); i++) {
			IMAccount imAccount = new IMAccount(rs.getInt(i, 0), companyId, rs.get(i, 1), rs.get(i, 2));
			set.add(imAccount);
		}
		log.debug(companyId + " has " + set.size() + " imaccounts.");
		return set;
	}

	public static boolean addNotification(int companyId, NotificationForm form) {
		log.debug("add notification, companyId=" + companyId);
		String param[] = new String[2];
		param[0] = form.getIm_account();
		param[1] = form.getAccount();
		// The check covers all companies. An im_account or account already registered anywhere
		// makes this return false without inserting.
		String sql = "select im_account from t_im_notification where im_account=? or account=?";
		RecordSet rs = DBUtil.query(sql, param);
		if (rs.getSize() > 0) {
			log.debug(form.getIm_account() + " or " + form.getAccount() + " has existed");
			return false;
		}
		sql = "insert into t_im_notification(companyid,im_account,account)values(" + companyId + ",?,?)";
		int id = DBUtil.executeUpdateBackId(sql, param);
		log.debug("new notification id=" + id);
		// The cache entry gets the id from executeUpdateBackId, and true is returned without
		// checking that id.
		Util.addIMAccount(id, companyId, form.getAccount(), form.getIm_account());
		return true;
	}

	/**
	 * Only im_account changes in the row. The cache is updated by the form's account, which must
	 * match the stored one.
	 */
	public static void updateNotification(int companyId, NotificationForm form) {
		log.debug("update notification, comanyid=" + companyId);
		String sql = "update t_im_notification set im_account=? where id=" + form.getId() + " and companyid="
			+ companyId;
		String param[] = new String[1];
		param[0] = form.getIm_account();
		DBUtil.executeUpdate(sql, param);
		Util.updateIMAccount(companyId, form.getAccount(), form.getIm_account());
	}

	public static void deleteBanIp(int companyId, int id) {
		log.debug(companyId + " delete banIp, id=" + id);
		String sql = "delete from t_banlist where companyid=" + companyId + " and id=" + id;
		DBUtil.executeUpdate(sql);
	}

	public static List getBanIpList(int companyId) {
		List banIpList = new ArrayList();
		String sql = "select id,ip from t_banlist where companyId=" + companyId + " order by ip";
		RecordSet rs = DBUtil.query(sql);
		for (int i = 0; i < rs.getSize(); i++) {
			BanIpForm form = new BanIpForm();
			form.setId(rs.getInt(i, 0));
			form.setIp(rs.get(i, 1));
			
			banIpList.add(form);
		}
		return banIpList;
	}

	/**
	 * The duplicate check is per company, so two companies may ban the same IP. Returns true when
	 * exactly one row was inserted.
	 */
	public static boolean addBanIp(int companyId, String ip) {
		String sql = "select count(*) from t_banlist where companyId=" + companyId + " and ip=?";
		String param[] = new String[1];
		param[0] = ip;
		RecordSet rs = DBUtil.query(sql, param);
		if (rs.getInt(0, 0) > 0) {
			return false;
		} else {
			sql = "insert into t_banlist(id,companyid,ip)values(null," + companyId + ",?)";
			int count = DBUtil.executeUpdate(sql, param);
			if (count == 1) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * A null form returns true without saving. Null title, content and sender become empty text
	 * before the insert, but email is bound as it is. New messages get flag 'N';
	 * removeContactSupport later moves them to 'O'.
	 */
	public static boolean saveContactSupport(int companyId, ContactSupportForm form) {
		boolean result = true;
		log.debug("save " + companyId + "'s contact info");
		if (form == null) {
			return result;
		}
		if (form.getTitle() == null) {
			form.setTitle("");
		}
		if (form.getContent() == null) {
			form.setContent("");
		}
		if (form.getSender() == null) {
			form.setSender("");
		}
		
		String sql = "insert into t_support_contact(companyid,title,send_time,sender,content,flag,return_email)values("
			+ companyId + ",?,now(),?,?,'N',?)";
		String param[] = new String[4];
		param[0] = form.getTitle();
		param[1] = form.getSender();
		param[2] = form.getContent();
		param[3] = form.getEmail();
		
		int count = DBUtil.executeUpdate(sql, param);
		result = count == 1;
		return result;
	}

	public static List getContactList(PageInfo pageInfo, String type) {
		List list = new ArrayList();
		String sql = null;
		// 'history' lists messages with flag 'O', including who removed them and when; any other
		// type lists new 'N' messages. Both are newest first, using the same limit clause as
		// getPageInfoSql.
		if ("history".equals(type)) {
			sql = "select a.companyid,b.company_name,title,sender,send_time,a.id,return_email,a.remove_account,a.remove_time" +
					" from t_support_contact a,company b where a.companyid=b.companyid and flag='O' order by send_time desc";
		} else {
			sql = "select a.companyid,b.company_name,title,sender,send_time,a.id,return_email from t_support_contact a,company b where a.companyid=b.companyid and flag='N' order by send_time desc";
		}
		sql = sql + getPageInfoSql(pageInfo);
		RecordSet rs = DBUtil.query(sql);
		for (int i = 0; i < rs.getSize(); i++) {
			ContactSupportForm form = new ContactSupportForm();
			form.setCompanyId(rs.getInt(i, 0));
			form.setCompanyName(rs.get(i, 1));
			form.setTitle(rs.get(i, 2));
			form.setSender(rs.get(i, 3));
			form.setSendTime(rs.get(i, 4));
			form.setId(rs.getInt(i, 5));
			form.setEmail(rs.get(i, 6));
			
			if ("history".equals(type)) {
				form.setRemoveAccount(rs.get(i, 7));
				form.setRemoveTime(rs.get(i, 8));
			}
			
			list.add(form);
		}
		return list;
	}
	
	/**
	 * Counts by flag only, using the same 'history' switch as getContactList.
	 */
	public static int getContactListSize(String type) {
		String sql = "select count(*) from t_support_contact";
		if ("history".equals(type)) {
			sql = sql + " where flag='O'";
		} else {
			sql = sql + " where flag='N'";
		}
		RecordSet rs = DBUtil.query(sql);
		return rs.getInt(0, 0);
	}
	
	/**
	 * Moves a message to flag 'O', which takes it from the new list to the history list.
	 */
	public static void removeContactSupport(int id) {
		String sql = "update t_support_contact set flag='O' where id=" + id;
		DBUtil.executeUpdate(sql);
	}

	/**
	 * Returns null unless the message exists and its company row is present for the join.
	 */
	public static ContactSupportForm getContactSupportForm(int id) {
		ContactSupportForm form = null;
		String sql = "select a.companyid,b.company_name,title,sender,send_time,a.id,content,a.flag,a.remove_account,a.remove_time "
			+ "from t_support_contact a,company b where a.id=" + id + " and a.companyid=b.companyid";
		RecordSet rs = DBUtil.query(sql);
		if (rs.getSize() == 1) {
			form = new ContactSupportForm();
			form.setCompanyId(rs.getInt(0, 0));
			form.setCompanyName(rs.get(0, 1));
			form.setTitle(rs.get(0, 2));
			form.setSender(rs.get(0, 3));
			form.setSendTime(rs.get(0, 4));
			form.setId(rs.getInt(0, 5));
			form.setContent(rs.get(0, 6));
			form.setFlag(rs.get(0, 7));
			form.setRemoveAccount(rs.get(0, 8));
			form.setRemoveTime(rs.get(0, 9));
		}
		return form;
	}

	/**
	 * Falls back to page 1 when the 'page' parameter is missing or not an integer, so 'abc' gives
	 * 1 and '3' gives 3.
	 */
	public static int getWantPageno(HttpServletRequest request) {
		String page = HTMLUtil.getParameter(request, "page");
		int pageno = 1;
		if (GenericValidator.isInt(page)) {
			pageno = Integer.parseInt(page);
		}
		return pageno;
	}
	
	/**
	 * Lists sessions that arrived on the given day and have no end_time. Each row becomes a
	 * com.minovel.livechat.User with the arrival time, category and issue names set on it.
	 */
	public static List buildDailyDroppedChat(int companyId, ReportForm reportForm) {
		List userList = new ArrayList();
		String sql = "select guest_name,guest_account,guest_phone,guest_email,guest_url,guest_issue,comming_time,guest_ip,category_name,issue_name"
			+ " from operator_work where companyid=" + companyId
			+ " and to_days(comming_time)=to_days(?) and end_time is null";
		String param[] = { reportForm.getStartDate() };
		RecordSet rs = DBUtil.query(sql, param);
		for (int i = 0; i < rs.getSize(); i++) {
			com.minovel.livechat.User user = new com.minovel.livechat.User(rs.get(i, 0), rs.get(i, 2), rs.get(i, 3), rs.get(i, 5), rs.get(i, 4), rs.get(i, 7), "", null);
			user.setCommingTime(rs.get(i, 6));
			user.setCategoryname(rs.get(i, 8));
			user.setIssuename(rs.get(i, 9));
			userList.add(user);
		}
		return userList;
	}
	
	/**
	 * Builds a breadcrumb from the menu and submenu ids on the session user. A top menu with
	 * submenus is a link to topMenu.do; one without is plain text. For example, separator ' > '
	 * with menu 'Reports' and submenu 'Daily' gives ' > <a href=...>Reports</a> > Daily'. Returns
	 * an empty string without a user or a matching menu id.
	 */
	public static String getMenuLevelString(HttpServletRequest request, String separator) {
		String result = "";
		User user = (User)request.getSession().getAttribute("user");
		if (user == null) {
			return result;
		}
		List menus = user.getMenus();
		for (int i = 0; i < menus.size(); i++) {
			Menu menu = (Menu)menus.get(i);
			if (menu.getId() == user.getMenuId()) {
				List submenus = menu.getSubmenus();
				if (submenus.size() > 0) {
					result = separator + "<a href='" + request.getContextPath() + "/cp/topMenu.do?topid=" + menu.getId()
						+ "'>" + menu.getMenuName() + "</a>";
				} else {
					result = separator + menu.getMenuName();
				}
				
				for (int j = 0; j < submenus.size(); j++) {
					SubMenu submenu = (SubMenu)submenus.get(j);
					if (submenu.getId() == user.getSubMenuId()) {
						result = result + separator + submenu.getMenuName();
						return result;
					}
				}
				return result;
			}
		}
		return result;
	}
	
	/**
	 * Same offset rule as getMailList: page 1 with 20 per page gives ' limit 0,20', and page 2
	 * gives ' limit 20,20'.
	 */
	private static String getPageInfoSql(PageInfo pageInfo) {
		return " limit " + (pageInfo.getPageno() - 1) * pageInfo.getObjectsPerPage() + ","
			+ pageInfo.getObjectsPerPage();
	}
	
	/**
	 * New groups are stored with isdefault 'N'; setDefaultIssueCategoryGroup is the way to change
	 * that.
	 */
	public static int addIssueCategoryGroup(int companyId, String groupname) {
		String sql = "insert into issue_category_group(id,companyid,groupname,isdefault)values(null," + companyId + ",?,'N')";
		String param[] = new String[1];
		param[0] = groupname;
		
		int id = DBUtil.executeUpdateBackId(sql, param);
		if (id > 0) {
			CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
			if (companyInfo != null) {
				IssueCategoryGroup issueCategoryGroup = new IssueCategoryGroup();
				issueCategoryGroup.setGroupname(groupname);
				issueCategoryGroup.setIsDefault("N");
				issueCategoryGroup.setId(id);
				
				companyInfo.addIssueCategoryGroup(issueCategoryGroup);
			}
		}
		return id;
	}

	/**
	 * Only the database row is renamed; the cached group keeps its old name.
	 */
	public static void editIssueCategoryGroup(int companyId, int groupId, String groupname) {
		String sql = "update issue_category_group set groupname=? where companyid=" + companyId + " and id=" + groupId;
		String param[] = new String[1];
		param[0] = groupname;
		DBUtil.executeUpdate(sql, param);
	}

	/**
	 * Categories go first, each through deleteIssueCategory so its details are also removed, then
	 * the group row, then the cached group. Each step runs as a separate statement.
	 */
	public static void deleteIssueCategoryGroup(int companyId, int groupId) {
		log.debug("delete issue category group, id=" + groupId);
		//将类别组下的所有类别都删除
		String sql = "select id from issue_category where companyid=" + companyId + " and groupid=" + groupId;
		RecordSet rs = DBUtil.query(sql);
		for (int i = 0; i < rs.getSize(); i++) {
			int issueId = rs.getInt(i, 0);
			CPBean.deleteIssueCategory(companyId, issueId);
		}

		//删除类别组
		sql = "delete from issue_category_group where companyid=" + companyId + " and id=" + groupId;
		DBUtil.executeUpdate(sql);
		
		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
		if (companyInfo != null) {
			companyInfo.deleteIssueCategoryGroup(groupId);
		}
	}

	/**
	 * Clears the default on all of the company's groups and then sets it on one, so at most one
	 * group is 'Y' afterwards. An id that matches no group leaves the company without a default in
	 * the database.
	 */
	public static void setDefaultIssueCategoryGroup(int companyId, int groupId) {
		String sql = "update issue_category_group set isdefault='N' where companyid=" + companyId;
		DBUtil.executeUpdate(sql);
		
		sql = "update issue_category_group set isdefault='Y' where companyid=" + companyId + " and id=" + groupId;
		DBUtil.executeUpdate(sql);
		
		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
		if (companyInfo != null) {
			companyInfo.setDefaultIssueCategoryGroups(groupId);
		}
	}

	/**
	 * The cached category gets the new address only when exactly one row changed and the category
	 * is cached.
	 */
	public static void updateSupportEmail(int companyId, int issueCategoryId, String supportEmail) {
		String sql = "update issue_category set support_email=? where companyid=" + companyId + " and id="
			+ issueCategoryId;
		String[] param = { supportEmail };
		int count = DBUtil.executeUpdate(sql, param);
		if (count == 1) {
			CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
			IssueCategory category = companyInfo == null ? null : companyInfo.getIssueCategory(issueCategoryId);
			if (category != null) {
				category.setSupportEmail(supportEmail);
			}
		}
	}

	/**
	 * The cache is updated before the database, and the update count is not checked, so the cache
	 * holds the new account even if no row changed.
	 */
	public static void updateGmailAccount(int companyId, GmailAccount gmailAccount) {
		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
		if (companyInfo != null) {
			companyInfo.setGmailAccount(gmailAccount);
		}
		String sql = "update company set gmail_account=?,gmail_name=?,gmail_password=? where companyid=" + companyId;
		String param[] = new String[3];
		param[0] = gmailAccount.getAccount();
		param[1] = gmailAccount.getName();
		param[2] = gmailAccount.getPassword();
		DBUtil.executeUpdate(sql, param);
	}

	/**
	 * Reads the company from the session user, so a session without a user fails here. Counts
	 * messages still marked handled='N'.
	 */
	public static int getNewOffworkMessageSize(HttpServletRequest request) {
		User user = (User)request.getSession().getAttribute("user");
		int companyId = user.getCompanyId();
		String sql = "select count(*) from t_offwork_message where companyid=" + companyId + " and handled='N'";
		RecordSet rs = DBUtil.query(sql);
		int size = rs.getInt(0, 0);
		return size;
	}

	/**
	 * Sets the full count on pageInfo before fetching the page, newest id first, so the pager has
	 * its total together with the rows.
	 */
	public static List<Map> getOffworkMessageList(int companyId, PageInfo pageInfo) {
		String sql = "select count(*) from t_offwork_message where companyid=" + companyId;
		RecordSet rs = DBUtil.query(sql);
		int size = rs.getInt(0, 0);
		pageInfo.setFullSize(size);
		
		sql = "select id,name,send_time,message,handled,handled_by,handled_time,domain,category from t_offwork_message where companyid=" + companyId + " order by id desc";
		sql = sql + getPageInfoSql(pageInfo);
		List<Map> infos = DBUtil.query2Map(sql);
		return infos;
	}

	/**
	 * Returns null unless exactly one message with this id belongs to the company.
	 */
	public static Map getOffworkMessage(int companyId, int id) {
		String sql = "select id,name,send_time,message,handled,handled_by,handled_time from t_offwork_message where companyid="
			+ companyId + " and id=" + id;
		List<Map> infos = DBUtil.query2Map(sql);
		if (infos != null && infos.size() == 1) {
			return infos.get(0);
		}
		return null;
	}
	
	/**
	 * Marks the message handled by the account at the current time. It does not check the previous
	 * state, so a second handler overwrites the first one's name and time.
	 */
	public static boolean handleOffworkMessage(String account, int companyId, int id) {
		String sql = "update t_offwork_message set handled='Y',handled_time=now(),handled_by=?" + " where companyid="
			+ companyId + " and id=" + id;
		String[] param = { account };
		int count = DBUtil.executeUpdate(sql, param);
		if (count == 1) {
			return true;
		}
		return false;
	}

	public static String getCompanyname(int companyId) {
		CompanyInfo companyInfo = Util.getCompanyInfo();
		return companyInfo.getCompanyName();
	}
	
	public static String getHost(String url) {
		String host = "";
		if (url.startsWith("http://")) {
			url = url.substring("http://".length());
		}
		if (url.startsWith("https://")) {
			url = url.substring("https://".length());
		}
		int index = url.indexOf("/");
		if (index != -1) {
			host = url.substring(0, index);
		} else {
			host = url;
		}
		
		return host;
	}
	
}

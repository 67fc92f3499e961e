/*
 * Loads every non-cancelled company's live-chat settings from the database into per-company
 * CompanyInfo objects registered through Util, then starts Quartz jobs and a GTalk client. One
 * shared instance does all the work; initPlatform runs the bulk company load first, then the
 * scheduler, then GTalk, and GTalk reads a company that only the first step registers. For each
 * company the loader merges its own parameters with the defaults stored under companyid 0,
 * inserting any missing defaults back into the table. It then builds the issue category, issue
 * detail, shortcut, IM account and notice data. initCompany(int) repeats that per-company load for
 * one id and returns the result.
 */
package com.minovel.livechat.platform;

import com.minovel.common.CommonUtil;
import com.minovel.common.DBUtil;
import com.minovel.common.RecordSet;
import com.minovel.gtalk.GTalkClient;
import com.minovel.livechat.Util;
import com.minovel.livechat.alivesite.AlivesiteConstants;
import com.minovel.livechat.bean.IssueCategory;
import com.minovel.livechat.bean.IssueCategoryGroup;
import com.minovel.livechat.bean.IssueDetail;
import com.minovel.livechat.bean.Shortcut;
import com.minovel.livechat.bean.ShortcutGroup;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.company.GmailAccount;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.hibernate.HibernateDaoFactory;
import com.minovel.livechat.platform.job.HourJob;
import com.minovel.livechat.platform.job.ScanJob;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Holds the single PlatFormInfo, created eagerly in the static initializer, so the image path
 * below is read from Util.getRealPath() when this class is first loaded.
 */
public class PlatFormInfo {
    private static Logger log = Logger.getLogger(PlatFormInfo.class);
    /**
     * Folder holding the per-company online-status images; the bulk loader deletes the old ones
     * here and writes a fresh livechat_<companyId>.jpg for each company.
     */
    private String filepath = Util.getRealPath() + "/images/alive";//存储图片路径
    /**
     * Formats only month and day, so 7 March becomes "0307"; this is the value stored as each
     * company's last switch-off time.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MMdd");

    private PlatFormInfo() {
    }

    private static PlatFormInfo instance = new PlatFormInfo();

    /**
     * Returns the eagerly built instance, so every caller shares the same lists and formatter.
     */
    public static PlatFormInfo instance() {
        return instance;
    }

    /**
     * Returned by reference from the getters below, so changes a caller makes to these lists are
     * visible to every other caller.
     */
    private List features = new ArrayList();
    private List plans = new ArrayList();

    public List getPlans() {
        return plans;
    }

    public List getFeatures() {
        return features;
    }

    /**
     * The servletContext argument is not read. The order matters because initGtalk looks up a
     * company that initCompany must already have registered.
     */
    public void initPlatform(ServletContext servletContext) {

        // Builds the company cache before the jobs start and before GTalk reads its account from
        // it.
        initCompany();
        initSchedulerFactory();
        initGtalk();
    }

    private void initCompany() {
        // Removes every file whose name starts with "livechat" from the image folder, so images
        // left from an earlier run do not survive a restart.
        File file = new File(filepath);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().startsWith("livechat")) {
                    files[i].delete();
                }
            }
        }
        log.debug("Delete company images success.");

        log.debug("init company info");

        // Captured once, so every company loaded in this pass gets the same switch-off day.
        Calendar calendar = Calendar.getInstance();
        //从默认param参数获取所有公司通用参数【参数名称与parameter值】
        String sql = "select param_name,param_value from param where companyid=0";
        // Rows with companyid 0 hold the default parameter names and values that each real company
        // is checked against.
        RecordSet rs = DBUtil.query(sql);
        Hashtable defaultParamHash = new Hashtable();
        for (int i = 0; i < rs.getSize(); i++) {
            defaultParamHash.put(rs.get(i, 0), rs.get(i, 1));
        }
        // Column positions in this select are what the rs.get(i, n) indexes below rely on: 0 id, 1
        // name, 2 valid, and so on up to 11 for the gmail password.
        rs = DBUtil.query("select companyid,company_name,valid,auto_switchon,switch_start,switch_end,company_logo,plan_id,language,gmail_account,gmail_name,gmail_password from company where iscancel!='Y'");
        log.debug("There are " + rs.getSize() + " companies use livechat");
        for (int i = 0; i < rs.getSize(); i++) {
            try {
                int companyId = Integer.parseInt(rs.get(i, 0));
                String companyName = rs.get(i, 1);
                String valid = rs.get(i, 2);
                String autoSwitchon = rs.get(i, 3);
                String switchStart = rs.get(i, 4);
                String switchEnd = rs.get(i, 5);
                String companyLogo = rs.get(i, 6);
                int planId = rs.getInt(i, 7);
                String language = rs.get(i, 8);
                // An empty logo column falls back to the shared default image path.
                if (companyLogo.length() == 0) {
                    companyLogo = "images/logo.jpg";
                }
                //将默认的不在线图片复制到指定公司的指定目录下
                CommonUtil.copyFile(filepath + "/unavailable.jpg", filepath + "/livechat_" + companyId + ".jpg");
                // The offline image copy just above runs before this test, so every listed company
                // gets a livechat_<id>.jpg even when it is skipped. checkSwitchValue only checks
                // that both times parse and are in range; it does not compare them with the
                // current clock, so "Y" with 08:00 and 18:00 loads at any hour.
                if (!"Y".equalsIgnoreCase(autoSwitchon) ||
                        checkSwitchValue(switchStart, switchEnd)) { //未启用自动切换或切换时间有效时才加载该公司
                    CompanyInfo companyInfo = new CompanyInfo(companyId, companyName, valid, autoSwitchon, switchStart, switchEnd);
                    companyInfo.setLocale(language);
                    // The company is registered before its remaining fields are filled, so an
                    // exception further down leaves a partly built entry in place.
                    Util.addCompanyInfo(companyInfo);
                    log.debug("add companyInfo" + Util.getCompanyInfo(companyId));
                    log.debug("set companyId=" + companyId + "'s lastSwitchOffTime=today");
                    companyInfo.setLastSwitchoffTime(sdf.format(calendar.getTime()));
                    companyInfo.setCompanyLogo(companyLogo);
                    companyInfo.setPlanId(planId);
                    GmailAccount gmailAccount = new GmailAccount(rs.get(i, 9), rs.get(i, 10), rs.get(i, 11));
                    companyInfo.setGmailAccount(gmailAccount);
                    /***********************param表处理开始***************************/
                    RecordSet paramRs = DBUtil.query("select param_name,param_value from param where companyid=" + companyId);
                    // Only names found among the defaults are loaded. For example, with defaults
                    // {a=1, b=2} and company rows {a=5, c=9}, the company gets a=5 and b=2, a row
                    // (id, b, 2) is inserted, and c is ignored. Hashtable key order is
                    // unspecified, so the inserts can happen in any order.
                    Enumeration defaultParamEnum = defaultParamHash.keys();
                    while (defaultParamEnum.hasMoreElements()) {
                        String paramName = (String) defaultParamEnum.nextElement();
                        boolean hasThisParam = false;
                        for (int j = 0; j < paramRs.getSize(); j++) {
                            if (paramName.equals(paramRs.get(j, 0))) {
                                hasThisParam = true;
                                companyInfo.putParam(paramRs.get(j, 0), paramRs.get(j, 1));
                                break;
                            }
                        }
                        if (!hasThisParam) {
                            log.debug("CompanyId=" + companyId + " not exist parameter, paramName=" + paramName + ", insert default value");
                            // With no column list, the three values fill the param table's columns
                            // in declared order, and the company id is joined directly into the
                            // statement text.
                            sql = "insert into param values(" + companyId + ",?,?)";
                            String[] params = {paramName, (String) defaultParamHash.get(paramName)};
                            DBUtil.executeUpdate(sql, params);
                            companyInfo.putParam(paramName, (String) defaultParamHash.get(paramName));
                        }
                    }
                    /***********************param表处理结束***************************/
                    //问题分组
                    paramRs = DBUtil.query("select id,groupname,isdefault from issue_category_group where companyid=" + companyId + " order by groupname");
                    // Groups are added in groupname order, the order given by the query.
                    log.debug(companyId + " has " + paramRs.getSize() + " issue category groups");
                    for (int j = 0; j < paramRs.getSize(); j++) {
                        IssueCategoryGroup issueCategoryGroup = new IssueCategoryGroup();
                        issueCategoryGroup.setId(paramRs.getInt(j, 0));
                        issueCategoryGroup.setGroupname(paramRs.get(j, 1));
                        issueCategoryGroup.setIsDefault(paramRs.get(j, 2));
                        companyInfo.addIssueCategoryGroup(issueCategoryGroup);
                    }
                    //问题分类
                    paramRs = DBUtil.query("select id,categoryname,groupid,support_email from issue_category where companyid=" + companyId);
                    // Each category is built fully, with its details and their children, before it
                    // is added to the company.
                    for (int j = 0; j < paramRs.getSize(); j++) {
                        IssueCategory issueCategory = new IssueCategory();
                        issueCategory.setId(paramRs.getInt(j, 0));
                        issueCategory.setCategoryname(paramRs.get(j, 1));
                        issueCategory.setGroupid(paramRs.getInt(j, 2));
                        issueCategory.setSupportEmail(paramRs.get(j, 3));
                        //Sub issue
                        RecordSet subRs = DBUtil.query("select id, detail from issue_detail where companyid=" + companyId + " and issue_id=" + paramRs.get(j, 0) + " and parent_id=0");
                        // Detail rows form exactly two levels: top-level rows have parent_id 0
                        // under this category, and each one's children are rows whose parent_id
                        // equals its id. Rows nested any deeper are never loaded.
                        for (int k = 0; k < subRs.getSize(); k++) {
                            IssueDetail issueDetail = new IssueDetail();
                            issueDetail.setId(subRs.getInt(k, 0));
                            issueDetail.setIssueId(issueCategory.getId());
                            // Newlines in the detail text become single spaces, so each detail is
                            // stored as one line of text.
                            issueDetail.setDetail(subRs.get(k, 1).replaceAll("\n", " "));
                            issueCategory.addIssueDetail(issueDetail);
                            // Children are matched only on company and parent_id, not on issue_id,
                            // and each child takes the issueId of the category being built rather
                            // than a value from its own row.
                            RecordSet mRs = DBUtil.query("select id, detail from issue_detail where companyid=" + companyId + " and parent_id=" + subRs.get(k, 0));
                            for (int x = 0; x < mRs.getSize(); x++) {
                                IssueDetail subIssue = new IssueDetail();
                                subIssue.setId(mRs.getInt(x, 0));
                                subIssue.setIssueId(issueCategory.getId());
                                subIssue.setDetail(mRs.get(x, 1).replaceAll("\n", " "));
                                issueDetail.getSubIssues().add(subIssue);
                            }
                        }
                        companyInfo.addIssueCategory(issueCategory);
                    }
                    //Shortcut
                    RecordSet groupRs = DBUtil.query("select id,groupname from shortcut_group where companyid=" + companyId + " order by groupname");
                    // Group and shortcut ids are parsed with Integer.parseInt. A non-numeric value
                    // throws NumberFormatException, which abandons the rest of this company's load
                    // in the catch below.
                    for (int j = 0; j < groupRs.getSize(); j++) {
                        ShortcutGroup group = new ShortcutGroup();
                        group.setGroupId(Integer.parseInt(groupRs.get(j, 0)));
                        group.setGroupname(groupRs.get(j, 1));
                        RecordSet shortcutRs = DBUtil.query("select shortcutid,shortcut from shortcut_detail where companyid=" + companyId + " and groupid=" + group.getGroupId());
                        for (int k = 0; k < shortcutRs.getSize(); k++) {
                            Shortcut shortcut = new Shortcut();
                            shortcut.setShortcutId(Integer.parseInt(shortcutRs.get(k, 0)));
                            shortcut.setGroupId(group.getGroupId());
                            String shortcutText = shortcutRs.get(k, 1);
                            shortcut.setShortcut(Util.replaceMoreEmptySpace(shortcutText));
                            group.addShortcut(shortcut);
                        }
                        companyInfo.addShortcutGroup(group);
                    }
                    //IM账号
                    Set imAccounts = CPBean.getIMAccounts(companyId);
                    // IM accounts and notices are loaded last, so they are absent when any earlier
                    // step throws.
                    companyInfo.setIMAccounts(imAccounts);
                    //Notices
                    List notices = HibernateDaoFactory.getCPDao().getAllNotices(companyId);
                    companyInfo.setNotices(notices);
                } else {
                    // A rejected company is not registered by this loader, although its offline
                    // image was still copied.
                    log.debug("companyId=" + rs.get(i, 0) + " companyName=" + rs.get(i, 1) + "'s switch time is invalid.");
                }
            } catch (Exception e) {
                // Failures are caught per company, so one bad row is logged and the loop goes on
                // to the next company.
                log.error("Init Company error, ", e);
            }
        }
    }

    /**
     * Initialize all setting after created this company.
     *
     * @param companyId
     */
    public CompanyInfo initCompany(int companyId) {

        CompanyInfo companyInfo = Util.getCompanyInfo(companyId);

        // The value read just above is discarded, so the method returns null when no row matches,
        // the company is cancelled, or the switch check rejects it.
        companyInfo = null;

        log.debug("init companyId=" + companyId);

        Calendar calendar = Calendar.getInstance();
        //从默认param参数获取所有公司通用参数【参数名称与parameter值】
        String sql = "select param_name,param_value from param where companyid=0";
        RecordSet rs = DBUtil.query(sql);
        Hashtable defaultParamHash = new Hashtable();
        for (int i = 0; i < rs.getSize(); i++) {
            defaultParamHash.put(rs.get(i, 0), rs.get(i, 1));
        }
        // Filtering by companyid means this loop normally runs at most once.
        rs = DBUtil.query("select companyid,company_name,valid,auto_switchon,switch_start,switch_end,company_logo,plan_id,language,gmail_account,gmail_name,gmail_password from company where companyid=" + companyId + " and iscancel!='Y'");
        for (int i = 0; i < rs.getSize(); i++) {
            try {
                String companyName = rs.get(i, 1);
                String valid = rs.get(i, 2);
                String autoSwitchon = rs.get(i, 3);
                String switchStart = rs.get(i, 4);
                String switchEnd = rs.get(i, 5);
                String companyLogo = rs.get(i, 6);
                int planId = rs.getInt(i, 7);
                String language = rs.get(i, 8);
                if (companyLogo.length() == 0) {
                    companyLogo = "images/logo.jpg";
                }
                // As in the bulk loader, this tests only that the switch times are well formed,
                // not whether the current time falls between them.
                if (!"Y".equalsIgnoreCase(autoSwitchon) ||
                        checkSwitchValue(switchStart, switchEnd)) { //未启用自动切换或切换时间有效时才加载该公司
                    companyInfo = new CompanyInfo(companyId, companyName, valid, autoSwitchon, switchStart, switchEnd);
                    companyInfo.setLocale(language);
                    Util.addCompanyInfo(companyInfo);
                    log.debug("add companyInfo" + Util.getCompanyInfo(companyId));
                    // Unlike the bulk loader, the offline image is copied only after the company
                    // passes the switch check and has been registered.
                    CommonUtil.copyFile(filepath + "/unavailable.jpg", filepath + "/livechat_" + companyInfo.getCompanyId() + ".jpg");
                    log.debug("set companyId=" + companyId + "'s lastSwitchOffTime=today");
                    companyInfo.setLastSwitchoffTime(sdf.format(calendar.getTime()));
                    companyInfo.setCompanyLogo(companyLogo);
                    companyInfo.setPlanId(planId);
                    GmailAccount gmailAccount = new GmailAccount(rs.get(i, 9), rs.get(i, 10), rs.get(i, 11));
                    companyInfo.setGmailAccount(gmailAccount);
                    /***********************param表处理开始***************************/
                    RecordSet paramRs = DBUtil.query("select param_name,param_value from param where companyid=" + companyId);
                    Enumeration defaultParamEnum = defaultParamHash.keys();
                    while (defaultParamEnum.hasMoreElements()) {
                        String paramName = (String) defaultParamEnum.nextElement();
                        boolean hasThisParam = false;
                        for (int j = 0; j < paramRs.getSize(); j++) {
                            if (paramName.equals(paramRs.get(j, 0))) {
                                hasThisParam = true;
                                companyInfo.putParam(paramRs.get(j, 0), paramRs.get(j, 1));
                                break;
                            }
                        }
                        if (!hasThisParam) {
                            log.debug("CompanyId=" + companyId + " not exist parameter, paramName=" + paramName + ", insert default value");
                            sql = "insert into param values(" + companyId + ",?,?)";
                            String[] params = {paramName, (String) defaultParamHash.get(paramName)};
                            // Missing defaults are written back for this company, so a company
                            // created with no parameters gets a full set of rows on its first
                            // load.
                            DBUtil.executeUpdate(sql, params);
                            companyInfo.putParam(paramName, (String) defaultParamHash.get(paramName));
                        }
                    }
                    /***********************param表处理结束***************************/
                    //问题分组
                    paramRs = DBUtil.query("select id,groupname,isdefault from issue_category_group where companyid=" + companyId + " order by groupname");
                    for (int j = 0; j < paramRs.getSize(); j++) {
                        IssueCategoryGroup issueCategoryGroup = new IssueCategoryGroup();
                        issueCategoryGroup.setId(paramRs.getInt(j, 0));
                        issueCategoryGroup.setGroupname(paramRs.get(j, 1));
                        issueCategoryGroup.setIsDefault(paramRs.get(j, 2));
                        companyInfo.addIssueCategoryGroup(issueCategoryGroup);
                    }
                    //问题分类
                    paramRs = DBUtil.query("select id,categoryname,groupid,support_email from issue_category where companyid=" + companyId);
                    for (int j = 0; j < paramRs.getSize(); j++) {
                        IssueCategory issueCategory = new IssueCategory();
                        issueCategory.setId(paramRs.getInt(j, 0));
                        issueCategory.setCategoryname(paramRs.get(j, 1));
                        issueCategory.setGroupid(paramRs.getInt(j, 2));
                        issueCategory.setSupportEmail(paramRs.get(j, 3));
                        //Sub issue
                        RecordSet subRs = DBUtil.query("select id, detail from issue_detail where companyid=" + companyId + " and issue_id=" + paramRs.get(j, 0) + " and parent_id=0");
                        for (int k = 0; k < subRs.getSize(); k++) {
                            IssueDetail issueDetail = new IssueDetail();
                            issueDetail.setId(subRs.getInt(k, 0));
                            issueDetail.setIssueId(issueCategory.getId());
                            issueDetail.setDetail(subRs.get(k, 1).replaceAll("\n", " "));
                            issueCategory.addIssueDetail(issueDetail);
                            RecordSet mRs = DBUtil.query("select id, detail from issue_detail where companyid=" + companyId + " and parent_id=" + subRs.get(k, 0));
                            for (int x = 0; x < mRs.getSize(); x++) {
                                IssueDetail subIssue = new IssueDetail();
                                subIssue.setId(mRs.getInt(x, 0));
                                subIssue.setIssueId(issueCategory.getId());
                                subIssue.setDetail(mRs.get(x, 1).replaceAll("\n", " "));
                                issueDetail.getSubIssues().add(subIssue);
                            }
                        }
                        companyInfo.addIssueCategory(issueCategory);
                    }
                    //Shortcut
                    RecordSet groupRs = DBUtil.query("select id,groupname from shortcut_group where companyid=" + companyId + " order by groupname");

                    for (int j = 0; j < groupRs.getSize(); j++) {
                        ShortcutGroup group = new ShortcutGroup();
                        group.setGroupId(Integer.parseInt(groupRs.get(j, 0)));
                        group.setGroupname(groupRs.get(j, 1));
                        RecordSet shortcutRs = DBUtil.query("select shortcutid,shortcut from shortcut_detail where companyid=" + companyId + " and groupid=" + group.getGroupId());
                        for (int k = 0; k < shortcutRs.getSize(); k++) {
                            Shortcut shortcut = new Shortcut();
                            shortcut.setShortcutId(Integer.parseInt(shortcutRs.get(k, 0)));
                            shortcut.setGroupId(group.getGroupId());
                            String shortcutText = shortcutRs.get(k, 1);
                            shortcut.setShortcut(Util.replaceMoreEmptySpace(shortcutText));
                            group.addShortcut(shortcut);
                        }
                        companyInfo.addShortcutGroup(group);
                    }
                    //IM账号
                    Set imAccounts = CPBean.getIMAccounts(companyId);
                    companyInfo.setIMAccounts(imAccounts);
                    //Notices
                    List notices = HibernateDaoFactory.getCPDao().getAllNotices(companyId);
                    companyInfo.setNotices(notices);
                } else {
                    log.debug("companyId=" + rs.get(i, 0) + " companyName=" + rs.get(i, 1) + "'s switch time is invalid.");
                }
            } catch (Exception e) {
                // When an exception occurs after the object was created, it is logged here and the
                // partly filled object is still returned below.
                log.error("Init Company error, ", e);
            }
        }

        // Holds the object registered through Util.addCompanyInfo, or null when nothing was
        // loaded.
        return companyInfo;
    }

    /**
     * 判断时间格式是否正确
     *
     * @param switchStart
     * @param switchEnd
     * @return
     */
    private boolean checkSwitchValue(String switchStart, String switchEnd) {
        // Both splits run outside the try, so a null argument throws to the caller rather than
        // returning false.
        String[] starts = switchStart.split(":");
        String[] ends = switchEnd.split(":");
        try {
            // "09:30" gives 9 and 30. A value with no colon, such as "9", has no second element,
            // and the resulting exception is caught and returns false.
            int startHour = Integer.parseInt(starts[0]);
            int startMinute = Integer.parseInt(starts[1]);
            int endHour = Integer.parseInt(ends[0]);
            int endMinute = Integer.parseInt(ends[1]);
            // Hours must be 0 to 23 and minutes 0 to 59, so "24:00" or "12:60" returns false.
            if (startHour < 0 || startHour >= 24 || endHour < 0 || endHour >= 24 ||
                    startMinute < 0 || startMinute >= 60 || endMinute < 0 || endMinute >= 60) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            log.error("valid switchtime error");
            return false;
        }
    }

    /**
     * Any failure here is only logged, so startup continues without the jobs. If the second
     * scheduleJob fails, the hourly job stays scheduled.
     */
    private void initSchedulerFactory() {
        Util.log.debug("Start Quartz...");

        try {
            SchedulerFactory schedFact = new StdSchedulerFactory();
            Scheduler sched = schedFact.getScheduler();

            // Start up the scheduler (nothing can actually run until the
            // scheduler has been started)
            sched.start();

            // Repeats every hour with no end. The start time is the next full hour, so a start at
            // 10:17 first fires at 11:00.
            Trigger hourlyTrigger = TriggerUtils.makeHourlyTrigger();
            hourlyTrigger.setStartTime(TriggerUtils
                    .getEvenHourDate(new Date()));
            hourlyTrigger.setName("hourlyTrigger");
            // A null group puts both jobs and their triggers in Quartz's default group, so the
            // names "hour job" and "a" must stay distinct there.
            JobDetail hourJob = new JobDetail("hour job", null, HourJob.class);
            sched.scheduleJob(hourJob, hourlyTrigger);

            CronTrigger trigger = new CronTrigger();
            trigger.setName("aa");
            // Quartz fields are seconds, minutes, hours, day-of-month, month, day-of-week. This
            // fires every five minutes of every day.
            trigger.setCronExpression("0 0/5 * * * ?");
            // Runs ScanJob on the five-minute schedule set just above; the job is scheduled after
            // sched.start(), so it can fire as soon as it is registered.
            JobDetail jobDetail = new JobDetail("a", null, ScanJob.class);
            sched.scheduleJob(jobDetail, trigger);
        } catch (Exception e) {
            Util.log.error("init quartz error", e);
        }
    }

    /**
     * Starts a GTalk client only for the company identified by AlivesiteConstants.COMPANY_ID,
     * using the Gmail account loaded for it earlier.
     */
    private void initGtalk() {
        String account = null;
        String password = null;

        // Relies on initCompany having already run, since it reads the cache instead of the
        // database.
        CompanyInfo companyInfo = Util.getCompanyInfo(AlivesiteConstants.COMPANY_ID.intValue());
        // the company is not in the cache when its row was skipped at load
        GmailAccount gmailAccount = companyInfo == null ? null : companyInfo.getGmailAccount();
        if (gmailAccount != null) {
            account = gmailAccount.getAccount();
            password = gmailAccount.getPassword();
        }
        log.debug("init gtalk, account=" + account);
        // commons-validator's isEmail returns false for null, so the client is started only when
        // an account that passes the e-mail check and a non-null password were both loaded.
        if (GenericValidator.isEmail(account) && password != null) {
            GTalkClient gtalkInstance = new GTalkClient(account, password);
            // The client is stored through Util before start() is called.
            Util.setGtalkClient(gtalkInstance);
            gtalkInstance.start();
        }
    }
}

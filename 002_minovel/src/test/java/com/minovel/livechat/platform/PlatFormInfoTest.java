/*
 * Checks what TestPlatform.load builds from the database and the scheduler it starts. The first
 * test rewrites company 1's rows and reloads, then compares the cached CompanyInfo with them. The
 * parts compared are restored default params, nested issue details, whitespace collapsed in
 * shortcut and issue text, notices, IM accounts and the mail account. It also checks that a
 * company with an invalid switch hour is not loaded. The second test reads the Quartz triggers of
 * the two jobs. The third shows that company 1 itself is skipped when disabled with a bad switch
 * hour, and it restores the company in a finally block.
 */
package com.minovel.livechat.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minovel.common.DBUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.bean.IssueCategory;
import com.minovel.livechat.bean.IssueDetail;
import com.minovel.livechat.bean.ShortcutGroup;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.company.IMAccount;
import com.minovel.livechat.hibernate.cp.hbm.Notice;
import com.minovel.livechat.test.TestPlatform;

import com.minovel.livechat.platform.job.HourJob;
import com.minovel.livechat.platform.job.ScanJob;

import java.io.File;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

class PlatFormInfoTest {

    @Test
    void loadsCompanyOneFromTheDatabase() {
        TestPlatform.load();
        // Params are deleted so that the reload has to write the defaults back.
        DBUtil.executeUpdate("delete from param where companyid=1");
        DBUtil.executeUpdate("update company set gmail_account='desk@example.org',gmail_name='Desk' where companyid=1");
        DBUtil.executeUpdate("insert into issue_category_group(id,companyid,groupname,isdefault) values(71,1,'Shop','Y')");
        DBUtil.executeUpdate("insert into issue_category(id,companyid,categoryname,groupid,support_email) values(72,1,'Orders',71,'orders@example.org')");
        // The first detail's text contains a newline, and detail 74 hangs under 73 through
        // parent_id.
        DBUtil.executeUpdate("insert into issue_detail(id,companyid,detail,issue_id,parent_id) values(73,1,'Late\ndelivery',72,0),(74,1,'Lost',72,73)");
        DBUtil.executeUpdate("insert into shortcut_group(id,companyid,groupname) values(75,1,'Greetings')");
        // Repeated spaces in the shortcut text come back as one.
        DBUtil.executeUpdate("insert into shortcut_detail(companyid,shortcut,groupid) values(1,'Hello,   how can I help?',75)");
        DBUtil.executeUpdate("insert into notice(companyid,detail,flag,create_time) values(1,'Sale today','Y',now())");
        DBUtil.executeUpdate("insert into t_im_notification(companyid,account,im_account) values(1,'admin','boss@gmail.com')");
        // Company 2 has auto switch on with start hour 25 and is expected not to load.
        DBUtil.executeUpdate("insert into company(companyid,company_name,auto_switchon,switch_start,switch_end) values(2,'Broken','Y','25:00','18:00')");
        // The second load picks up every row written above.
        TestPlatform.load();

        CompanyInfo company = Util.getCompanyInfo(1);
        assertEquals(DBUtil.query("select company_name from company where companyid=1").get(0, 0), company.getCompanyName());
        assertEquals("60", company.getParam("operator_logout_timeout"));
        assertEquals("1200", company.getParam("forward_to_mail_time"));
        // The reload wrote the defaults back as four param rows, two of which are checked above.
        assertEquals(4, DBUtil.query("select count(*) from param where companyid=1").getInt(0, 0));
        assertEquals("Shop", company.getDefaultIssueCategoryGroup().getGroupname());
        IssueCategory category = company.getIssueCategory(72);
        assertEquals("orders@example.org", category.getSupportEmail());
        IssueDetail issue = (IssueDetail) category.getIssueDetails().iterator().next();
        // The newline in the stored text comes back as a space.
        assertEquals("Late delivery", issue.getDetail());
        assertEquals("Lost", ((IssueDetail) issue.getSubIssues().iterator().next()).getDetail());
        ShortcutGroup group = (ShortcutGroup) company.getShortcutGroups().iterator().next();
        assertEquals("Hello, how can I help?", company.getShortcut(((com.minovel.livechat.bean.Shortcut) group.getShortcuts().iterator().next()).getShortcutId()).getShortcut());
        assertEquals("Sale today", ((Notice) company.getNotices().get(0)).getDetail());
        assertEquals("boss@gmail.com", ((IMAccount) company.getIMAccounts().iterator().next()).getImAccount());
        assertEquals("desk@example.org", company.getGmailAccount().getAccount());
        // Loading also leaves an image file for company 1 under the web root.
        assertTrue(new File(Util.getRealPath(), "images/alive/livechat_1.jpg").exists());
        assertNull(Util.getCompanyInfo(2));
    }

    @Test
    void quartzRunsTheHourJobOnEveryHourAndTheScanJobByItsCron() throws Exception {
        TestPlatform.load();
        // getScheduler returns the scheduler that load already started, as isStarted shows.
        Scheduler scheduler = new StdSchedulerFactory().getScheduler();
        assertTrue(scheduler.isStarted());
        assertEquals(HourJob.class, scheduler.getJobDetail("hour job", Scheduler.DEFAULT_GROUP).getJobClass());
        Calendar next = Calendar.getInstance();
        next.setTime(scheduler.getTrigger("hourlyTrigger", Scheduler.DEFAULT_GROUP).getNextFireTime());
        // Minute plus second adds up to 0 only when both are 0, so the hourly trigger fires
        // exactly on the hour.
        assertEquals(0, next.get(Calendar.MINUTE) + next.get(Calendar.SECOND));
        assertEquals(ScanJob.class, scheduler.getJobDetail("a", Scheduler.DEFAULT_GROUP).getJobClass());
        next.setTime(scheduler.getTrigger("aa", Scheduler.DEFAULT_GROUP).getNextFireTime());
        // The scan trigger fires within five minutes, on a minute divisible by 5.
        assertTrue(next.getTimeInMillis() - System.currentTimeMillis() <= 5 * 60 * 1000);
        assertEquals(0, next.get(Calendar.MINUTE) % 5);
    }

    @Test
    void loadsWhenCompanyOneIsLeftOut() {
        TestPlatform.load();
        // Company 1's switch settings are kept so the finally block can restore them.
        String[] hours = {Util.getCompanyInfo(1).getAutoSwitchon(), Util.getCompanyInfo(1).getSwitchStart(), Util.getCompanyInfo(1).getSwitchEnd()};
        DBUtil.executeUpdate("update company set auto_switchon='Y',switch_start='25:00' where companyid=1");
        Util.disableCompany(1);
        try {
            TestPlatform.load();
            assertNull(Util.getCompanyInfo(1));
        } finally {
            // valid is set back to Y with the kept values bound as parameters, and the reload
            // makes company 1 present again for later tests.
            DBUtil.executeUpdate("update company set valid='Y',auto_switchon=?,switch_start=?,switch_end=? where companyid=1", hours);
            TestPlatform.load();
        }
    }
}

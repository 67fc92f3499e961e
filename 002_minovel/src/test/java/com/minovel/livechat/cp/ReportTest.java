/*
 * Tests reports for company 5 through CPBean, using chats and survey results inserted once before
 * all tests. Each report test stores a report row holding its type and SQL. buildChart then
 * renders that report and writes the HTML to report/5/report/<id>.html, which the test reads back.
 * The other tests check survey percentages, the post-survey count, daily dropped chats and
 * transcript search on the same rows.
 */
package com.minovel.livechat.cp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minovel.common.DBUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.cp.display.ReportBean;
import com.minovel.livechat.cp.form.FeedbackForm;
import com.minovel.livechat.cp.form.ReportForm;
import com.minovel.livechat.cp.form.SearchTranscriptForm;
import com.minovel.livechat.test.TestPlatform;
import com.minovel.livechat.test.Web;
import com.minovel.pager.PageInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reports: a Velocity template filled into JRXML, compiled by JasperReports and written as HTML.
 * The report SQL names its fields after the select, separated by commas alone ("select a x,b y from").
 */
class ReportTest {

    @BeforeAll
    static void chats() {
        TestPlatform.load();
        // Chats 8001 and 8002 fall on 3 May and have start and end times. Chat 8003 falls on 4 May
        // and has neither.
        DBUtil.executeUpdate("insert into operator_work(id,companyid,guest_name,category_name,comming_time,start_time,end_time) values"
                + "(8001,5,'Ivy','Orders','2026-05-03 09:00:00','2026-05-03 09:01:00','2026-05-03 09:30:00'),"
                + "(8002,5,'Jon','Orders','2026-05-03 14:00:00','2026-05-03 14:02:00','2026-05-03 14:10:00'),"
                + "(8003,5,'Kim','Billing','2026-05-04 10:00:00',null,null)");
        DBUtil.executeUpdate("insert into operator_work_agent values(8001,'admin')");
        DBUtil.executeUpdate("insert into feedback_question(id,companyid,question,flag) values(8101,5,'Friendly?','Y')");
        // The survey results are 1, 1, 0 and 2 for chats 8001 to 8004. Chat 8004 is inserted only
        // after its result, on 4 May, with no start time.
        DBUtil.executeUpdate("insert into feedback_result values(8001,8101,1),(8002,8101,1),(8003,8101,0),(8004,8101,2)");
        DBUtil.executeUpdate("insert into operator_work(id,companyid,guest_name,comming_time) values(8004,5,'Lou','2026-05-04 11:00:00')");
    }

    private static ReportForm report(int type, String sql, String startDate, String endDate) {
        // The new report's id comes back from the insert. Its title "Report <type>" is what the
        // HTML check looks for.
        int id = DBUtil.executeUpdateBackId("insert into report(report_type,report_title,report_sql) values(?,?,?)",
                new String[] {String.valueOf(type), "Report " + type, sql});
        ReportForm form = new ReportForm();
        form.setReportId(id);
        form.setStartDate(startDate);
        form.setEndDate(endDate);
        return form;
    }

    private static String html(ReportForm form) throws Exception {
        // buildChart returns the report id when it succeeds, and -1 in the failing cases below.
        int id = CPBean.buildChart(5, Util.getRealPath(), form, false);
        assertTrue(id > 0);
        return new String(Files.readAllBytes(new File(Util.getRealPath(), "report/5/report/" + id + ".html").toPath()), "UTF-8");
    }

    @Test
    void listReportShowsTheRows() throws Exception {
        // $companyId, $startDate and $endDate are filled in from the form. With both dates
        // 20260503, only Ivy and Jon match; Kim, on 4 May, is left out.
        String html = html(report(4, "select guest_name name,category_name category from operator_work where companyid=$companyId"
                + " and to_days(comming_time) between to_days('$startDate') and to_days('$endDate') order by id", "20260503", "20260503"));
        assertTrue(html.contains("Report 4") && html.contains("Ivy") && html.contains("Jon") && html.contains("category"), html);
        assertTrue(!html.contains("Kim"));
    }

    @Test
    void pieAndBarChartsAreDrawn() throws Exception {
        // The same grouped SQL is drawn as type 3 and as type 2. Null dates are fine here because
        // the SQL uses no date placeholder.
        String sql = "select category_name category,count(*) chats from operator_work where companyid=$companyId and category_name is not null group by category_name";
        assertTrue(html(report(3, sql, null, null)).contains("<img"));
        assertTrue(html(report(2, sql, null, null)).contains("<img"));
    }

    @Test
    void timeSeriesIsDrawnAndABadDateRefused() throws Exception {
        String sql = "select date_format(comming_time,'%Y%m%d') time,count(*) value from operator_work where companyid=$companyId"
                + " and to_days(comming_time) between to_days('$startDate') and to_days('$endDate') group by time";
        assertTrue(html(report(1, sql, "20260501", "20260510")).contains("<img"));
        // A range that crosses a month end, 30 January to 1 February, still builds.
        assertTrue(CPBean.buildChart(5, Util.getRealPath(), report(1, sql, "20250130", "20250201"), false) > 0);
        // A start date of "-1" is refused with -1, as is a dashed date like "2026-05-01" in this
        // list report.
        assertEquals(-1, CPBean.buildChart(5, Util.getRealPath(), report(1, sql, "-1", "20260510"), false));
        assertEquals(-1, CPBean.buildChart(5, Util.getRealPath(), report(4, "select guest_name name from operator_work where comming_time > '$startDate'", "2026-05-01", null), false));
    }

    @Test
    void surveyPercentagesAndDayFigures() {
        ReportForm form = new ReportForm();
        form.setStartDate("2026-05-01");
        form.setEndDate("2026-05-31");
        // Of the four answers 1, 1, 0 and 2, the 1s make 50.00% yes, the 0 makes 25.00% no and the
        // 2 makes 25.00% n/a.
        FeedbackForm question = (FeedbackForm) CPBean.buildPostSurveyChart(5, form).get(0);
        assertEquals("50.00%", question.getYesPercent());
        assertEquals("25.00%", question.getNoPercent());
        assertEquals("25.00%", question.getNaPercent());
        assertEquals(4, CPBean.getPostSurveyTimes(5, "2026-05-01", "2026-05-31"));
        form.setStartDate("2026-06-01");
        form.setEndDate("2026-06-30");
        // June has no answers, and the percentages come out as 0.00% instead of an error.
        question = (FeedbackForm) CPBean.buildPostSurveyChart(5, form).get(0);
        assertEquals("0.00%", question.getYesPercent());
        assertEquals("0.00%", question.getNoPercent());
        form.setEndDate("2026-05-31");
        form.setStartDate("2026-05-04");
        // From 4 May on, the dropped-chat list has two entries; 8003 and 8004 are the chats on 4
        // May without a start time.
        assertEquals(2, CPBean.buildDailyDroppedChat(5, form).size());
    }

    @Test
    void transcriptsAreSearchedByDateAgentAndName() throws Exception {
        SearchTranscriptForm form = new SearchTranscriptForm();
        form.setStartDate("20260501");
        form.setEndDate("20260531");
        PageInfo page = new PageInfo(20);
        page.setPageno(1);
        List list = CPBean.getTranscriptList(Web.request(Web.session(), "/cp"), 5, form, page);
        // The first element of the list is the total count, and the rows follow it: here 2, with
        // Ivy first.
        assertEquals(2, list.get(0));
        assertEquals("Ivy", ((ReportBean) list.get(1)).getUsername());
        // Filtering by agent "admin" leaves only 8001. The agent is shown by his name,
        // "Administrator".
        form.setAgent("admin");
        list = CPBean.getTranscriptList(Web.request(Web.session(), "/cp"), 5, form, page);
        assertEquals(1, list.get(0));
        assertEquals("Administrator", ((ReportBean) list.get(1)).getAgent());
        DBUtil.executeUpdate("update operator_work set issue_id=7 where id=8002");
        form.setAgent("");
        form.setIssueCategoryId(7);
        list = CPBean.getTranscriptList(Web.request(Web.session(), "/cp"), 5, form, page);
        assertEquals(1, list.get(0));
        assertEquals("Jon", ((ReportBean) list.get(1)).getUsername());
        // A new form with only "Ki" as the name finds Kim, so the name search matches part of a
        // name.
        form = new SearchTranscriptForm();
        form.setUsername("Ki");
        list = CPBean.getTranscriptList(Web.request(Web.session(), "/cp"), 5, form, page);
        assertEquals("Kim", ((ReportBean) list.get(1)).getUsername());
    }
}

/*
 * Covers the record pages of the control panel: conference transcripts, contact-support requests,
 * dropping connected agents and customers, the cookie-authenticated transcript page and the
 * spreadsheet export. Conferences are saved through the Hibernate DAO, work and survey rows
 * through direct SQL, and connected agents and customers through Util's in-memory company. Each
 * test seeds the store its action reads. The admin session is opened once before all tests; the
 * contact-support test builds its own session holding a root-level user instead.
 */
package com.minovel.livechat.cp.action;

import static com.minovel.livechat.test.Web.login;
import static com.minovel.livechat.test.Web.request;
import static com.minovel.livechat.test.Web.response;
import static com.minovel.livechat.test.Web.run;
import static com.minovel.livechat.test.Web.session;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minovel.common.DBUtil;
import com.minovel.livechat.Operator;
import com.minovel.livechat.User;
import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.form.ContactSupportForm;
import com.minovel.livechat.cp.form.FeedbackForm;
import com.minovel.livechat.hibernate.HibernateDaoFactory;
import com.minovel.livechat.hibernate.platform.hbm.Conference;
import com.minovel.livechat.hibernate.platform.hbm.ConferenceMessage;
import com.minovel.livechat.test.TestPlatform;
import com.minovel.livechat.test.Web;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Conference records, contact requests, drops and transcripts. */
class RecordsTest {

    /**
     * Admin session of company 1, shared by the tests and set once before any of them runs.
     */
    static HttpSession session;

    @BeforeAll
    static void admin() throws Exception {
        TestPlatform.load();
        session = login("admin", "admin");
    }

    /**
     * Saves a conference for the given company with one message per text, all sent by admin.
     * Messages are added in argument order, which the view test relies on.
     */
    private static Conference conference(int companyId, String... messages) {
        Conference conference = new Conference();
        conference.setCompanyId(companyId);
        conference.setAccount("admin");
        conference.setStartTime(new Date());
        for (String text : messages) {
            ConferenceMessage message = new ConferenceMessage();
            message.setSender("admin");
            message.setSendTime(new Date());
            message.setMessage(text);
            conference.getMessages().add(message);
        }
        HibernateDaoFactory.getCPDao().saveObject(conference);
        return conference;
    }

    @Test
    void conferenceRecordsAreListedAndShownForTheirCompanyOnly() throws Exception {
        Conference conference = conference(1, "first", "second");
        Conference other = conference(2, "elsewhere");
        HttpServletRequest request = request(session, "/cp/conferenceRecordList.do");
        run("/cp/conferenceRecordList", null, request);
        // The company 2 conference is saved after this one, yet the company 1 conference is
        // expected first in the list.
        assertEquals(conference.getId(), ((Conference) ((List) request.getAttribute("conferenceRecordList")).get(0)).getId());

        request = request(session, "/cp/viewConferenceRecord.do", "id", String.valueOf(conference.getId()));
        run("/cp/viewConferenceRecord", null, request);
        List messages = ((Conference) request.getAttribute("conference")).getMessages();
        assertEquals("second", ((ConferenceMessage) messages.get(1)).getMessage());
        request = request(session, "/cp/viewConferenceRecord.do", "id", String.valueOf(other.getId()));
        run("/cp/viewConferenceRecord", null, request);
        // Viewing another company's conference by id leaves no conference attribute on the
        // request.
        assertNull(request.getAttribute("conference"));
    }

    @Test
    void contactRequestsAreForTheSystemAdministrator() throws Exception {
        ContactSupportForm form = new ContactSupportForm();
        form.setTitle("Invoice");
        form.setEmail("boss@example.org");
        // The request is saved directly for company 1. A company admin listing requests gets the
        // invalid page.
        assertTrue(CPBean.saveContactSupport(1, form));
        assertEquals("/WEB-INF/jsp/cp/invalid.jsp", run("/cp/contactSupportList", null, request(session, "/cp/contactSupportList.do")).getPath());

        HttpSession root = session();
        com.minovel.livechat.cp.User user = new com.minovel.livechat.cp.User();
        // A session user with CP_ROOT_SECURITY status is built by hand, since only that status
        // reaches the list.
        user.setStatus(CPConstant.CP_ROOT_SECURITY);
        root.setAttribute("user", user);
        HttpServletRequest request = request(root, "/cp/contactSupportList.do");
        run("/cp/contactSupportList", null, request);
        List list = (List) request.getAttribute("contactSupportList");
        ContactSupportForm shown = (ContactSupportForm) list.get(0);
        assertEquals("Invoice", shown.getTitle());
        // After the request is deleted by id, type history still returns it.
        run("/cp/contactSupportList", null, request(root, "/cp/contactSupportList.do", "type", "delete", "id", String.valueOf(shown.getId())));
        request = request(root, "/cp/contactSupportList.do", "type", "history");
        run("/cp/contactSupportList", null, request);
        assertEquals("Invoice", ((ContactSupportForm) ((List) request.getAttribute("contactSupportList")).get(0)).getTitle());
    }

    @Test
    void anAgentAndACustomerAreDropped() throws Exception {
        Operator agent = new Operator("dropme", 0);
        agent.setHasLogin(true);
        // The agent is marked logged in and added to the current company, and the customer is
        // added to company 1, so the drop action finds both. Its message joins one success
        // sentence per dropped party.
        Util.getCompanyInfo().addOperator(agent);
        Util.addUser(1, new User("Dropped", "", "", "", "", "10.3.3.3", "", Locale.ENGLISH));
        HttpServletRequest request = request(session, "/cp/dropAgentCustomer.do", "account", "dropme", "name", "Dropped");
        run("/cp/dropAgentCustomer", null, request);
        assertEquals("Drop dropme success. Drop Dropped success. ", request.getAttribute("message"));
        assertNull(Util.getCompanyInfo().getOperator("dropme"));
        assertNull(Util.getCompanyInfo().getUser("Dropped"));
    }

    @Test
    void transcriptIsShownByCookieAndExported() throws Exception {
        // Two work rows: the first has a guest e-mail and a start time, the second has an empty
        // e-mail and a null start time.
        DBUtil.executeUpdate("insert into operator_work(id,companyid,guest_name,guest_email,comming_time,start_time,end_time) values"
                + "(9001,1,'Tom','tom@example.org','2026-03-02 10:00:00','2026-03-02 10:01:00','2026-03-02 10:11:00'),"
                + "(9002,1,'Una','','2026-03-02 11:00:00',null,'2026-03-02 11:05:00')");
        DBUtil.executeUpdate("insert into feedback_question(id,companyid,question,flag) values(9101,1,'Helpful?','Y')");
        // Links chat 9001 to question 9101 with result 1, plus a comment.
        DBUtil.executeUpdate("insert into feedback_result values(9001,9101,1)");
        DBUtil.executeUpdate("insert into feedback_comment values(9001,'Great')");

        HttpServletRequest request = request(session(), "/cp/e_transcript.do", "chatID", "9001");
        // The session has no user, so access comes only from the login cookies. A guessed password
        // cookie in the next request sends it to the login page.
        Web.cookies(request, Web.loginCookies("admin", "admin"));
        assertEquals("/WEB-INF/jsp/cp/transcript.jsp", run("/cp/e_transcript", null, request).getPath());
        assertEquals(1, ((FeedbackForm) ((List) request.getAttribute("feedbackList")).get(0)).getResult());
        assertEquals("Great", request.getAttribute("comment"));
        request = request(session(), "/cp/e_transcript.do", "chatID", "9001");
        Web.cookies(request, new Cookie("account", "admin"), new Cookie("password", "guess"));
        assertEquals("/WEB-INF/jsp/cp/login.jsp", run("/cp/e_transcript", null, request).getPath());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Export writes an Excel workbook to the response stream, which is read back with jxl. It
        // holds a header row plus one row per work record in the given date range, three rows
        // here.
        run("/cp/export", null, request(session, "/cp/export.do", "startDate", "20260302", "endDate", "20260302"), response(out, new String[1]));
        Workbook workbook = Workbook.getWorkbook(new ByteArrayInputStream(out.toByteArray()));
        Sheet sheet = workbook.getSheet(0);
        assertEquals("会话ID", sheet.getCell(0, 0).getContents());
        assertEquals(3, sheet.getRows());
        assertEquals("9001", sheet.getCell(0, 1).getContents());
        // Column 6 holds the guest name. The second record, which has an empty e-mail and no start
        // time, is expected to show that cell in a red font.
        assertEquals("Tom", sheet.getCell(6, 1).getContents());
        assertEquals(jxl.format.Colour.RED, sheet.getCell(6, 2).getCellFormat().getFont().getColour());
        workbook.close();
    }
}

/*
 * Runs the notification, survey-question and banned-IP actions of the control panel as the company
 * 1 admin, using one session opened after the platform loads. Each test adds an item through a
 * save action, then checks that a repeated or empty entry is refused where the action supports
 * that. It then changes the item, and finally deletes it through the matching list action's
 * type=delete parameter. Notification accounts are also checked in the cached CompanyInfo, which
 * the actions are expected to update alongside the database.
 */
package com.minovel.livechat.cp.action;

import static com.minovel.livechat.test.Web.login;
import static com.minovel.livechat.test.Web.messages;
import static com.minovel.livechat.test.Web.request;
import static com.minovel.livechat.test.Web.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.minovel.common.DBUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.company.IMAccount;
import com.minovel.livechat.cp.form.BanIpForm;
import com.minovel.livechat.cp.form.FeedbackForm;
import com.minovel.livechat.cp.form.NotificationForm;
import com.minovel.livechat.test.TestPlatform;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** GTalk notification accounts, survey questions and banned IPs. */
class NotificationFeedbackBanTest {

    /**
     * Shared admin session, set once before any test runs.
     */
    static HttpSession session;

    @BeforeAll
    static void admin() throws Exception {
        TestPlatform.load();
        session = login("admin", "admin");
    }

    /**
     * Builds a form that pairs an operator account with its chat account.
     */
    private static NotificationForm notification(String account, String imAccount) {
        NotificationForm form = new NotificationForm();
        form.setAccount(account);
        form.setIm_account(imAccount);
        return form;
    }

    @Test
    void notificationAccountsAreAddedOnceChangedAndDeleted() throws Exception {
        // The operator must exist before it can get a notification account. The save puts an
        // account-to-name map on the request, which maps the new operator to its display name.
        DBUtil.executeUpdate("insert into operator(account,password,name,flag,companyid) values('nora','pw','Nora',0,1)");
        HttpServletRequest request = request(session, "/cp/notificationSave.do", "add", "true");
        run("/cp/notificationSave", notification("nora", "nora@gmail.com"), request);
        assertEquals("success:GTalk监控帐号增加", messages(request));
        assertEquals("Nora", ((Map) request.getAttribute("accountMap")).get("nora"));
        // The cached company is kept so the later change and delete can be checked against the
        // same object.
        CompanyInfo company = Util.getCompanyInfo(1);
        IMAccount account = company.getIMAccountByAgent("nora");
        assertEquals("nora@gmail.com", account.getImAccount());

        request = request(session, "/cp/notificationSave.do", "add", "true");
        // add=true marks a new entry. A second chat account for the same operator is refused with
        // exist.error, and an empty chat account with null.input.
        run("/cp/notificationSave", notification("nora", "other@gmail.com"), request);
        assertEquals("exist.error:接线员帐号或GTalk帐号", messages(request));
        request = request(session, "/cp/notificationSave.do", "add", "true");
        run("/cp/notificationSave", notification("nora", ""), request);
        assertEquals("null.input:GTalk帐号", messages(request));

        NotificationForm change = notification("nora", "nora2@gmail.com");
        // A change needs the saved entry's id and add=false; the cache then returns the new chat
        // account for the same operator.
        change.setId(account.getId());
        run("/cp/notificationSave", change, request(session, "/cp/notificationSave.do", "add", "false"));
        assertEquals("nora2@gmail.com", company.getIMAccountByAgent("nora").getImAccount());

        request = request(session, "/cp/notificationList.do", "type", "delete", "id", String.valueOf(account.getId()));
        // Delete forwards back to the list page, drops the cache entry and removes the row from
        // t_im_notification.
        assertEquals("/WEB-INF/jsp/cp/notificationList.jsp", run("/cp/notificationList", null, request).getPath());
        assertNull(company.getIMAccountByAgent("nora"));
        assertEquals(0, DBUtil.query("select count(*) from t_im_notification where account='nora'").getInt(0, 0));
    }

    @Test
    void surveyQuestionsAreAddedChangedAndDeleted() throws Exception {
        FeedbackForm form = new FeedbackForm();
        form.setQuestion("Was it quick?");
        form.setFlag("Y");
        // A new question with flag Y; an add redirects to the list.
        assertEquals("/cp/feedbackList.do", run("/cp/saveFeedback", form, request(session, "/cp/saveFeedback.do", "op", "add")).getPath());
        HttpServletRequest request = request(session, "/cp/feedbackList.do");
        run("/cp/feedbackList", null, request);
        List list = (List) request.getAttribute("feedbackList");
        // The newest question is taken from the end of the list, so the list is expected in
        // insertion order.
        FeedbackForm saved = (FeedbackForm) list.get(list.size() - 1);
        assertEquals("Was it quick?", saved.getQuestion());

        request = request(session, "/cp/viewFeedback.do", "id", String.valueOf(saved.getId()));
        run("/cp/viewFeedback", null, request);
        form = (FeedbackForm) request.getAttribute("feedbackForm");
        form.setFlag("N");
        // op view saves the loaded form as a change to the same row, here switching its flag to N.
        run("/cp/saveFeedback", form, request(session, "/cp/saveFeedback.do", "op", "view"));
        assertEquals("N", DBUtil.query("select flag from feedback_question where id=" + saved.getId()).get(0, 0));

        // type delete with the question id removes its row from feedback_question.
        run("/cp/feedbackList", null, request(session, "/cp/feedbackList.do", "type", "delete", "id", String.valueOf(saved.getId())));
        assertEquals(0, DBUtil.query("select count(*) from feedback_question where id=" + saved.getId()).getInt(0, 0));
    }

    @Test
    void ipsAreBannedOnceAndFreed() throws Exception {
        BanIpForm form = new BanIpForm();
        form.setIp("10.6.6.6");
        // The first ban redirects to the list.
        assertEquals("/cp/banIpList.do", run("/cp/banIpSave", form, request(session, "/cp/banIpSave.do", "add", "true")).getPath());
        HttpServletRequest request = request(session, "/cp/banIpSave.do", "add", "true");
        run("/cp/banIpSave", form, request);
        // Banning the same IP again reports setting.ip.exist.error with the IP, and an empty IP
        // fails the format check.
        assertEquals("setting.ip.exist.error:10.6.6.6", messages(request));
        form.setIp("");
        request = request(session, "/cp/banIpSave.do", "add", "true");
        run("/cp/banIpSave", form, request);
        assertEquals("format.error:IP", messages(request));

        request = request(session, "/cp/banIpList.do");
        run("/cp/banIpList", null, request);
        // The save returns no id, so the banned entry is found again by IP in the list to get the
        // id that the delete needs.
        BanIpForm banned = banned((List) request.getAttribute("banIpList"), "10.6.6.6");
        request = request(session, "/cp/banIpList.do", "type", "delete", "id", String.valueOf(banned.getId()));
        run("/cp/banIpList", null, request);
        assertNull(banned((List) request.getAttribute("banIpList"), "10.6.6.6"));
    }

    /**
     * Linear search by IP that returns null when no entry matches; the last assertion uses that
     * null to show the entry was deleted.
     */
    private static BanIpForm banned(List list, String ip) {
        for (Object form : list) {
            if (ip.equals(((BanIpForm) form).getIp())) {
                return (BanIpForm) form;
            }
        }
        return null;
    }
}

/*
 * Tests the customer side of the chat. It covers the ban check and entry form of the customer
 * action, entering a chat through GuestServlet, talking to an agent, leaving a message when nobody
 * answers, saving survey answers, the auto-welcome rule and an agent's view of an IP's visits. The
 * assertions often read the database rows that the actions write, and they compare end codes and
 * escaped text. Tests that change the shared company state (parameters, operators, availability)
 * set it back before they finish.
 */
package com.minovel.livechat.chat;

import static com.minovel.livechat.test.Web.request;
import static com.minovel.livechat.test.Web.run;
import static com.minovel.livechat.test.Web.session;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.minovel.common.DBUtil;
import com.minovel.common.RecordSet;
import com.minovel.livechat.GuestServlet;
import com.minovel.livechat.Operator;
import com.minovel.livechat.Util;
import com.minovel.livechat.alivesite.AgentClientHelper;
import com.minovel.livechat.alivesite.ChatInfo;
import com.minovel.livechat.cp.SelfPage;
import com.minovel.livechat.online.SessionUtil;
import com.minovel.livechat.test.Container;
import com.minovel.livechat.test.TestPlatform;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** IP history, enter a chat, chat, leave a message, survey, auto welcome. */
class CustomerTest {

    @BeforeAll
    static void platform() {
        TestPlatform.load();
        // Cara is the agent who logs in through agentLogin in the second test.
        DBUtil.executeUpdate("insert into operator(account,password,name,flag,companyid) values('cara','pw','Cara',0,1)");
    }

    /** What GuestServlet shows at /guestChat.do for these parameters: the request it forwarded to chat.jsp. */
    static HttpServletRequest enter(String ip, String... parameters) throws Exception {
        // The parameters come as name/value pairs; the remote address is stubbed so that each
        // customer gets his own IP.
        HttpServletRequest request = request(session(), "/guestChat.do", parameters);
        when(request.getRemoteAddr()).thenReturn(ip);
        RequestDispatcher chatPage = mock(RequestDispatcher.class);
        // Only the chat.jsp dispatcher is stubbed. The verify below fails unless the servlet
        // forwarded there with this request and response.
        when(request.getRequestDispatcher("/WEB-INF/jsp/chat/chat.jsp")).thenReturn(chatPage);
        HttpServletResponse response = mock(HttpServletResponse.class);
        // Anything the servlet writes goes into a StringWriter that no one reads.
        when(response.getWriter()).thenReturn(new PrintWriter(new StringWriter()));
        new GuestServlet().doPost(request, response);
        verify(chatPage).forward(request, response);
        return request;
    }

    @Test
    void bannedIpIsRefusedAndAFreeOneGetsTheForm() throws Exception {
        // The ban row and the stubbed remote address make this request come from a banned IP, so
        // it ends on ban.jsp.
        DBUtil.executeUpdate("insert into t_banlist(companyid,ip) values(1,'10.66.0.1')");
        HttpServletRequest request = request(session(), "/chat/customer.do", "url", "http://www.shop.example/");
        when(request.getRemoteAddr()).thenReturn("10.66.0.1");
        assertEquals("/WEB-INF/jsp/chat/ban.jsp", run("/chat/customer", null, request).getPath());

        // A request without the banned address gets the entry form. Because no availability has
        // been switched on, "available" is FALSE.
        request = request(session(), "/chat/customer.do", "url", "http://www.shop.example/");
        assertEquals("/WEB-INF/jsp/chat/customer.jsp", run("/chat/customer", null, request).getPath());
        assertEquals(Boolean.FALSE, request.getAttribute("available"));
        assertEquals("http://www.shop.example/", request.getAttribute("url"));
        assertTrue(request.getAttribute("issueCategories") instanceof List);
    }

    @Test
    void customersOfOneNameAreToldApartAndChatWithAnAgent() throws Exception {
        // A second "Lee" from another IP is renamed "Customer_1 Lee", so both can chat at once.
        HttpServletRequest first = enter("10.7.0.1", "name", "Lee", "email", "lee@example.org", "url", "http://www.shop.example/x", "issue", "Where is my tea?");
        HttpServletRequest second = enter("10.7.0.2", "name", "Lee");
        assertEquals("Customer_1 Lee", second.getAttribute("name"));
        // The seqno on the request is the id of the customer's operator_work row.
        long seqno = (Long) first.getAttribute("seqno");
        RecordSet work = DBUtil.query("select guest_name,guest_email,guest_ip,guest_site from operator_work where id=" + seqno);
        assertEquals("Lee", work.get(0, 0));
        assertEquals("10.7.0.1", work.get(0, 2));
        assertEquals("shop", work.get(0, 3));

        HttpServletRequest agent = request(session(), "/dwr");
        // agentLogin answers "1" when the account and password match.
        assertEquals("1", AgentClientHelper.agentLogin(agent, "cara", "pw"));
        assertTrue(AgentClientHelper.listen(agent, "Lee"));
        assertTrue(ChatHelper.sendMessage("Lee", "Hello?"));
        List messages = AgentClientHelper.refreshMessages(agent, "cara", 0);
        assertEquals("Hello?", ((com.minovel.livechat.Message) messages.get(messages.size() - 1)).getMessage());
        AgentClientHelper.sendMessage(agent, "Lee", "Your tea <ships> today");
        ChatInfo info = ChatHelper.refresh("Lee", true, "tha");
        assertTrue(info.isStatus() && info.isCanInput());
        // The agent's markup is escaped in what the customer sees: <ships> becomes &lt;ships&gt;.
        assertTrue(info.getMessages().toString().contains("Cara: Your tea &lt;ships&gt; today"), info.getMessages().toString());
        assertFalse(info.isForwardToMail());

        // A customer who chatted with an agent ends with normal_exit 4. His line and the agent's
        // account are kept under the same seqno, and later refreshes report the chat as closed.
        ChatHelper.logout("Lee");
        assertEquals("4", DBUtil.query("select normal_exit from operator_work where id=" + seqno).get(0, 0));
        assertEquals("Hello?", DBUtil.query("select content from chat_record where id=" + seqno + " and from_name='Lee'").get(0, 0));
        assertEquals("cara", DBUtil.query("select account from operator_work_agent where id=" + seqno).get(0, 0));
        assertFalse(ChatHelper.refresh("Lee", false, "").isStatus());
        // The second Lee, who never had an agent, ends with normal_exit 6.
        ChatHelper.logout("Customer_1 Lee");
        assertEquals("6", DBUtil.query("select normal_exit from operator_work where id=" + second.getAttribute("seqno")).get(0, 0));
        AgentClientHelper.agentLogout(agent);
    }

    @Test
    void unansweredCustomerLeavesAMessage() throws Exception {
        // Entering with available=false stores the message and returns the alert script that the
        // test looks for.
        String offline = Container.get("/guestChat.do?name=Pat&issue=Hours&available=false");
        assertTrue(offline.contains("alert( '发送留言成功，谢谢配合' )"), offline);
        // With a forward time of 0, a few milliseconds of waiting are enough for refresh to offer
        // the mail form. The value is then put back to 1200.
        Util.getCompanyInfo().putParam("forward_to_mail_time", "0");
        HttpServletRequest request = enter("10.7.0.3", "name", "Max", "phone", "123", "issue", "Call me");
        Thread.sleep(5);
        assertTrue(ChatHelper.refresh("Max", false, "").isForwardToMail());
        Util.getCompanyInfo().putParam("forward_to_mail_time", "1200");
        String seqno = String.valueOf(request.getAttribute("seqno"));
        // The forwarded message is stored together with the phone given on entry, and its markup
        // is escaped.
        assertTrue(ChatBean.sendForwardMessage(seqno, "Evenings <only>"));
        String message = DBUtil.query("select message from t_offwork_message where name='Max'").get(0, 0);
        assertTrue(message.contains("123") && message.contains("Evenings &lt;only&gt;"), message);
        // A seqno that has no chat is refused.
        assertFalse(ChatBean.sendForwardMessage("987654", "lost"));
        ChatHelper.logout("Max");
    }

    @Test
    void surveyAnswersAreSaved() throws Exception {
        // Question 9201 has flag Y and 9202 has flag N; only 9201 is answered below.
        DBUtil.executeUpdate("insert into feedback_question(id,companyid,question,flag) values(9201,1,'Solved?','Y'),(9202,1,'Hidden','N')");
        HttpServletRequest request = request(session(), "/chat/feedback.do", "sessionId", "7001");
        run("/chat/feedback", null, request);
        assertTrue(((List) request.getAttribute("feedbackQuestionList")).size() >= 1);
        // Each answer is sent as "feedback" plus the question id, so feedback9201 carries the
        // answer to question 9201.
        run("/chat/saveFeedback", null, request(session(), "/chat/saveFeedback.do", "sessionId", "7001", "companyId", "1",
                "feedback9201", "1", "comment", "Thanks"));
        assertEquals("1", DBUtil.query("select result from feedback_result where session_id=7001 and question_id=9201").get(0, 0));
        assertEquals(0, DBUtil.query("select count(*) from feedback_result where question_id=9202").getInt(0, 0));
        assertEquals("Thanks", DBUtil.query("select comment from feedback_comment where session_id=7001").get(0, 0));
        // A save without a comment stores the answer but no comment row.
        run("/chat/saveFeedback", null, request(session(), "/chat/saveFeedback.do", "sessionId", "7002", "companyId", "1", "feedback9201", "0"));
        assertEquals("0", DBUtil.query("select result from feedback_result where session_id=7002 and question_id=9201").get(0, 0));
        assertEquals(0, DBUtil.query("select count(*) from feedback_comment where session_id=7002").getInt(0, 0));
    }

    @Test
    void visitorIsWelcomedOnlyWhenAgentsAreOnAndHeHasNotJustChatted() throws Exception {
        // With no agent online, no visitor is welcomed.
        assertFalse(Util.needWelcome("1", "10.8.0.1"));
        Operator agent = new Operator("welcomer", 0);
        Util.getCompanyInfo().addOperator(agent);
        Util.setAvailable(1, true);
        try {
            assertTrue(Util.needWelcome("1", "10.8.0.1"));
            // A visitor whose chat started just now is not welcomed again, while one whose chat
            // was an hour ago is.
            DBUtil.executeUpdate("insert into operator_work(companyid,guest_ip,comming_time) values(1,'10.8.0.2',now())");
            assertFalse(Util.needWelcome("1", "10.8.0.2"));
            DBUtil.executeUpdate("insert into operator_work(companyid,guest_ip,comming_time) values(1,'10.8.0.3',now() - interval 1 hour)");
            assertTrue(Util.needWelcome("1", "10.8.0.3"));
            // The welcome timeout is the company's autoWelcomeTime parameter, read as an int.
            assertEquals(Integer.parseInt(Util.getCompanyInfo().getParam("autoWelcomeTime")), Util.getWelcomeTimeout("1"));
        } finally {
            Util.setAvailable(1, false);
            Util.getCompanyInfo().getAllOperator().remove(agent);
        }
    }

    @Test
    void agentSeesTheVisitsOfAnIp() throws Exception {
        SessionUtil.getInstance().visit("h1", "10.9.1.1", "", "http://www.shop.example/tea", "Opera/9.80");
        Operator agent = new Operator("historian", 0);
        agent.setIp("127.0.0.1");
        Util.getCompanyInfo().addOperator(agent);
        HttpServletRequest request = request(session(), "/chat/ipHistory.do", "account", "historian", "ip", "10.9.1.1");
        run("/chat/ipHistory", null, request);
        SelfPage page = (SelfPage) request.getAttribute("selfPage");
        assertEquals(1, page.getList().size());
        // An account that is not among the company's operators gets a message in place of the
        // history.
        request = request(session(), "/chat/ipHistory.do", "account", "nobody", "ip", "10.9.1.1");
        run("/chat/ipHistory", null, request);
        assertEquals("You have no privilege to accpress", request.getAttribute("message"));
        Util.getCompanyInfo().getAllOperator().remove(agent);
    }
}

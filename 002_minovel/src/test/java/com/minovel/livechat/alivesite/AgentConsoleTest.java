/*
 * Tests the agent console against a loaded test platform. Agents log in through the real
 * checkLogin action, and the request that comes back then stands in for that agent's later
 * AgentClientHelper calls. Customers are put straight into company 1's user list, and types polls
 * an agent's waiting info events to show what each action delivered. Logins, customers and
 * conferences live in static state (Util, SessionUtil) that all tests share, so each test logs its
 * agents out at the end; otherwise the next test would find them still registered.
 */
package com.minovel.livechat.alivesite;

import static com.minovel.livechat.test.Web.request;
import static com.minovel.livechat.test.Web.run;
import static com.minovel.livechat.test.Web.session;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minovel.common.DBUtil;
import com.minovel.livechat.Message;
import com.minovel.livechat.Operator;
import com.minovel.livechat.User;
import com.minovel.livechat.Util;
import com.minovel.livechat.chat.ChatBean;
import com.minovel.livechat.chat.ChatHelper;
import com.minovel.livechat.hibernate.platform.hbm.Conference;
import com.minovel.livechat.hibernate.platform.hbm.ConferenceMessage;
import com.minovel.livechat.online.OnlineGuestInfo;
import com.minovel.livechat.online.SessionUtil;
import com.minovel.livechat.test.Container;
import com.minovel.livechat.test.TestPlatform;
import com.minovel.livechat.test.Web;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Invite a visitor, log in and out, the queue, hand a customer on, conferences, availability. */
class AgentConsoleTest {

    @BeforeAll
    static void agents() {
        // Ann and Ben have flag 0 and Cid flag 1, all in company 1, the company every later call
        // works on; shortcut group 95 and the notice are read back in agentsWorkTheQueue.
        TestPlatform.load();
        DBUtil.executeUpdate("insert into operator(account,password,name,flag,companyid) values"
                + "('ann','pw','Ann',0,1),('ben','pw','Ben',0,1),('cid','pw','Cid',1,1)");
        DBUtil.executeUpdate("insert into shortcut_group(id,companyid,groupname) values(95,1,'Polite')");
        DBUtil.executeUpdate("insert into shortcut_detail(companyid,shortcut,groupid) values(1,'One moment please',95)");
        DBUtil.executeUpdate("insert into notice(companyid,detail,flag,create_time) values(1,'Prices change monday','Y',now())");
        // The platform is loaded again after the inserts, so that anything it reads at load time
        // includes the new rows.
        TestPlatform.load();
    }

    /** An agent console logged in through AgentMainAction.checkLogin; its request stands for its DWR calls. */
    static HttpServletRequest console(String account) throws Exception {
        // The mapping decides the result page: main.jsp means the password matched, while
        // login.jsp is the outcome the first test checks with a bad password. The session on this
        // request keeps the "agent" attribute.
        HttpServletRequest request = request(session(), "/chat/agent.do", "method", "checkLogin", "account", account, "password", "pw");
        assertEquals("/WEB-INF/jsp/chat/main.jsp", run("/chat/agent", null, request).getPath());
        return request;
    }

    static User customer(String name) {
        User user = new User(name, "", "", "Question", "http://www.shop.example/", "10.5.0." + name.length(), "", Locale.ENGLISH);
        // Adds the customer to company 1 directly, without going through the chat entry page.
        Util.addUser(1, user);
        return user;
    }

    /**
     * Returns the type codes of the info events waiting for this console's own agent. The tests
     * call it once before an action to discard older events, so that the next call shows only what
     * that action produced.
     */
    static List<Integer> types(HttpServletRequest console) {
        List<Integer> types = new ArrayList<Integer>();
        for (Object info : AgentClientHelper.refreshAgentInfos(console, AgentClientHelper.getOperatorName(console).toLowerCase(), 0)) {
            types.add(((AgentInfo) info).getType());
        }
        return types;
    }

    @Test
    void agentLogsInOnceWithHisPasswordAndOut() throws Exception {
        // A wrong password leaves the agent on the login page and does not log him in.
        HttpServletRequest request = request(session(), "/chat/agent.do", "method", "checkLogin", "account", "ann", "password", "bad");
        assertEquals("/WEB-INF/jsp/chat/login.jsp", run("/chat/agent", null, request).getPath());
        HttpServletRequest ann = console("ann");
        assertEquals("Ann", ((Operator) ann.getSession().getAttribute("agent")).getOperatorName());
        // A second login for ann from a fresh session is answered with LOGIN_ALREADY instead of a
        // new login.
        assertEquals(AlivesiteConstants.LOGIN_ALREADY, AgentClientHelper.agentLogin(request(session(), "/dwr"), "ann", "pw"));
        assertEquals("I", DBUtil.query("select duty_type from operator_duty where account='ann' order by id").get(0, 0));

        HttpServletRequest ben = console("ben");
        // Ben's login reaches ann as one event of type 1, and ann's logout reaches ben as type 2.
        assertEquals("[1]", types(ann).toString());
        AgentClientHelper.agentLogout(ann);
        assertNull(Util.getOperator("ann"));
        assertEquals("[2]", types(ben).toString());
        assertEquals("O", DBUtil.query("select duty_type from operator_duty where account='ann' order by id desc").get(0, 0));
        AgentClientHelper.agentLogout(ben);
    }

    @Test
    void agentsWorkTheQueue() throws Exception {
        HttpServletRequest ann = console("ann");
        HttpServletRequest ben = console("ben");
        types(ann);
        customer("Queue");
        // When ben's console polls under ann's name, the reply is a single AGENTINFO_DROPPED
        // entry. Ann's own list still holds the type 4 event from the new customer, as the next
        // line shows.
        assertEquals(AlivesiteConstants.AGENTINFO_DROPPED, ((AgentInfo) AgentClientHelper.refreshAgentInfos(ben, "ann", 0).get(0)).getType());
        assertEquals("[4]", types(ann).toString());
        assertTrue(names(AgentClientHelper.getOnlineCustomers(ann)).contains("Queue"));
        assertTrue(AgentClientHelper.getOnlineAgents(ann).size() >= 2);
        // Only the first agent to listen gets the customer; ben's later attempt is refused, and
        // ben is told of the pickup.
        assertTrue(AgentClientHelper.listen(ann, "Queue"));
        assertFalse(AgentClientHelper.listen(ben, "Queue"));
        // getOperators answers with display names, so it gives "Ann" and not the account "ann".
        assertEquals("Ann", AgentClientHelper.getOperators("Queue"));
        assertTrue(types(ben).contains(AlivesiteConstants.AGENTINFO_PICKUP));

        ChatHelper.sendMessage("Queue", "hi");
        // Reading from 0 returns the whole chat, so the customer's "hi" is the last entry.
        List<Message> received = AgentClientHelper.refreshMessages(ann, "ann", 0);
        assertEquals("hi", received.get(received.size() - 1).getMessage());
        ChatHelper.sendMessage("Queue", "a <b>tip</b>");
        AgentClientHelper.sendMessage(ann, "Queue", "hello");
        // The customer's view shows the agent's reply with his display name in front.
        assertTrue(ChatHelper.refresh("Queue", false, "").getMessages().toString().contains("Ann: hello"));

        SessionUtil.getInstance().visit("v1", "10.5.9.9", "", "http://www.shop.example/", "Opera/9.80");
        assertEquals("10.5.9.9", ipOf(AgentClientHelper.getOnlineVisitors(ann), "10.5.9.9"));
        // Only one invitation per visitor succeeds, so ben's welcome to the same IP fails.
        assertTrue(AgentClientHelper.welcome(ann, "10.5.9.9"));
        assertFalse(AgentClientHelper.welcome(ben, "10.5.9.9"));

        // Shortcut groups come back as "id`name" strings, here "95`Polite"; the id then selects
        // the group's shortcuts.
        assertTrue(AgentClientHelper.getShortcutGroup(ann).contains("95`Polite"));
        assertEquals("[One moment please]", AgentClientHelper.getShortcut(ann, 95).toString());
        assertTrue(AgentClientHelper.getNotices(ann).contains("Prices change monday"));
        // The first Queue leaves and a new customer with the same name arrives. The history for
        // that name still holds the earlier chat, with the customer's markup escaped to &lt; and
        // &gt;.
        ChatHelper.logout("Queue");
        customer("Queue");
        String history = AgentClientHelper.getChatHistory(ann, "Queue");
        assertTrue(history.contains("Ann: hello") && history.contains("Queue: a &lt;b&gt;tip&lt;/b&gt;"), history);
        ChatHelper.logout("Queue");
        AgentClientHelper.agentLogout(ann);
        AgentClientHelper.agentLogout(ben);
    }

    @Test
    void invitationReachesTheVisitorOnHisNextReportOnce() throws Exception {
        // The url parameter is percent-encoded. The first report carries from=, and the later
        // reports carry again=1.
        String page = "/visit.jsp?companyId=1&url=http%3A//www.shop.example/tea";
        // A first report returns script that writes into the page and starts a timer, and it has
        // no invitation call yet.
        String first = Container.get(page + "&from=");
        assertTrue(first.contains("document.write(") && first.contains("setInterval("), first);
        assertFalse(first.contains("\nlivechatInvite();"), first);
        HttpServletRequest ann = console("ann");
        assertTrue(AgentClientHelper.welcome(ann, "127.0.0.1"));
        String next = Container.get(page + "&again=1");
        // The report after the welcome carries the invitation and no longer writes the page.
        assertTrue(next.contains("\nlivechatInvite();") && !next.contains("document.write("), next);
        // The invitation is delivered once: the report after it has no call.
        assertFalse(Container.get(page + "&again=1").contains("livechatInvite();"));
        // Three reports leave one viewed page, so the again=1 reports add no page to the visitor's
        // list.
        assertEquals(1, SessionUtil.getInstance().getOnlineGuestInfo("127.0.0.1").getViewedPage().size());
        AgentClientHelper.agentLogout(ann);
    }

    /**
     * Returns the IP itself when a visitor has it and null otherwise, which lets assertEquals do
     * the check.
     */
    private static String ipOf(List<OnlineGuestInfo> visitors, String ip) {
        for (OnlineGuestInfo visitor : visitors) {
            if (visitor.getIp().equals(ip)) {
                return ip;
            }
        }
        return null;
    }

    /**
     * Joins the names with a comma after each one, so contains can check for a name.
     */
    private static String names(List<UserBaseInfo> users) {
        StringBuilder sb = new StringBuilder();
        for (UserBaseInfo user : users) {
            sb.append(user.getName()).append(',');
        }
        return sb.toString();
    }

    @Test
    void customersAreHandedOnLeftEndedAndBanned() throws Exception {
        HttpServletRequest ann = console("ann");
        HttpServletRequest ben = console("ben");
        User user = customer("Handed");
        AgentClientHelper.listen(ann, "Handed");
        types(ben);
        // Handing a customer on puts a type 8 event in the target's list. The customer becomes
        // ben's only once ben accepts.
        assertTrue(AgentClientHelper.transfer(ann, "ben", "Handed"));
        assertEquals("[8]", types(ben).toString());
        assertTrue(AgentClientHelper.acceptTransfer(ben, "Handed", "ann"));
        assertTrue(user.getOperators().contains("ben"));
        // Handing a customer to an unknown account is refused.
        assertFalse(AgentClientHelper.transfer(ben, "nobody", "Handed"));

        // The leaving agent is taken off the customer's operators, and the end status is set to
        // OPERATOR_NORMAL_LEAVE.
        AgentClientHelper.leave(ann, "Handed");
        assertFalse(user.getOperators().contains("ann"));
        assertEquals(User.OPERATOR_NORMAL_LEAVE, user.getEndStatus());
        // Ending the chat removes the customer from the company. The work row gets normal_exit 5,
        // and at least two chat lines are stored under the same seqno.
        AgentClientHelper.terminal(ben, "Handed");
        assertNull(Util.getCompanyInfo().getUser("Handed"));
        assertEquals("5", DBUtil.query("select normal_exit from operator_work where id=" + user.getSeqno()).get(0, 0));
        assertTrue(DBUtil.query("select count(*) from chat_record where id=" + user.getSeqno()).getInt(0, 0) >= 2);

        User waiting = customer("Assigned");
        types(ben);
        // Assigning a waiting customer puts a type 17 event in the assignee's list.
        assertTrue(AgentClientHelper.assign(ann, "Assigned", "ben"));
        assertEquals("[17]", types(ben).toString());
        assertTrue(AgentClientHelper.banUser(ann, "Assigned"));
        // The ban is stored for the customer's IP, here 10.5.0.8.
        assertTrue(ChatBean.checkBan(1, waiting.getIp()));
        ChatHelper.logout("Assigned");
        // Once the customer has logged out, he can no longer be assigned.
        assertFalse(AgentClientHelper.assign(ann, "Assigned", "ben"));
        AgentClientHelper.agentLogout(ann);
        AgentClientHelper.agentLogout(ben);
    }

    @Test
    void conferenceIsSavedWhenTheLastAgentLeaves() throws Exception {
        HttpServletRequest ann = console("ann");
        HttpServletRequest ben = console("ben");
        HttpServletRequest cid = console("cid");
        String id = AgentClientHelper.applyAgentConference(ann, "ben");
        types(cid);
        assertTrue(AgentClientHelper.agentInviteAgent(ann, id, "cid"));
        // The invited agent receives only a conference system message.
        assertEquals("[" + AlivesiteConstants.AGENTINFO_CONFERENCESYSTEMMESSAGE + "]", types(cid).toString());
        // Inviting ben, who is already in the conference, is refused.
        assertFalse(AgentClientHelper.agentInviteAgent(ann, id, "ben"));
        types(ben);
        AgentClientHelper.agent2Agent(ann, id, "Who knows the price?");
        // The message reaches the other member as a CONFERENCEMESSAGE, with its text under the
        // "message" key.
        AgentInfo info = (AgentInfo) AgentClientHelper.refreshAgentInfos(ben, "ben", 0).get(0);
        assertEquals(AlivesiteConstants.AGENTINFO_CONFERENCEMESSAGE, info.getType());
        assertEquals("Who knows the price?", info.getInfos().get("message"));
        AgentClientHelper.agent2Agent(ben, id, "Ten");
        // The conference stays in Util.conferences until the last of the three agents leaves. Then
        // it is removed and saved as a record.
        AgentClientHelper.agentLeaveAgent(ann, id);
        AgentClientHelper.agentLeaveAgent(ben, id);
        AgentClientHelper.agentLeaveAgent(cid, id);
        assertNull(Util.conferences.get(Integer.valueOf(id)));

        // The admin control panel lists the saved records. The test takes the first one and opens
        // it by id to read its messages.
        HttpServletRequest request = request(Web.login("admin", "admin"), "/cp/conferenceRecordList.do");
        run("/cp/conferenceRecordList", null, request);
        Conference saved = (Conference) ((List) request.getAttribute("conferenceRecordList")).get(0);
        request = request(request.getSession(), "/cp/viewConferenceRecord.do", "id", String.valueOf(saved.getId()));
        run("/cp/viewConferenceRecord", null, request);
        List messages = ((Conference) request.getAttribute("conference")).getMessages();
        // The account stored on the record is that of ann, who started the conference. The two
        // messages are followed by the leave notice, in the order they happened.
        assertEquals("ann", saved.getAccount());
        assertEquals("Who knows the price?", ((ConferenceMessage) messages.get(0)).getMessage());
        assertEquals("Ten", ((ConferenceMessage) messages.get(1)).getMessage());
        assertEquals("Ann has left the chat.", ((ConferenceMessage) messages.get(2)).getMessage());
        AgentClientHelper.agentLogout(ann);
        AgentClientHelper.agentLogout(ben);
        AgentClientHelper.agentLogout(cid);
    }

    @Test
    void availabilityReachesTheOtherAgents() throws Exception {
        HttpServletRequest ann = console("ann");
        HttpServletRequest ben = console("ben");
        types(ben);
        // Switching availability tells the other agents with an AGENTINFO_AVAILABLE_SWITCH event
        // carrying "available", and writes a t_log line for the agent.
        assertTrue(AgentClientHelper.setAvailable(ann, "true"));
        AgentInfo info = (AgentInfo) AgentClientHelper.refreshAgentInfos(ben, "ben", 0).get(0);
        assertEquals(AlivesiteConstants.AGENTINFO_AVAILABLE_SWITCH, info.getType());
        assertEquals("true", info.getInfos().get("available"));
        assertEquals("true", AgentClientHelper.getAvailable());
        assertEquals("ann set avaiable to true", DBUtil.query("select detail from t_log where account='ann'").get(0, 0));
        // Availability is set back to false, the state the other tests expect at their start.
        AgentClientHelper.setAvailable(ann, "false");
        assertEquals("false", AgentClientHelper.getAvailable());
        AgentClientHelper.agentLogout(ann);
        AgentClientHelper.agentLogout(ben);
    }
}

package com.minovel.gtalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minovel.common.DBUtil;
import com.minovel.livechat.Operator;
import com.minovel.livechat.User;
import com.minovel.livechat.Util;
import com.minovel.livechat.chat.ChatHelper;
import com.minovel.livechat.test.TestPlatform;

import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * GTalk through the local XMPP server of scripts/setup-xmpp.sh (domain gmail.com, reached as
 * talk.google.com): the platform starts GTalkClient for company 1's Gmail account, an agent
 * chats with a customer from his IM account.
 */
class GTalkRoundTripTest {

    /**
     * Opened once for both tests in the setup and closed in afterAll.
     */
    static XMPPConnection agent;
    /**
     * The collector queues every Message packet that arrives from the moment it is created, so the
     * waiting notice sent when a customer is added is not lost before next() asks for it.
     */
    static PacketCollector inbox;

    @BeforeAll
    static void gtalk() throws Exception {
        TestPlatform.load();
        DBUtil.executeUpdate("update company set gmail_account='livechat@gmail.com',gmail_password='secret' where companyid=1");
        DBUtil.executeUpdate("insert into operator(account,password,name,flag,companyid) values('xena','pw','Xena',0,1)");
        DBUtil.executeUpdate("insert into t_im_notification(companyid,account,im_account) values(1,'xena','agentx@gmail.com')");
        TestPlatform.load();
        agent = connect("agentx");
        inbox = agent.createPacketCollector(new PacketTypeFilter(Message.class));
    }

    /** Logs in to the local server; Smack may try before the server's SASL offer has arrived, so it tries again. */
    static XMPPConnection connect(String user) throws Exception {
        // Allows six attempts (i from 0 to 5) with 200 ms sleeps between them, about 1 s of
        // waiting in all, and rethrows the sixth failure.
        for (int i = 0;; i++) {
            XMPPConnection connection = new XMPPConnection("127.0.0.1", 5222, "gmail.com");
            try {
                connection.login(user, "secret");
                return connection;
            } catch (XMPPException e) {
                // Each failed connection is closed before a new one is made.
                connection.close();
                if (i == 5) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @AfterAll
    static void noGtalk() {
        // Undoes the setup's update of company 1, so later platform loads from this database start
        // no GTalk client.
        DBUtil.executeUpdate("update company set gmail_account=null,gmail_password=null where companyid=1");
        agent.close();
    }

    private static String next() {
        // Waits at most 15 s, and returns null when nothing arrived so that an assertion fails
        // instead of the test hanging.
        Message message = (Message) inbox.nextResult(15000);
        return message == null ? null : message.getBody();
    }

    private static void say(XMPPConnection from, String body) throws Exception {
        from.createChat("livechat@gmail.com").sendMessage(body);
    }

    @Test
    void agentPicksUpAndChatsFromGtalk() throws Exception {
        User user = new User("Yuki", "", "", "", "http://www.shop.example/", "10.4.0.1", "", Locale.ENGLISH);
        Util.addUser(1, user);
        // Adding a customer makes the platform send this exact waiting notice to agentx.
        assertEquals("Yuki 进入系统，正等待接听", next());

        say(agent, "Yuki");
        // Pickup happens on the platform side after the XMPP message arrives, so the test polls up
        // to 100 × 100 ms, which is 10 s.
        for (int i = 0; i < 100 && user.getOperators().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("[xena]", user.getOperators().toString());
        // The operator_work row for this session records the agent type as Operator.GTALK.
        assertEquals(String.valueOf(Operator.GTALK), DBUtil.query("select agent_type from operator_work where id=" + user.getSeqno()).get(0, 0));

        say(agent, "Hi Yuki");
        String shown = "";
        // The messages from each refresh are appended, so text seen in an earlier round still
        // counts. The loop gives up after 10 s.
        for (int i = 0; i < 100 && !shown.contains("Hi Yuki"); i++) {
            Thread.sleep(100);
            shown += ChatHelper.refresh("Yuki", false, "").getMessages();
        }
        assertTrue(shown.contains("Xena: Hi Yuki"), shown);

        ChatHelper.sendMessage("Yuki", "Thanks");
        // The customer's reply reaches agentx prefixed with the customer's name.
        assertEquals("Yuki: Thanks", next());
        ChatHelper.logout("Yuki");
    }

    @Test
    void unknownImAccountGetsNoAnswer() throws Exception {
        // "stranger" can log in to the local server but has no t_im_notification row, so it gets
        // no reply within the 6 s wait.
        XMPPConnection stranger = connect("stranger");
        PacketCollector strangerInbox = stranger.createPacketCollector(new PacketTypeFilter(Message.class));
        say(stranger, "Anyone there?");
        assertNull(strangerInbox.nextResult(6000));
        stranger.close();
    }
}

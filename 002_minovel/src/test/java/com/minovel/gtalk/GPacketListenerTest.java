/*
 * Drives GPacketListener directly with Smack Message packets from agents' IM accounts. A
 * GTalkClient whose send is overridden records every outgoing message in sent, so no XMPP server
 * is needed. The setup registers two agents with IM accounts and reloads the platform. The tests
 * check pickup by customer name, relaying in both directions, the waiting-list reply, and silence
 * towards an unknown account.
 */
package com.minovel.gtalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minovel.common.DBUtil;
import com.minovel.livechat.User;
import com.minovel.livechat.Util;
import com.minovel.livechat.chat.ChatHelper;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.test.TestPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.packet.Message;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An agent answers from GTalk: GPacketListener hands each message to DialogBean and sends its answer. */
class GPacketListenerTest {

    /**
     * Each entry has the form "account <- message". The list is shared by all tests, so each test
     * clears it before acting.
     */
    static final List<String> sent = new ArrayList<String>();

    /**
     * Overriding send diverts every message the code under test sends to an IM account into sent,
     * in the order it was sent.
     */
    static GTalkClient client = new GTalkClient("livechat@gmail.com", "secret") {
        public void send(String account, String message) {
            sent.add(account + " <- " + message);
        }
    };

    @BeforeAll
    static void agentsWithImAccounts() {
        TestPlatform.load();
        // This adds two operators of company 1, gtalk1 named Gina and gtalk2 named Gus.
        DBUtil.executeUpdate("insert into operator(account,password,name,flag,companyid) values('gtalk1','pw','Gina',0,1),('gtalk2','pw','Gus',0,1)");
        DBUtil.executeUpdate("insert into t_im_notification(companyid,account,im_account) values(1,'gtalk1','gina@gmail.com'),(1,'gtalk2','gus@gmail.com')");
        // The platform is loaded again after the inserts so that its state includes the new
        // operators and their IM accounts.
        TestPlatform.load();
        Util.setGtalkClient(client);
    }

    /**
     * The listener runs in the calling thread, so by the time receive returns, any answer is
     * already in sent.
     */
    private static void receive(String from, String body) {
        Message message = new Message();
        message.setFrom(from);
        message.setBody(body);
        new GPacketListener(client).processPacket(message);
    }

    @Test
    void agentPicksUpByNameThenChatsBothWays() {
        Util.addUser(1, new User("Ann", "", "ann@example.org", "help", "http://www.shop.example/", "10.0.0.1", "", Locale.ENGLISH));
        sent.clear();
        // The sender carries the resource "/phone", yet gtalk1 still picks Ann up. The body is
        // exactly her name and she has no operator, so this is a pickup, and its empty answer
        // leaves sent empty.
        receive("gina@gmail.com/phone", "Ann");
        CompanyInfo company = Util.getCompanyInfo();
        assertTrue(company.getUser("Ann").getOperators().contains("gtalk1"));
        assertEquals("[gtalk1]", company.getPickupAgents("Ann").toString());
        assertTrue(sent.isEmpty(), sent.toString());

        // Ann now has gtalk1 as her operator, so this body is relayed to her. It is shown under
        // Gina, the operator name from the database.
        receive("gina@gmail.com/phone", "How can I help?");
        assertTrue(ChatHelper.refresh("Ann", false, "").getMessages().toString().contains("Gina: How can I help?"));

        // This is the reverse direction: the customer's text reaches the agent's bare IM account,
        // prefixed with "Ann: ".
        ChatHelper.sendMessage("Ann", "My order");
        assertEquals("[gina@gmail.com <- Ann: My order]", sent.toString());
        // Logging Ann out keeps her from appearing as a waiting customer in the other tests.
        ChatHelper.logout("Ann");
    }

    @Test
    void agentWithoutCustomersIsToldWhoWaits() {
        Util.addUser(1, new User("Bob", "", "", "", "", "10.0.0.2", "", Locale.ENGLISH));
        sent.clear();
        // Gus has no customers, and "anyone?" names no waiting user, so exactly one reply comes
        // back. It lists the waiting customers, Bob among them.
        receive("gus@gmail.com", "anyone?");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).startsWith("gus@gmail.com <- ") && sent.get(0).contains("Bob"), sent.toString());
        ChatHelper.logout("Bob");
    }

    @Test
    void unknownImAccountGetsNoAnswer() {
        sent.clear();
        receive("stranger@gmail.com/x", "hello");
        assertTrue(sent.isEmpty());
    }
}

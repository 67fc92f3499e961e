/*
 * Runs a Google Talk client on its own thread. It logs in, registers GPacketListener and
 * GRosterListener, and then drains a queue of outgoing messages every two seconds. Other threads,
 * including the packet listener, can call send() because it only adds to the LinkedBlockingQueue;
 * only the run loop creates chats and sends. A null con marks a failed or dropped login and makes
 * the loop log in again. Every 500 passes the connection is checked and rebuilt if it has dropped.
 */
package com.minovel.gtalk;

import com.minovel.livechat.Util;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.GoogleTalkConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

public class GTalkClient extends Thread {
	private static Logger log = Logger.getLogger(GTalkClient.class);
    private String account;
    private String password;
    private String post = "@gmail.com";
    private GoogleTalkConnection con;
    /**
     * Holds GTalkMessage items. The queue is unbounded, so add never blocks; send() caps its size.
     */
    private LinkedBlockingQueue messageQueue = new LinkedBlockingQueue();
    public GTalkClient(String account, String password) {
    	account = account.toLowerCase();
    	if (account.endsWith(post)) {
    		account = account.substring(0, account.length()-post.length());
    	}
    	this.account = account;
    	this.password = password;
    }
    private void login() {
        log.debug("Login to gtalk server, account="+account);
        try {
            con = new GoogleTalkConnection();
            con.login(account, password);
            log.debug("Login success");
            log.debug("Is gtalk server support create account? "
                    + con.getAccountManager().supportsAccountCreation());

            con.getRoster().setSubscriptionMode(0);

            // Only Message packets and IQ packets of type RESULT reach the listener, and
            // GPacketListener then ignores everything that is not a Message.
            PacketFilter filter = new OrFilter(new PacketTypeFilter(Message.class),
                    new IQTypeFilter(IQ.Type.RESULT));

            GPacketListener packetListener = new GPacketListener(this);
            con.addPacketListener(packetListener, filter);
            con.getRoster().addRosterListener(new GRosterListener(this));

        }
        catch (XMPPException e) {
        	log.error("Logon gtalk error, "+e.getMessage());
            if (con != null)
                con.close();
            // Leaving con null is the signal that run() uses to retry login on its next pass.
            con = null;
        }
    }
    public void send(String account, String message) {
		GTalkMessage gmessage = new GTalkMessage(account, message);
		messageQueue.add(gmessage);
		// Trimming works from the head, so the oldest queued messages are dropped: with 100001
		// items, one poll removes the first one queued.
		if (messageQueue.size() > 100000) {
			log.debug("too much data, remove the top ones");
			while (messageQueue.size()>100000) {
				messageQueue.poll();
			}
			return;
		}
    }
	public void run() {
		// Without credentials the thread ends at once, and queued messages are never sent.
		if (Util.isEmptyOrNull(account) || Util.isEmptyOrNull(password)) {
	    	log.debug("account error, stop run");
	    	return;
	    }
		login();
		// 每隔2000毫秒就监听发送队列，处理消息
		int i = 0;
		while (true) {
			try {
				Thread.sleep(2000);
				i ++;
	            if (con == null)
	                login();
	            if (con == null)
	                continue;
                // a message leaves the queue once it is sent
                for (GTalkMessage gmessage = (GTalkMessage)messageQueue.peek(); gmessage != null; gmessage = (GTalkMessage)messageQueue
						.peek()) {
					Chat newChat = con.createChat(gmessage.getAccount());
					newChat.sendMessage(gmessage.getMessage());
					messageQueue.remove(gmessage);
				}
				// 500 passes of about 2000 ms each gives roughly 1000 seconds between connection
				// checks.
				if (i%500 == 0) {
					// 每隔约16分钟检查一次连接状态，断开则重新登录
					log.debug("Send BitHeart To gtalk server");
					boolean isConnected = con.isConnected();
					log.debug("connect to gtalk server, "+isConnected);
					if (!isConnected) {
						if (con != null) {
							con.close();
						}
						con = null;
						login();
					}
					i = 0;
				}
				
			} catch (Exception e) {
				log.error("Connect to gtalk error", e);
				e.printStackTrace();
				log.debug("Close con, and login again");
				con.close();
				con = null;
				login();
			}
		}
	}
	private void close() {
		if (con != null)
			con.close();
	}
	public GoogleTalkConnection getConnection() {
		return con;
	}
	private void test(GoogleTalkConnection con) throws XMPPException {
		System.out.println("test");
		Presence presence = con.getRoster().getPresence("contact@mail.example");
		if (presence != null) {
			System.out.println(presence.getType());
			System.out.println(presence.getStatus());
			System.out.println(presence.getFrom());
		} else {
			System.out.println("contact null");
		}
	}
    public static void main(String[] args) throws Exception {
    	GTalkClient instance = new GTalkClient("alivesite", "");
    	instance.start();
		instance.send("contact@mail.example", "hi");
		System.out.println("logon, begin sleep");
		Thread.sleep(1000000);
    	instance.close();
    	System.out.println("end");
    }

}

/*
 * Turns each incoming chat message into an automatic reply. The sender's bare account and the
 * message body go to DialogBean, and any non-empty answer goes to GTalkClient.send, which queues
 * it for the client's sending thread.
 */
package com.minovel.gtalk;

import com.minovel.livechat.talk.DialogBean;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class GPacketListener implements PacketListener {
	private static Logger log = Logger.getLogger(GPacketListener.class);
	private GTalkClient instance;
	public GPacketListener(GTalkClient instance) {
		this.instance = instance;
	}
	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof Message) {
			Message message = (Message)packet;
			// 去掉发送方地址中的资源部分
			String account = message.getFrom();
			// For example, "user@host/res" becomes "user@host". A sender with no slash is kept
			// whole.
			int pos = account.indexOf("/");
			if (pos != -1) {
				account = account.substring(0, pos);
			}
			if (Message.Type.ERROR.equals(message.getType())) {
				return;
			}
			String response = DialogBean.getInstance().getAnswer(account, message.getBody());
			if (response != null && response.length() > 0) {
				instance.send(account, response);
			}
			
		}
	}

}

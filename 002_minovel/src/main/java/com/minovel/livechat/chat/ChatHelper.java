/*
 * Handles visitor-side chat calls against the company's in-memory state: closing the window,
 * sending a message, and the periodic refresh. Messages and typing changes are pushed to every
 * logged-in operator using the ALIVESITE client, while refresh reads the user's message list into
 * HTML lines.
 */
package com.minovel.livechat.chat;

import com.minovel.livechat.Message;
import com.minovel.livechat.Operator;
import com.minovel.livechat.User;
import com.minovel.livechat.Util;
import com.minovel.livechat.alivesite.AgentInfo;
import com.minovel.livechat.alivesite.AlivesiteConstants;
import com.minovel.livechat.alivesite.ChatInfo;
import com.minovel.livechat.company.CompanyInfo;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ChatHelper {
	private static Logger log = Logger.getLogger(ChatHelper.class);

	/**
	 * Records end status 6 when the user never chatted and 4 otherwise, then removes the user; an
	 * unknown name does nothing, and exceptions are printed and swallowed.
	 */
	public static void logout(String name) {
		log.debug(name + " close chat window");
		CompanyInfo companyInfo = Util.getCompanyInfo();
		User user = companyInfo.getUser(name);
		try {
			if (user != null) {
				if (user.getChatted().size() == 0) {
					user.setEndStatus(6);
				} else {
					user.setEndStatus(4);
				}
				Util.removeUser(AlivesiteConstants.COMPANY_ID, name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false for an unknown user. The stored record is addressed to the user's own
	 * operators, but a separate copy goes to every logged-in ALIVESITE operator, and the text is
	 * also relayed to IM as "name: message".
	 */
	public static boolean sendMessage(String name, String message) {
		CompanyInfo companyInfo = Util.getCompanyInfo();
		User user = companyInfo.getUser(name);
		if (user == null) {
			return false;
		}
		Message record = new Message(name, message);
		List list = user.getOperators();
		for (int i = 0; i < list.size(); i++) {
			String operatorno = (String) list.get(i);
			record.addTo(operatorno);
		}
		CompanyInfo.addRecord(name, record);

		List operatorList = companyInfo.getAllOperator();
		for (int i = 0; i < operatorList.size(); i++) {
			Operator agent = (Operator) operatorList.get(i);

			if ((!agent.hasLogin()) || (agent.getClientType() != Operator.ALIVESITE_CLIENT)) {
				continue;
			}
			// A fresh Message per operator, marked as not sent by an agent, so no two operators
			// hold the same object.
			Message msg = new Message(name, message);
			msg.setAgentSend(false);
			agent.addMessage(msg);
		}

		Util.sendChatMessageToIM(companyInfo, name, name + ": " + message);

		return true;
	}

	public static ChatInfo refresh(String name, boolean type, String msg) {
		log.debug(name + " refresh, type=" + type + ", msg=" + msg);

		ChatInfo chatInfo = new ChatInfo();
		CompanyInfo companyInfo = Util.getCompanyInfo();
		User user = companyInfo.getUser(name);
		if (user == null) {
			chatInfo.setStatus(false);
			return chatInfo;
		}

		chatInfo.setStatus(true);
		user.setLastActiveTime();

		// forward_to_mail_time is in seconds and must parse as an integer, or refresh throws.
		int forwardToMailTime = Integer.parseInt(companyInfo
				.getParam("forward_to_mail_time"));
		long now = System.currentTimeMillis();
		// With 60 seconds, either no chat yet and 61 s since login, or chatting but 61 s since the
		// last message, sets forwardToMail.
		if ((now - user.getLoginTime() > forwardToMailTime * 1000)
				&& (user.getChatted().size() == 0)) {
			log.debug(name + " is not picked up more than "
					+ forwardToMailTime + " seconds");
			chatInfo.setForwardToMail(true);
		}
		if ((now - user.getLastMessageTime() > forwardToMailTime * 1000)
				&& (user.getChatted().size() > 0)) {
			log.debug(name + " has not been received message more than "
					+ forwardToMailTime + " seconds");
			chatInfo.setForwardToMail(true);
		}
		if (user.getOperators().size() > 0) {
			chatInfo.setCanInput(true);
		}
		if (user.isKicked()) {
			chatInfo.setKick(true);
		}
		if (msg == null) {
			msg = "";
		}
		// Operators are told only when the typing flag or text changed since the last refresh; a
		// null msg counts as empty.
		if ((user.isTyping() != type) || (!msg.equals(user.getTypeingMessage()))) {
			user.setTyping(type);
			user.setTypeingMessage(msg);

			List operatorList = companyInfo.getAllOperator();
			for (int i = 0; i < operatorList.size(); i++) {
				Operator agent = (Operator) operatorList.get(i);
				if ((!agent.hasLogin()) || (agent.getClientType() != Operator.ALIVESITE_CLIENT)) {
					continue;
				}
				AgentInfo agentInfo = new AgentInfo(
						AlivesiteConstants.AGENTINFO_TYPESTATUS);
				agentInfo.setName(name);
				agentInfo.put("typingStatus", String.valueOf(type));
				agentInfo.put("typingMessage", msg);
				agent.addAgentInfo(agentInfo);
			}

		}

		// msg is reused from here on; the typing comparison above has already used the caller's
		// value.
		Vector v = user.getMessages();
		for (int i = 0; i < v.size(); i++) {
			Message message = (Message) v.get(i);
			msg = message.getMessage();
			msg = Util.autoLink(msg);

			log.debug(name + " received message: " + msg);
			// System messages get a different colour; the text is auto-linked, and both sender and
			// text go through string2Unicode before wrapping.
			if (AlivesiteConstants.SYSTEM_NAME.equalsIgnoreCase(message
					.getFrom())) {
				chatInfo.addMessage("<font color=#408080 size=2px>"
						+ Util.string2Unicode(message.getFrom(), 1) + ": "
						+ Util.string2Unicode(msg, 1) + "</font><br>");
			} else {
				chatInfo.addMessage("<font color=#0000FF size=2px>"
						+ Util.string2Unicode(message.getFrom(), 1) + ": "
						+ Util.string2Unicode(msg, 1) + "</font><br>");
			}
		}

		return chatInfo;
	}
}

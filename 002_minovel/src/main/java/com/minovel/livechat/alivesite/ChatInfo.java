/*
 * Result of one chat-window refresh from ChatHelper.refresh, telling the visitor's page whether it
 * may type, should offer mail, was kicked, and which formatted messages to show.
 */
package com.minovel.livechat.alivesite;

import java.util.ArrayList;
import java.util.List;

public class ChatInfo {
	private boolean canInput = false;
	private boolean forwardToMail = false;
	private List<String> messages = new ArrayList<String>();
	private boolean isKick = false;
	/**
	 * False when refresh could not find the user; the other flags then stay at their defaults.
	 */
	private boolean status;

	public boolean isCanInput() {
		return canInput;
	}

	public void setCanInput(boolean canInput) {
		this.canInput = canInput;
	}

	public boolean isForwardToMail() {
		return forwardToMail;
	}

	public void setForwardToMail(boolean forwardToMail) {
		this.forwardToMail = forwardToMail;
	}

	public List<String> getMessages() {
		return messages;
	}

	public void addMessage(String message) {
		this.messages.add(message);
	}

	public boolean isKick() {
		return isKick;
	}

	public void setKick(boolean isKick) {
		this.isKick = isKick;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

}

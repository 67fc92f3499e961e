/*
 * Bean in the Hibernate model package for one conference message: who sent it, when, and its text.
 */
package com.minovel.livechat.hibernate.platform.hbm;

import java.util.Date;

public class ConferenceMessage {
	private Integer id;
	private String sender;
	private Date sendTime;
	/**
	 * The sender is kept as a plain String.
	 */
	private String message;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

package com.minovel.livechat.hibernate.platform.hbm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An agent conference. agents holds the accounts now in it and is not stored; messages are
 * stored with the conference when it ends.
 */
public class Conference {
	private Integer id;
	private Integer companyId;
	private String account;
	private Date startTime;
	private List<String> agents = new ArrayList<String>();
	private List messages = new ArrayList();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public List<String> getAgents() {
		return agents;
	}

	public List getMessages() {
		return messages;
	}

	public void setMessages(List messages) {
		this.messages = messages;
	}
}

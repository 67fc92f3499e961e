package com.minovel.livechat.alivesite;

import java.util.HashMap;
import java.util.Map;

/**
 * One event queued for an agent console; type is one of the AlivesiteConstants.AGENTINFO_
 * codes, and infos carries the extra values put by name.
 */
public class AgentInfo {
	private int type;
	private String name;
	private String account;
	private String operatorName;
	private Map<String, String> infos = new HashMap<String, String>();

	public AgentInfo(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void put(String key, String value) {
		infos.put(key, value);
	}

	public Map<String, String> getInfos() {
		return infos;
	}
}

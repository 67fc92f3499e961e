package com.minovel.livechat.alivesite;

/**
 * What the agent console is shown of an operator: account, name, flag (AlivesiteConstants
 * STATUS_ADMIN or STATUS_NORMAL), login time, ip and the number of customers served.
 */
public class OperatorBaseInfo {
	protected String operatorno;
	protected String operatorName;
	protected int flag;
	protected long loginTime;
	protected String ip;
	protected int sum;

	public String getOperatorno() {
		return operatorno;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public int getFlag() {
		return flag;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getSum() {
		return sum;
	}
}

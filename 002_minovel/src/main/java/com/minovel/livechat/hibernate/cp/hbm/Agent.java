/*
 * Bean in the Hibernate model package for one agent: its account, name, flag, valid marker and
 * company. The flag and valid values are Strings.
 */
package com.minovel.livechat.hibernate.cp.hbm;

public class Agent {
	private String account;
	private String name;
	private String flag;
	private String valid;
	/**
	 * An Integer, unlike the int ids of the form beans, so it can be null when no company is set.
	 */
	private Integer companyId;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}
}

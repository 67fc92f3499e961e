/*
 * Struts form bean for a registration request: the company name and domain, the login account and
 * password, a contact name and postal address, and the chosen plan. The bean does no validation.
 * Both companyId and planId are ints, so a request that omits them leaves 0 rather than null, and
 * code reading the form cannot tell a missing id from an id of 0.
 */
package com.minovel.livechat.cp.form;

import org.apache.struts.action.ActionForm;

public class RegisterForm extends ActionForm {
	private int companyId;
	private String companyname;
	private String account;
	private String password;
	private String name;
	private String address;
	private String city;
	private String state;
	private String zip;
	/**
	 * The plan is passed by id only; nothing here checks that the id exists.
	 */
	private int planId;
	private String domain;

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public int getPlanId() {
		return planId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}

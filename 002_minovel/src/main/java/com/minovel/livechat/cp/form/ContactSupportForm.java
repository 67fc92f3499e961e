/*
 * Struts form bean for one support message sent by a company. The times are Strings, so sendTime
 * and removeTime are carried as text with no parsing or format check here. The id and companyId
 * fields are ints that stay 0 until they are set.
 */
package com.minovel.livechat.cp.form;

import org.apache.struts.action.ActionForm;

public class ContactSupportForm extends ActionForm {
	private int id;
	private int companyId;
	/**
	 * companyName sits beside companyId and is not looked up from it.
	 */
	private String companyName;
	private String title;
	private String sender;
	private String sendTime;
	private String content;
	private String email;
	/**
	 * The flag is a String, stored unparsed.
	 */
	private String flag;
	/**
	 * removeAccount and removeTime are separate fields, and nothing here keeps them set together.
	 */
	private String removeAccount;
	private String removeTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getRemoveAccount() {
		return removeAccount;
	}

	public void setRemoveAccount(String removeAccount) {
		this.removeAccount = removeAccount;
	}

	public String getRemoveTime() {
		return removeTime;
	}

	public void setRemoveTime(String removeTime) {
		this.removeTime = removeTime;
	}
}

/*
 * Struts form bean carrying mail-search criteria: sender, subject, agent text and a mail account
 * id; it has no validate override, so every value reaches the action as given.
 */
package com.minovel.livechat.cp.form;

import org.apache.struts.action.ActionForm;

public class SearchMailForm extends ActionForm 
{
	private String addresser;
	private String subject;
	/**
	 * An int, so it stays 0 when no value is set.
	 */
	private int mailAccountId;
	private String agent;
	
	public String getAddresser() {
		return addresser;
	}
	public void setAddresser(String addresser) {
		this.addresser=addresser;
	}
	public int getMailAccountId() {
		return mailAccountId;
	}
	public void setMailAccountId(int mailAccountId) {
		this.mailAccountId = mailAccountId;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getAgent() {
		return agent;
	}
	public void setAgent(String agent)
	{
		this.agent = agent;
	}
}

/*
 * Struts form bean holding control-panel settings as submitted text; validate() checks only the
 * two timing fields, so the support email, the validation-code flag and the logout timeout reach
 * the action unchecked.
 */
package com.minovel.livechat.cp.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class ParamForm extends ActionForm 
{
	/**
	 * Starts as "60", and validate() never checks it, so any text, numeric or not, is kept as
	 * given.
	 */
	private String operatorLogoutTimeout="60";
	private String supportEmail;
	private String autoWelcomeTime;
	private String forwardToMailTime;
	private String useValidCode;
	
	public String getOperatorLogoutTimeout() {
		return operatorLogoutTimeout;
	}
	public void setOperatorLogoutTimeout(String operatorLogoutTimeout) {
		this.operatorLogoutTimeout = operatorLogoutTimeout;
	}
	public String getSupportEmail() {
		return supportEmail;
	}
	public void setSupportEmail(String supportEmail) {
		this.supportEmail=supportEmail;
	}
	public String getAutoWelcomeTime() {
		return autoWelcomeTime;
	}
	public void setAutoWelcomeTime(String autoWelcomeTime) {
		this.autoWelcomeTime=autoWelcomeTime;
	}
	public String getForwardToMailTime() {
		return forwardToMailTime;
	}
	public void setForwardToMailTime(String forwardToMailTime) {
		this.forwardToMailTime=forwardToMailTime;
	}
	public String getUseValidCode() {
		return useValidCode;
	}
	public void setUseValidCode(String useValidCode) {
		this.useValidCode=useValidCode;
	}
	/**
	 * GenericValidator.isInt is false for null, empty or non-integer text, so "12" passes while
	 * "", "1.5" or "abc" each add a format.error message keyed by the field name; each message
	 * carries a label as its argument, and a non-empty ActionErrors makes Struts skip the action.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) 
	{
		ActionErrors errors = new ActionErrors();
		if (!(GenericValidator.isInt(autoWelcomeTime)))
			errors.add("autoWelcomeTime", new ActionMessage("format.error", "自动邀请延时"));
		if (!(GenericValidator.isInt(forwardToMailTime)))
			errors.add("forwardToMailTime", new ActionMessage("format.error", "转到发邮件时间"));
		
		return errors;
	}
}

/*
 * Struts form bean for a company's profile, its registration data and its mail settings. Next to
 * the stored logo name it holds an uploaded logo as a FormFile, along with a reset flag. No method
 * here links the two logo fields or acts on the flag, so the code that reads the form decides
 * which logo to keep and what reset means.
 */
package com.minovel.livechat.cp.form;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

public class CompanyForm extends ActionForm {
	private int companyId;
	private String companyName;
	private String contactPhone;
	private String contactEmail;
	/**
	 * The name of the logo already stored, as text, held apart from any uploaded file.
	 */
	private String companyLogo;
	/**
	 * The uploaded logo as a Struts FormFile; this form never reads or stores its contents.
	 */
	private FormFile newCompanyLogo;
	/**
	 * A plain boolean that stays false until it is set.
	 */
	private boolean reset;
	/**
	 * The plan id is an int and stays 0 until it is set.
	 */
	private int planId;
	private String registerAccount;
	/**
	 * Held apart from mailPassword, and nothing here keeps the two in step.
	 */
	private String password;
	private String address;
	private String city;
	private String state;
	private String zip;
	private String language;
	private String mailAddress;
	/**
	 * The mail address and mail password are stored as given, with no check here.
	 */
	private String mailPassword;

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

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getCompanyLogo() {
		return companyLogo;
	}

	public void setCompanyLogo(String companyLogo) {
		this.companyLogo = companyLogo;
	}

	public FormFile getNewCompanyLogo() {
		return newCompanyLogo;
	}

	public void setNewCompanyLogo(FormFile newCompanyLogo) {
		this.newCompanyLogo = newCompanyLogo;
	}

	public boolean isReset() {
		return reset;
	}

	public void setReset(boolean reset) {
		this.reset = reset;
	}

	public int getPlanId() {
		return planId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

	public String getRegisterAccount() {
		return registerAccount;
	}

	public void setRegisterAccount(String registerAccount) {
		this.registerAccount = registerAccount;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public String getMailPassword() {
		return mailPassword;
	}

	public void setMailPassword(String mailPassword) {
		this.mailPassword = mailPassword;
	}
}

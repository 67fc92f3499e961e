/*
 * Struts form bean that carries one feedback question, its flag and its tallies between a request
 * and a page, with no checks of its own. The tally is an int, but the three percentages are kept
 * as Strings, so whoever sets them decides how they are formatted.
 */
package com.minovel.livechat.cp.form;

import org.apache.struts.action.ActionForm;

public class FeedbackForm extends ActionForm {
	private int id;
	private String question;
	private String flag;
	/**
	 * A primitive int, so it reads 0 until a setter or the form population gives it a value; it is
	 * never null.
	 */
	private int result;
	private String yesPercent;
	private String noPercent;
	private String naPercent;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getYesPercent() {
		return yesPercent;
	}

	public void setYesPercent(String yesPercent) {
		this.yesPercent = yesPercent;
	}

	public String getNoPercent() {
		return noPercent;
	}

	public void setNoPercent(String noPercent) {
		this.noPercent = noPercent;
	}

	public String getNaPercent() {
		return naPercent;
	}

	public void setNaPercent(String naPercent) {
		this.naPercent = naPercent;
	}
}

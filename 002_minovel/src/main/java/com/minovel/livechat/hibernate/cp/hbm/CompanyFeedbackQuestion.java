/*
 * Bean in the Hibernate model package for one feedback question of a company, with the question
 * text and a String flag.
 */
package com.minovel.livechat.hibernate.cp.hbm;

public class CompanyFeedbackQuestion {
	/**
	 * Both ids are Integers and stay null until set.
	 */
	private Integer id;
	private Integer companyId;
	private String question;
	private String flag;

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
}

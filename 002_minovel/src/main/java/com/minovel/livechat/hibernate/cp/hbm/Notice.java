/*
 * Bean in the Hibernate model package for one notice of a company: its detail text, a String flag
 * and its creation time.
 */
package com.minovel.livechat.hibernate.cp.hbm;

import java.util.Date;

public class Notice {
	private Integer id;
	private Integer companyId;
	private String detail;
	private String flag;
	/**
	 * A mutable java.util.Date, held and returned as given.
	 */
	private Date createTime;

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

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}

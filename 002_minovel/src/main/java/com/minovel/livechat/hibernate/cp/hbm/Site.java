/*
 * Bean in the Hibernate model package that ties one site string to a company and an issue category
 * group.
 */
package com.minovel.livechat.hibernate.cp.hbm;

public class Site {
	private Integer id;
	private Integer companyId;
	private String site;
	/**
	 * A primitive int, unlike the Integer ids above, so it is never null and reads 0 when unset.
	 */
	private int issueCategoryGroupId;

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

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public int getIssueCategoryGroupId() {
		return issueCategoryGroupId;
	}

	public void setIssueCategoryGroupId(int issueCategoryGroupId) {
		this.issueCategoryGroupId = issueCategoryGroupId;
	}
}

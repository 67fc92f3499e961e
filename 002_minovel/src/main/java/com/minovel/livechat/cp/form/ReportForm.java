/*
 * Struts form bean describing one report: its id, type, title, SQL text, the name of a class to
 * build it with, a time-selection count, a description, and a start and end date. The dates are
 * kept as the raw Strings from the request, and nothing here parses them or checks their order.
 * The SQL and the class name are held as plain text.
 */
package com.minovel.livechat.cp.form;

import org.apache.struts.action.ActionForm;

public class ReportForm extends ActionForm {
	private int reportId;
	private int reportType;
	private String reportTitle;
	private String reportSql;
	private String buildClass;
	/**
	 * An int, so it reads 0 when it is not submitted.
	 */
	private int selectTimeNum;
	private String description;
	private String startDate;
	private String endDate;

	public int getReportId() {
		return reportId;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public String getReportTitle() {
		return reportTitle;
	}

	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}

	public String getReportSql() {
		return reportSql;
	}

	public void setReportSql(String reportSql) {
		this.reportSql = reportSql;
	}

	public String getBuildClass() {
		return buildClass;
	}

	public void setBuildClass(String buildClass) {
		this.buildClass = buildClass;
	}

	public int getSelectTimeNum() {
		return selectTimeNum;
	}

	public void setSelectTimeNum(int selectTimeNum) {
		this.selectTimeNum = selectTimeNum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}

/*
 * Plain bean for a list report request with the same title, format, SQL, filter rule and view
 * fields as the chart beans, plus a fieldWidth string; it stores values without checking them.
 */
package com.minovel.livechat.cp.vm;

public class ListCommand
{
	private String reportTitle;
	private String reportFormat;
	private String sql;
	private Integer filterRuleId;
	/**
	 * Kept as a single String; nothing in this bean parses or checks it.
	 */
	private String fieldWidth;
	private String viewId;
	
	public Integer getFilterRuleId() {
		return filterRuleId;
	}
	public void setFilterRuleId(Integer filterRuleId) {
		this.filterRuleId = filterRuleId;
	}
	public String getReportFormat() {
		return reportFormat;
	}
	public void setReportFormat(String reportFormat) {
		this.reportFormat = reportFormat;
	}
	public String getReportTitle() {
		return reportTitle;
	}
	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
	public String getFieldWidth() {
		return fieldWidth;
	}
	public void setFieldWidth(String fieldWidth) {
		this.fieldWidth = fieldWidth;
	}
    public String getViewId() {
        return viewId;
    }
    public void setViewId(String viewId) {
        this.viewId = viewId;
    }
}

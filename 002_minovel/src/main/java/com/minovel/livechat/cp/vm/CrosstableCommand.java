/*
 * Plain bean carrying a crosstab report request: title, output format, SQL text, an optional
 * filter rule id and a view id; unlike the bar and XY beans it has no chart-type field, and it
 * holds no logic.
 */
package com.minovel.livechat.cp.vm;

public class CrosstableCommand
{
	private String reportTitle;
	private String reportFormat;
	private String sql;
	/**
	 * A wrapper Integer, so it may be null.
	 */
	private Integer filterRuleId;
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
    public String getViewId() {
        return viewId;
    }
    public void setViewId(String viewId) {
        this.viewId = viewId;
    }
}

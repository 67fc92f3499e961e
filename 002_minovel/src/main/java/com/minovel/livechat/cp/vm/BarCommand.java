/*
 * Plain bean bundling the inputs for a bar-chart report request: title, output format, SQL text,
 * an optional filter rule id, a bar type and a view id; it holds no logic and checks none of them.
 */
package com.minovel.livechat.cp.vm;

public class BarCommand
{
	private String reportTitle;
	private String reportFormat;
	private String sql;
	/**
	 * A wrapper Integer rather than int, so it can be null.
	 */
	private Integer filterRuleId;
	private String barType;
	private String viewId;
	
	
	public String getBarType() {
		return barType;
	}
	public void setBarType(String barType) {
		this.barType = barType;
	}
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

/*
 * Plain bean bundling an XY chart report request: title, output format, SQL text, an optional
 * filter rule id, an xyType and a view id; it has the same shape as the bar-chart bean, with
 * xyType in place of barType, and holds no logic.
 */
package com.minovel.livechat.cp.vm;

public class XyCommand
{
	private String reportTitle;
	private String reportFormat;
	private String sql;
	/**
	 * A wrapper Integer rather than int, so it can hold null.
	 */
	private Integer filterRuleId;
	private String xyType;
	private String viewId;
	
	
	public String getXyType() {
		return xyType;
	}
	public void setXyType(String xyType) {
		this.xyType = xyType;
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

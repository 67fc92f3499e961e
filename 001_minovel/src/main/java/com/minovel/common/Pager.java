/*
 * Runs a paged query. getRs first executes a count(*) form of the SQL to record the total row
 * count, then fetches pageItems rows starting at pageItemStart. Page size comes from "page.limit"
 * and defaults to 40. For mysql a limit clause is appended; otherwise the offset and size go to
 * DBUtil.query. Call setPageItemStart before getRs.
 */
package com.minovel.common;

import org.apache.log4j.Logger;

/**
 * 查询的分页工具类
 *
 */
public class Pager {
	private static Logger logger = Logger.getLogger(Pager.class);

	/* 每页显示的条目数 */
	private int pageItems = 40;
	/* 每页开始的记录位置 */
	private int pageItemStart = 0;
	/* 总数据 */
	private int allRows = 0;
	
	private String database = null;
	
	public Pager() {
		String configTemp = Config.get("page.limit");
		if (configTemp != null) {
			try {
				pageItems = Integer.parseInt(configTemp);
			} catch (Exception e) {
				pageItems = 40;
			}
		}
		database = Config.get("database");
	}
	
	/*
	 * 取数据集
	 * @param sql 查询的sql语句
	 * @return 返回查出的数据结果RecordSet
	 */
	public RecordSet getRs(String sql) {
		RecordSet rs = null;
		String sqlLower = sql.toLowerCase();
		int selectIndex = sqlLower.indexOf("select");
		int fromIndex = sqlLower.indexOf(" from ");
		// Replaces the select list with count(*), so "select id from book where x=1" becomes
		// "select count(*)  from book where x=1".
		sqlLower = sql.substring(0, selectIndex+6) + " count(*) " 
				+ sql.substring(fromIndex);
		RecordSet rsTemp = DBUtil.query(sqlLower);
		//获得全部数据的行数
		this.setAllRows(Integer
				.parseInt(rsTemp.get(0, 0)));
		if ("mysql".equalsIgnoreCase(database) && 
				sql.indexOf("limit") == -1) {
			// A start of 40 with 40 items appends " limit 40,40", which is the second page.
			sql += " limit " + pageItemStart + "," + pageItems;
			rs = DBUtil.query(sql);
			logger.debug("page, database=" + database + " sql=" + sql);
		} else {
			logger.debug("page, datebase=" + database);
			rs = DBUtil.query(sql, pageItemStart, pageItems);
		}
		return rs;
	}
	
	/*
	 * 设置每页开始的记录数
	 */
	public void setPageItemStart(int pageItemStart) {
		this.pageItemStart = pageItemStart;
	}
	/*
	 * 获得每页的记录数
	 */
	public int getPageItems() {
		return pageItems;
	}
	
	/*
	 * 设置全部数据集的行数
	 */
	private void setAllRows(int allRows) {
		this.allRows = allRows;
	}
	/*
	 * 获得全部数据集的行数
	 */
	public int getAllRows() {
		return allRows;
	}
}

/*
 * Holds query results as a grid of strings and converts cells to int, long, double or Date on
 * read. setValue installs the array and derives the row and column counts from it. Every getter
 * checks the row index against that count. A row past the end returns -1, or "-1" from get, or
 * null for dates. The typed getters also return these fallbacks when the text does not parse.
 */
package com.minovel.common;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 存放查询返回的记录集合
 *
 */
public class RecordSet {
	private static Logger log = Logger.getLogger(RecordSet.class);
	
	/* number of cols  */
	private int cols = 0;
	/* number of rows  */
	private int rows = 0;
	
	private String[][] values = null;
	
	/*
	 * 设置列数
	 */
	private void setCols(int cols) {
		this.cols = cols;
	}

	/*
	 * 设置行数
	 */
	private void setSize(int rows) {
		this.rows = rows;
	}

	/*
	 * 设置值
	 */
	public void setValue(String[][] temp) {
		this.values = temp;
		setSize(temp.length);
		if (temp.length == 0) {
			this.setCols(0);
		} else {
			// The column count is taken from the first row only.
			this.setCols(temp[0].length);
		}
	}
	
	/*
	 * 获得行数
	 */
	public int getSize() {
		return rows;
	}
	
	/*
	 * 获得值
	 */
	public String get(int i, int j) {
		if (i >= rows)
			return "-1";
		// Rows past the end give the string "-1", matching the fallback of the numeric getters.
		return values[i][j];
	}

	public int getInt(int i, int j) {
		int result = -1;
		if (i >= rows) {
			result = -1;
		} else {
			try {
				// Text such as "12.5" or null fails parseInt and yields -1, the same result as a
				// missing row.
				result = Integer.parseInt(values[i][j]);
			} catch (Exception e) {
				result = -1;
			}
		}
		return result;
	}
	
	public double getDouble(int i, int j) {
		double result = -1;
		if (i >= rows) {
			result = -1;
		} else {
			try {
				result = Double.parseDouble(values[i][j]);
			} catch (Exception e) {
				result = -1;
			}
		}
		return result;
	}
	
	public long getLong(int i, int j) {
		long result = -1;
		if (i >= rows) {
			result = -1;
		} else {
			try {
				result = Long.parseLong(values[i][j]);
			} catch (Exception e) {
				result = -1;
			}
		}
		return result;
	}
	
	public Date getDate(int i, int j) {
		Date date = null;
		if (i >= rows) {
			return date;
		}
		try{
			String dateStr = values[i][j];
			// Expects the year-month-day hour:minute:second form; any other text is logged and
			// null is returned.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = sdf.parse(dateStr);
		}catch (Exception e) {
			log.error("Get Date error", e);
		}
		return date;
	}
}

/*
 * Builds HTML option lists from query results and reads request parameters and attributes with
 * empty-string or default fallbacks. querySelect and querySelect2 take a connection from DBUtil
 * and run the given SQL. Each uses column 1 as the option value and column 2 as its label,
 * HTML-escapes both, and passes the connection, statement and result set to DBUtil.release in a
 * finally block. The two differ only in which column decides the selected option. The getter
 * methods turn missing input into "" (trimmed for parameters) or into a default int.
 */
package com.minovel.common;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;

/**
 * static常用函数
 *
 */
public class HTMLUtil {
	
	private static Logger logger = Logger.getLogger(HTMLUtil.class);
	
	/*
	 * select框的选项生成，按第一列(值)匹配选中项
	 */
	public static String querySelect(String sql, String selected) {
		// Accumulates the option tags and stays "" when the query returns no rows or throws
		// SQLException, so callers get an empty list instead of an exception.
		String options = "";
		Connection con = DBUtil.getConnection();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
			while(rs.next()) {
				// The raw first column is compared before escaping, so a row (3, "Fantasy") with
				// selected "3" gives <option value="3" selected>Fantasy</option>. Every row whose
				// value equals selected is marked.
				if (rs.getObject(1).toString().equals(selected)) { 
					options += "<option value=\"" + StringEscapeUtils.escapeHtml(String.valueOf(rs.getObject(1))) + "\" selected>"
							+ StringEscapeUtils.escapeHtml(String.valueOf(rs.getObject(2))) + "</option>";
				} else {
					options += "<option value=\"" + StringEscapeUtils.escapeHtml(String.valueOf(rs.getObject(1))) + "\">"
							+ StringEscapeUtils.escapeHtml(String.valueOf(rs.getObject(2))) + "</option>";
				}
			}
		} catch (SQLException e) {
			// The error is logged together with the statement and then swallowed; options built
			// before the failure are still returned.
			logger.error("Query string error:" + e.getMessage() + sql);
		} finally {
			// Runs on success and on failure, so the resources opened above are passed to
			// DBUtil.release either way.
			DBUtil.release(con, stmt, rs);
		}
		return options;
	}
	
	
	
	/*
	 * select框的选项生成，按第二列(显示文本)匹配选中项
	 */
	public static String querySelect2(String sql, String selectedText) {
		String options = "";
		Connection con = DBUtil.getConnection();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
			while(rs.next()) {
				// Matches against the unescaped second column, so selectedText must be the display
				// text, such as "Fantasy", not its value.
				if (rs.getObject(2).toString().equals(selectedText)) { 
					options += "<option value=\"" + StringEscapeUtils.escapeHtml(String.valueOf(rs.getObject(1))) + "\" selected>"
							+ StringEscapeUtils.escapeHtml(String.valueOf(rs.getObject(2))) + "</option>";
				} else {
					options += "<option value=\"" + StringEscapeUtils.escapeHtml(String.valueOf(rs.getObject(1))) + "\">"
							+ StringEscapeUtils.escapeHtml(String.valueOf(rs.getObject(2))) + "</option>";
				}
			}
		} catch (SQLException e) {
			logger.error("Query string error:" + e.getMessage() + sql);
		} finally {
			DBUtil.release(con, stmt, rs);
		}
		return options;
	}
	
	
	
	/*
	 * 获得request中的参数，为null时返回空串，结果去掉首尾空白
	 */
	public static String getParameter(ServletRequest request, String param) {
		String result = request.getParameter(param);
		if (result == null) {
			result = "";
		}
		// Trims only after the null check, so "  abc " gives "abc" and an absent parameter gives
		// "".
		return result.trim();
	}
	
	public static int getParameterInt(HttpServletRequest request, String param) {
		// -1 is returned when the parameter is absent or not an integer.
		return getParameterInt(request, param, -1);
	}
	
	public static int getParameterInt(HttpServletRequest request, 
			String param, int defaultValue) {
		int result = defaultValue;
		String resultString = request.getParameter(param);
		// isInt is false for null and for text that is not an in-range int, so "12" gives 12,
		// while "12a" or a missing parameter keeps defaultValue. The raw value is checked
		// untrimmed.
		if (GenericValidator.isInt(resultString)) {
			result = Integer.parseInt(resultString);
		}
		return result;
	}
	
	/*
	 * 获得request中的参数，为null时返回空串，结果去掉首尾空白
	 */
	public static String getParameter(HttpServletRequest request, String param) {
		// Follows the same rules as the ServletRequest overload; calls made with an
		// HttpServletRequest resolve to this overload.
		String result = request.getParameter(param);
		if (result == null) {
			result = "";
		}
		return result.trim();
	}
	
	/*
	 * 获得request中的属性，为null时返回空串
	 */
	public static String getAttribute(ServletRequest request, String param) {
		// Any non-null attribute is turned into text with toString, so an Integer 5 gives "5".
		// Unlike getParameter, the result is not trimmed.
		Object obj = request.getAttribute(param);
		if (obj == null) {
			return "";
		} else {
			return obj.toString();
		}
	}
	
}

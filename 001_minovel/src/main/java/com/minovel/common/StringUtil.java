/*
 * String helpers: getFilename returns a path's last name component only when the file exists, and
 * encodeSql escapes text for use inside a single-quoted SQL literal.
 */
package com.minovel.common;

import java.io.File;
import java.util.ResourceBundle;

/**
 * 字符串相关工具
 *
 */
public class StringUtil {
	
	/**
	 * 获取完整文件名，文件不存在时返回空串
	 */
	public static String getFilename(String filepath) {
		String filename = "";
		File file = new File(filepath);
		if (file.exists()) {
			filename = file.getName();
		}
		return filename;
	}
	
	public static void main(String[] args) throws Exception{
		ResourceBundle rb = ResourceBundle.getBundle("t");
		System.out.println(rb.getString("register"));
		String t = "注册";
		t = new String(t.getBytes("UTF-8")); 
		System.out.println(t);
	}
	
	
	// 在sql语句中，含有特殊的符号，所以不能直接执行查询语句; MySQL also reads a backslash as an escape
	public static String encodeSql(String msg) {
		if (msg == null) {
			return "";
		}
		// Doubles backslashes, then quotes, so O'Neil\x becomes O''Neil\\x.
		return msg.replace("\\", "\\\\").replaceAll("'", "''");
	}
}

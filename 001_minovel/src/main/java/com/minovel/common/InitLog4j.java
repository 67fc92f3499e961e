/*
 * Servlet whose init configures log4j from a properties file named by the "log4j" init parameter
 * and found under the application's WEB-INF/classes.
 */
package com.minovel.common;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.PropertyConfigurator;

/**
 * 在web.xml中配置，init-param "log4j" 指定WEB-INF/classes下的log4j配置文件
 *
 */
public class InitLog4j extends HttpServlet {
	public void init(){
		String filename = this.getInitParameter("log4j");
		ServletContext context=getServletContext();
		String realPath = context.getRealPath("");
		// The parameter is appended right after "/WEB-INF/classes", so it needs a leading slash,
		// such as "/log4j.properties".
		PropertyConfigurator.configure(realPath + "/WEB-INF/classes" + filename);
	}
}

/*
 * Servlet filter that lets a request through only when the session holds the attribute named by
 * the "paramName" init parameter, or when the request URI ends with the "errorPage" init
 * parameter. Any other request is redirected to errorPage. Both parameters are read again on every
 * request from the FilterConfig kept by init, so init must run before doFilter.
 */
package com.minovel.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthorFilter implements Filter {
	private String paramName = null;
	private String errorPage = null;
	private FilterConfig config = null;

	public void init(FilterConfig config) {
		this.config = config;
	}

	public void destroy() {
		config = null;
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// 取得配置参数
		String errorPage = config.getInitParameter("errorPage");
		paramName = config.getInitParameter("paramName");
		// getSession() creates a session when none exists, so the attribute lookup never runs on a
		// null session.
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		// 取得Session中的参数值
		Object paramValue = httpRequest.getSession().getAttribute(paramName);
		// Session中没有参数且请求的不是错误页面时，重定向到错误页面
		if ((paramValue == null)
				&& (errorPage == null || !httpRequest.getRequestURI().endsWith(errorPage))) {
			HttpServletResponse httpResponse = (HttpServletResponse)response;
			// With no errorPage configured, a request without the attribute is neither redirected
			// nor passed on.
			if (errorPage != null) {
				httpResponse.sendRedirect(errorPage);
			} 
		} else {
			// Requests for the error page itself pass through, so the redirect cannot loop.
			chain.doFilter(request, response);
		}
	}
}

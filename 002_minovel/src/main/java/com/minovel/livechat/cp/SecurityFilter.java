package com.minovel.livechat.cp;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SecurityFilter implements Filter
{
	private static Logger log = Logger.getLogger(SecurityFilter.class);

	private String invalidForwardUrl;

	private static final String REPORT_URL = "/report/";

	private FilterConfig config;

	/**
	 * This method "init"s the object. Init-parameters are:
	 * "invalid_forward_url"
	 */
	public void init(FilterConfig config) throws ServletException
	{
		this.config = config;
		invalidForwardUrl = config.getInitParameter("invalid_forward_url");
	}

	/**
	 * Lets the request pass unless it asks for a report file that does not
	 * belong to the logged-in user's company; such requests are redirected to
	 * the 'invalid_forward_url' page, if one is configured.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		boolean forward = false;
		//
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		// the path as the container decoded and normalised it, which is the file it serves
		String url = httpRequest.getServletPath() + (httpRequest.getPathInfo() == null ? "" : httpRequest.getPathInfo());
		int index = url.indexOf(REPORT_URL);
		if (index != -1)
		{
			// 报表文件
			User user = (User) httpRequest.getSession().getAttribute("user");
			if (user != null)
			{// 登录了
				final int companyId = user.getCompanyId();
				int secondIndex = url.indexOf("/", index + REPORT_URL.length());
				if (secondIndex != -1)
				{
					String companyIdUrl = url.substring(index + REPORT_URL.length(), secondIndex);
					if (String.valueOf(companyId).equals(companyIdUrl))
					{
						forward = true;
					}
					else
					{
						// 访問别的公司报表
						log.debug("other company's report，can't access");
					}
				}
				else
				{
					log.debug("url error，can't access");
				}
			}
			else
			{
				forward = false;
				log.debug("have not logined, can't access");
			}

		}
		else
		{
			forward = true;
		}
		//
		if (forward)
		{
			chain.doFilter(request, response);
		}
		else
		{
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			if (invalidForwardUrl != null)
			{
				log.debug("redirect to " + invalidForwardUrl);
				httpResponse.sendRedirect(invalidForwardUrl);
			}
		}
	}

	public void destroy()
	{
	}

}

/*
 * Builds a time-series chart definition from a Velocity template, compiles it and fills it to
 * HTML, passing the SQL in as a report parameter at fill time. main keeps the order template,
 * compile, html, since each step reads the file under workPath that the step before it writes.
 */
package com.minovel.livechat.cp.vm;

import com.minovel.common.VelocityUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperRunManager;

import org.apache.velocity.VelocityContext;

public class TimeTest
{

	private static String workPath="c:/jasperbuild/";
	
	public static void main(String[] args) throws Exception
	{
		File dir = new File(workPath);
		if (!(dir.exists()))
			dir.mkdir();
		VelocityContext ctx=initContext();
		VelocityUtil.buildFileByTemplate("com/minovel/livechat/cp/vm/timeSeries.vm", ctx, workPath+"/timeSeries.jrxml");
		compile();
		html();
		System.out.println("end");
	}
	private static VelocityContext initContext()
	{
		VelocityContext ctx=new VelocityContext();
		ctx.put("reportTitle", "The number of...");
		
		// The pattern yyyyMMdd HH stops at the hour, matching the Hour period given to the
		// template beside it.
		ctx.put("timePeriod", "Hour");
		ctx.put("timeFormat", "yyyyMMdd HH");
		return ctx;
	}
	public static void compile() throws Exception
	{
		System.out.println("compile");
		JasperCompileManager.compileReportToFile(
		    workPath+"/timeSeries.jrxml",
		    workPath+"/timeSeries.jasper"
		    );
	}
	private static void html() throws Exception
	{
		System.out.println("html");
		Map params=new TreeMap();
		// Selects only the time column for rows whose time text starts with one day's prefix,
		// ordered by time, and hands the query to the report as queryString.
		String queryString="select time from livechat.counter where time like '2006-08-01%' order by time";
		params.put("queryString", queryString);
		JasperRunManager.runReportToHtmlFile(workPath+"/timeSeries.jasper", workPath+"/timeSeries.html", params, getConnection());
		
	}
	/**
	 * Loads the MySQL driver and opens a new connection per call; on any failure the error is
	 * printed and null is returned.
	 */
	public static Connection getConnection()
	{
		Connection con=null;
		String url="jdbc:mysql://localhost/livechat";
		try
		{
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			con=DriverManager.getConnection(url,"root","DB_PASSWORD");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return con;
	}
}

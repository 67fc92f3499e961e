/*
 * Builds a JasperReports chart definition from a Velocity template, compiles it and fills it to
 * HTML from a local MySQL database. The steps in main must run in order: the template writes
 * chart.jrxml, compile() turns it into chart.jasper, and html() fills that file. Every path is
 * built from workPath, and each fill opens its own connection through getConnection().
 */
package com.minovel.livechat.cp.vm;

import com.minovel.common.VelocityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperRunManager;

import org.apache.velocity.VelocityContext;

public class ChartTest
{

	private static String workPath="c:/jasperbuild/";
	
	public static void main(String[] args) throws Exception
	{
		File dir = new File(workPath);
		// mkdir creates only the last directory level, which is enough here because workPath has a
		// single level under the drive root.
		if (!(dir.exists()))
			dir.mkdir();
		VelocityContext ctx=initContext();
		VelocityUtil.buildFileByTemplate("com/actiz/bcs/report/vm/chart.vm", ctx, workPath+"/chart.jrxml");
		compile();
		html();
		System.out.println("end");
	}
	/**
	 * fields and fieldTypes are parallel lists, so index 0 pairs name with String and index 1
	 * pairs tax with Double; fieldNum is their length, 2.
	 */
	private static VelocityContext initContext()
	{
		VelocityContext ctx=new VelocityContext();
		ctx.put("reportTitle", "Bar Test");
		
		ctx.put("chartType", "pieChart");
		
		List fields=new ArrayList();
		fields.add("name");
		fields.add("tax");
		ctx.put("fields", fields);
		List fieldTypes=new ArrayList();
		fieldTypes.add("java.lang.String");
		fieldTypes.add("java.lang.Double");
		ctx.put("fieldTypes", fieldTypes);
		ctx.put("fieldNum", 2);
		
		return ctx;
	}
	public static void compile() throws Exception
	{
		System.out.println("compile");
		
		JasperCompileManager.compileReportToFile(workPath+"/chart.jrxml", workPath+"/chart.jasper");
		
	}
	private static void html() throws Exception
	{
		System.out.println("html");
		Map params=new TreeMap();
		// Passed as the queryString report parameter at fill time; its columns, name and tax, line
		// up with the fields put into the template context.
		String queryString="select name,tax as tax from test.crosstable order by name";
		params.put("queryString", queryString);
		JasperRunManager.runReportToHtmlFile(workPath+"/chart.jasper", workPath+"/chart.html", params, getConnection());
		
	}
	/**
	 * main never calls this; it fills chart.jasper with a query selecting name, year and income,
	 * then writes the PDF bytes from runReportToPdf to chart.pdf.
	 */
	public static void pdf() throws Exception
	{
		System.out.println("pdf");
		Map params=new TreeMap();
		String queryString="select name,year,income from test.crosstable order by name";
		params.put("queryString", queryString);
		byte[] data=JasperRunManager.runReportToPdf(workPath+"/chart.jasper", params, getConnection());
		FileOutputStream fos=new FileOutputStream(workPath+"chart.pdf");
		fos.write(data);
		fos.flush();
		fos.close();
	}
	/**
	 * Loads the MySQL JDBC driver by class name and opens a new connection on each call; any
	 * failure is printed and null is returned instead of an exception.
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

/*
 * Builds a crosstab JasperReports definition from a Velocity template, compiles it, then fills it
 * twice, to HTML and to PDF, from a local MySQL database. Here the SQL goes into the template
 * context, not into fill-time parameters, so both fills pass null parameters. The steps must run
 * in main's order, since each one reads the file the one before it writes.
 */
package com.minovel.livechat.cp.vm;

import com.minovel.common.VelocityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperRunManager;

import org.apache.velocity.VelocityContext;

public class CrossTableTest
{

	private static String workPath="c:/jasperbuild/";
	
	public static void main(String[] args) throws Exception
	{
		File dir = new File(workPath);
		if (!(dir.exists()))
			dir.mkdir();
		VelocityContext ctx=initContext();
		VelocityUtil.buildFileByTemplate("com/actiz/bcs/report/vm/crosstable.vm", ctx, workPath+"/crosstable.jrxml");
		compile();
		html();
		pdf();
		System.out.println("end");
	}
	private static VelocityContext initContext()
	{
		VelocityContext ctx=new VelocityContext();
		ctx.put("reportTitle", "Crosstable Test");
		
		// The selected columns name, year and tax match the fields list below, index by index.
		ctx.put("queryString", "select name,year,tax from test.crosstable order by name,year");
		
		List fields=new ArrayList();
		fields.add("name");
		fields.add("year");
		fields.add("tax");
		ctx.put("fields", fields);
		// Parallel to fields: name and year are declared as Strings and tax as Integer.
		List fieldTypes=new ArrayList();
		fieldTypes.add("java.lang.String");
		fieldTypes.add("java.lang.String");
		fieldTypes.add("java.lang.Integer");
		ctx.put("fieldTypes", fieldTypes);
		
		return ctx;
	}
	public static void compile() throws Exception
	{
		System.out.println("compile");
		JasperCompileManager.compileReportToFile(workPath+"/crosstable.jrxml", workPath+"/crosstable.jasper");
	}
	public static void pdf() throws Exception
	{
		System.out.println("pdf");
		
		// Null parameters are passed because the query was written into the report when the
		// template was rendered.
		byte[] data=JasperRunManager.runReportToPdf(workPath+"/crosstable.jasper", null, getConnection());
		FileOutputStream fos=new FileOutputStream(workPath+"crosstable.pdf");
		fos.write(data);
		fos.flush();
		fos.close();
	}
	private static void html() throws Exception
	{
		System.out.println("html");
		JasperRunManager.runReportToHtmlFile(workPath+"/crosstable.jasper", workPath+"/crosstable.html", null, getConnection());
	}
	/**
	 * Opens a new connection per call; if loading the driver or connecting fails, the error is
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

/*
 * Lays out a tabular JasperReports list from a Velocity template found by directory and file name,
 * compiles it and fills it to HTML and PDF from a local MySQL database. The template context
 * describes the columns through parallel sequences that share the same index, so changing one
 * column means editing every sequence at that index. list.jrxml must be written before compile()
 * runs, and list.jasper must exist before either fill.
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

public class ListTest
{

	private static String workPath="c:/jasperbuild/";
	
	public static void main(String[] args) throws Exception
	{
		File dir = new File(workPath);
		if (!(dir.exists()))
			dir.mkdir();
		VelocityContext ctx=initContext();
		// Unlike the other runners, the template is located through a directory path plus a file
		// name instead of a resource name.
		VelocityUtil.buildFileByFilepath("src/com/actiz/bcs/report/vm", "list.vm", ctx, workPath+"/list.jrxml");
		compile();
		html();
		pdf();
		System.out.println("end");
	}
	private static VelocityContext initContext()
	{
		VelocityContext ctx=new VelocityContext();
		ctx.put("reportTitle", "Workflow List");
		
		// The query is fixed into the report through the context, which is why both fills below
		// pass null parameters.
		ctx.put("queryString", "select id,process_name,customer_id,define_time from actizos.bcs_workflow_process_define order by define_time");
		
		// fields is an array while fieldTypes is a List; both hold four entries in the same column
		// order.
		String[] fields={"id","process_name","customer_id","define_time"};
		ctx.put("fields", fields);
		
		List fieldTypes=new ArrayList();
		fieldTypes.add("java.lang.Double");
		fieldTypes.add("java.lang.String");
		fieldTypes.add("java.lang.String");
		fieldTypes.add("java.lang.String");
		ctx.put("fieldTypes", fieldTypes);
		
		// Header text for each column, at the same index as fields.
		String[] fieldNames={"ID","ProcessName","CustID","Date"};
		ctx.put("fieldNames", fieldNames);
		
		// Each x offset is the previous offset plus the previous width: 0, 0+50=50, 50+200=250,
		// 250+100=350, so changing one width means shifting every later x.
		List fieldXs=new ArrayList();
		fieldXs.add("0");
		fieldXs.add("50");
		fieldXs.add("250");
		fieldXs.add("350");
		ctx.put("fieldXs", fieldXs);
		
		// headWidths equals fieldWidths, so each header cell is as wide as the data cell under it;
		// the last column ends at 350+165=515.
		List headWidths=new ArrayList();
		headWidths.add("50");
		headWidths.add("200");
		headWidths.add("100");
		headWidths.add("165");
		ctx.put("headWidths", headWidths);
		
		List fieldWidths=new ArrayList();
		fieldWidths.add("50");
		fieldWidths.add("200");
		fieldWidths.add("100");
		fieldWidths.add("165");
		ctx.put("fieldWidths", fieldWidths);
		
		return ctx;
	}
	/**
	 * Opens a new connection per call, printing any failure and returning null.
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
	public static void compile() throws Exception
	{
		System.out.println("compile");
		JasperCompileManager.compileReportToFile(workPath+"/list.jrxml", workPath+"/list.jasper");
	}
	public static void pdf() throws Exception
	{
		System.out.println("pdf");
		// runReportToPdf returns the whole PDF in memory, and it is then written out to list.pdf
		// in one call.
		byte[] data=JasperRunManager.runReportToPdf(workPath+"/list.jasper", null, getConnection());
		FileOutputStream fos=new FileOutputStream(workPath+"list.pdf");
		fos.write(data);
		fos.flush();
		fos.close();
	}
	private static void html() throws Exception
	{
		System.out.println("html");
		JasperRunManager.runReportToHtmlFile(workPath+"/list.jasper", workPath+"/list.html", null, getConnection());
	}
}

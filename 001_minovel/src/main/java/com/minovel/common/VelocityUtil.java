/*
 * Renders Velocity templates into a string or a file. Classpath templates go through one shared
 * engine set up at class load to read from the classpath. Templates in a disk directory get a
 * fresh engine on each call, with that directory as the file loader path. Both engines take the
 * optional "velocity.log" setting through initProp. Each method catches every exception, logs it
 * at debug level and prints the stack trace instead of throwing.
 */
package com.minovel.common;

import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * 用Velocity模板生成文件或字符串
 */
public class VelocityUtil {
	private static Logger log = Logger.getLogger(VelocityUtil.class);
	/**
	 * Built once while the class loads and shared by both buildFileByTemplate overloads.
	 */
	private static VelocityEngine veClass = initClassEngine();
	
	private static Properties initProp(){
		Properties p = new Properties();
		String runtimelog = Config.get("velocity.log");
		// A blank or missing setting leaves runtime.log unset, so Velocity keeps its default log
		// location.
		if (runtimelog != null && runtimelog.trim().length() > 0){
			p.put("runtime.log", runtimelog);
		}
		return p;
	}
	
	/**
	 * init classpath template engine
	 */
	private static VelocityEngine initClassEngine(){
		VelocityEngine ve = new VelocityEngine();
		try {
			Properties p = initProp();
			p.put("resource.loader", "classpath"); 
			p.put("classpath.resource.loader.class", 
					"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
			p.put("classpath.resource.loader.path", ".");
			ve.init(p);
		} catch (Exception e) {
			log.error("Init classpath engine error",e);
		}
		return ve;
	}
	
	/**
	 * init filepath template engine
	 */
	private static VelocityEngine initFileEngine(){
		VelocityEngine ve = new VelocityEngine();
		return ve;
	}
	
	/**
	 * build file to dir
	 * classPath的路径是与classes文件对等的，例如
	 * /com/example/webpage/createUser.vm
	 * savePath是保存的绝对路径
	 * /usr/local/.../xxxx.jsp
	 */
	public static void buildFileByTemplate(String vmClassPath, VelocityContext context,
			String savePath){
		try {
			//读取模板文件
			Template t = veClass.getTemplate(vmClassPath);
			
			//构造字符串
			StringWriter sw = new StringWriter();
			t.merge(context, sw);
			
			//保存
			FileOutputStream os = new FileOutputStream(savePath);
			// getBytes uses the platform default charset, so the saved file's encoding depends on
			// the JVM's setting.
			os.write(sw.toString().getBytes());
			os.close();
		} catch (Exception e) {
			log.debug("build file error", e);
			e.printStackTrace();
		}
	}
	
	/*
	 * Build file to string.
	 */
	public static String buildFileByTemplate(String vmClassPath, 
			VelocityContext context){
		String result = null;
		try {
			//读取模板文件
			Template t = veClass.getTemplate(vmClassPath);
			
			//构造字符串
			StringWriter sw = new StringWriter();
			t.merge(context, sw);
			// Stays null if the template cannot be loaded or merged.
			result = sw.toString();
		} catch (Exception e) {
			log.debug("build file error", e);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * build file to dir
	 * filepath的路径给vm的路径
	 * 例如webpage/spt/admin
	 */
	public static void buildFileByFilepath(String filepath, String vmName,
			VelocityContext context, String savePath){
		try {
			Properties p = initProp();
			// vmName is then resolved under this directory; for example, filepath
			// webpage/spt/admin with vmName list.vm.
			p.setProperty("file.resource.loader.path", filepath);
			// an engine of its own for this template directory
			VelocityEngine ve = initFileEngine();
			ve.init(p);
			//读取模板文件
			Template t = ve.getTemplate(vmName);
			
			//构造字符串
			StringWriter sw = new StringWriter();
			t.merge(context, sw);
			
			//保存
			FileOutputStream os = new FileOutputStream(savePath);
			// Uses the same default-charset encoding as the classpath variant.
			os.write(sw.toString().getBytes());
			os.close();
		} catch (Exception e) {
			log.debug("build file error", e);
			e.printStackTrace();
		}
	}
	
	/*
	 * @return build file
	 */
	public static String buildFileByFilepath(String filepath, String vmName,
			VelocityContext context){
		String result = null;
		try {
			Properties p = initProp();
			p.setProperty("file.resource.loader.path", filepath);
			// an engine of its own for this template directory
			VelocityEngine ve = initFileEngine();
			ve.init(p);
			//读取模板文件
			Template t = ve.getTemplate(vmName);
			
			//构造字符串
			StringWriter sw = new StringWriter();
			t.merge(context, sw);
			// Stays null if loading or merging fails.
			result = sw.toString();
		} catch (Exception e) {
			log.debug("build file error", e);
			e.printStackTrace();
		}
		return result;
	}
}

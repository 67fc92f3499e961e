package com.minovel.livechat.test;

import com.minovel.livechat.GuestServlet;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The web root (target/webapp, see TestPlatform) served by Jetty on 127.0.0.1 at /livechat, with
 * its JSPs and GuestServlet as web.xml maps it, for what reaches the browser as a page or script.
 */
public class Container {

    private static String base;

    /** The address of /livechat, the server started once for the whole test run. */
    public static synchronized String base() throws Exception {
        if (base == null) {
            TestPlatform.load();
            ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
            context.setContextPath("/livechat");
            context.setResourceBase("target/webapp");
            context.setClassLoader(new URLClassLoader(new URL[0], Container.class.getClassLoader()));
            context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
            context.addBean(new ServletContextHandler.Initializer(context, new JettyJasperInitializer()));
            ServletHolder jsp = context.addServlet(JettyJspServlet.class, "*.jsp");
            File scratch = new File("target/container");
            scratch.mkdirs();
            jsp.setInitParameter("scratchdir", scratch.getAbsolutePath());
            jsp.setInitParameter("compilerSourceVM", "1.8");
            jsp.setInitParameter("compilerTargetVM", "1.8");
            context.addServlet(GuestServlet.class, "/guestChat.do");
            Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
            server.setHandler(context);
            server.start();
            base = "http://127.0.0.1:" + server.getURI().getPort() + "/livechat";
        }
        return base;
    }

    /** The body of a GET of path ("/visit.jsp?companyId=1"), decoded as UTF-8. */
    public static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}

package com.minovel.livechat.test;

import com.minovel.common.DBUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.platform.PlatFormInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.stream.Stream;

import javax.naming.Context;

import org.mariadb.jdbc.MariaDbPoolDataSource;

/**
 * Starts the tests behind the licence check, the way the jobs run once InitServlet has passed it:
 * a fresh database "livechat_test" from the shipped schema, found over JNDI as in the container,
 * the web root copied to target/webapp, then PlatFormInfo.initPlatform.
 */
public class TestPlatform {

    public static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    public static final String USER = "?user=livechat&password=livechat";

    private static boolean database;

    /** A fresh database and web root, once for the whole test run, then the platform (re)loaded. */
    public static synchronized void load() {
        if (!database) {
            database = true;
            try {
                createDatabase();
                copyWebRoot();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        PlatFormInfo.instance().initPlatform(null);
    }

    private static void createDatabase() throws Exception {
        try (Connection con = DriverManager.getConnection(URL + USER); Statement stmt = con.createStatement()) {
            stmt.execute("drop database if exists livechat_test");
            stmt.execute("create database livechat_test character set utf8mb4");
            stmt.execute("use livechat_test");
            String sql = new String(Files.readAllBytes(Paths.get("src/main/sql/livechat.sql")), "UTF-8");
            for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
                if (statement.trim().length() > 0) {
                    stmt.execute(statement);
                }
            }
        }
        TestNaming.dataSource = new MariaDbPoolDataSource(URL + "livechat_test" + USER + "&maxPoolSize=20");
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TestNaming.class.getName());
        DBUtil.setDatasource(TestNaming.dataSource);
    }

    private static void copyWebRoot() throws Exception {
        Path from = Paths.get("src/main/webapp");
        Path to = Paths.get("target/webapp");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Util.setRealPath(new File("target/webapp").getAbsolutePath());
    }
}

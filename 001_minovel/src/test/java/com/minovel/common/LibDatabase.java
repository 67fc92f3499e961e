/*
 * Gives the library tests a data source on a database that every call drops and recreates, so
 * earlier rows are gone. The DDL runs over a connection without a database name, and that
 * connection is closed before the source for the new database is returned.
 */
package com.minovel.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;

/** The library tests' own empty database on the local MariaDB (scripts/setup-db.sh makes the user). */
public class LibDatabase {

    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String USER = "?user=livechat&password=livechat";

    public static DataSource create() throws Exception {
        try (Connection con = DriverManager.getConnection(SERVER + USER); Statement stmt = con.createStatement()) {
            stmt.execute("drop database if exists livechat_lib");
            stmt.execute("create database livechat_lib character set utf8mb4");
        }
        return new MariaDbDataSource(SERVER + "livechat_lib" + USER);
    }
}

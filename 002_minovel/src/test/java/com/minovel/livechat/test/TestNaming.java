package com.minovel.livechat.test;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

/**
 * JNDI for the tests: every lookup, such as java:comp/env/jdbc/livechat of DBUtil and Hibernate,
 * gives the tests' datasource.
 */
public class TestNaming implements InitialContextFactory {

    static DataSource dataSource;

    public Context getInitialContext(Hashtable<?, ?> environment) {
        return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Context.class},
                (proxy, method, args) -> "lookup".equals(method.getName()) ? dataSource : null);
    }
}

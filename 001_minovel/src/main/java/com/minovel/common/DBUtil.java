/*
 * Hands out JDBC connections from a DataSource found by JNDI and runs SQL on them. The JNDI names
 * come from Config keys "datasource" and "otherDataSource" under java:comp/env/. Each query or
 * update method takes a connection (or gets one), builds a statement, and closes the connection in
 * its finally block, even when the caller passed it in. Query results become either a RecordSet, a
 * 2-D String array built by vectorToArray, or a list of column-name maps. Failures are logged and
 * turned into 0, null or an empty or partial result instead of being thrown.
 */
package com.minovel.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * 数据库操作工具类
 */
public class DBUtil {

    private static DataSource dataSource = null;

    private static DataSource otherDataSource = null;

    private static Logger logger = Logger.getLogger(DBUtil.class);

    static {
        // Runs when the class loads, so Config's table must already hold these keys. If
        // "datasource" is missing, no lookup happens and getConnection tries again later.
        String jndi = Config.get("datasource");
        String otherJndi = Config.get("otherDataSource");
        if (jndi != null) {
            try {
                Context context = new InitialContext();
                dataSource =
                        (DataSource)context.lookup("java:comp/env/" + jndi);
                if (otherJndi != null)
                    otherDataSource =
                            (DataSource)context.lookup("java:comp/env/" + otherJndi);
            } catch (NamingException e) {
                logger.error("Look up datasource error!" + e.getMessage());
            }
        }
    }

    /**
     * Replaces the primary source used by getConnection, which then skips the JNDI lookup.
     */
    public static void setDatasource(DataSource ds) {
        dataSource = ds;
    }

    /**
     * 获得一个数据库连接
     * @return 数据库连接
     */
    public static Connection getConnection() {
        Connection con = null;
        try {
            // The lookup is retried on every call while dataSource is still null. Any failure logs
            // an error and makes the method return null.
            if (dataSource == null) {
                String jndi = Config.get("datasource");
                Context context = new InitialContext();
                dataSource =
                        (DataSource)context.lookup("java:comp/env/" + jndi);
            }
            con = dataSource.getConnection();
        } catch (Exception e) {
            logger.error("Get Connection error!" + e.getMessage());
        }
        return con;
    }

    /**
     * 从另一个数据源获得一个数据库连接
     * @return 获得一个数据库连接
     */
    public static Connection getOtherConnection() {
        Connection con = null;
        try {
            // If no second source was looked up at class load, this call fails inside the try and
            // null is returned.
            con = otherDataSource.getConnection();
        } catch (Exception e) {
            logger.error("Get Other Connection error!" + e.getMessage());
        }
        return con;
    }

    /**
     * 释放两个资源
     * @param con      数据库连接
     * @param stmt     Statement接口用于已经建立的连接来表示SQL语句
     */
    public static void release(Connection con, Statement stmt) {
        try {
            if (stmt != null)
                stmt.close();
            if (con != null)
                con.close();
        } catch (SQLException e) {
            logger.error("Release connection error at 1!" + e.getMessage());
        }
    }

    /**
     * 释放两个资源
     * @param con      数据库连接
     * @param pstmt    PreparedStatement接口用于已预编译的SQL语句的扩展Statement接口
     */
    public static void release(Connection con, PreparedStatement pstmt) {
        try {
            if (pstmt != null)
                pstmt.close();
            if (con != null)
                con.close();
        } catch (SQLException e) {
            logger.error("Release connection error at 1!" + e.getMessage());
        }
    }

    /**
     * 释放两个资源
     * @param stmt     Statement接口已表示SQL语句
     * @param rs       ResultSet接口表示数据库结果集的数据表, 通常通过执行查询数据库的语句生成
     */
    public static void release(Statement stmt, ResultSet rs) {
        try {
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
        } catch (SQLException e) {
            logger.error("Release connection error at 3!" + e.getMessage());
        }
    }

    /**
     * 释放三个资源
     * @param con      数据库连接
     * @param stmt     Statement接口已表示SQL语句
     * @param rs       ResultSet接口表示数据库结果集的数据表, 通常通过执行查询数据库的语句生成
     */
    public static void release(Connection con, Statement stmt, ResultSet rs) {
        try {
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
            if (con != null)
                con.close();
        } catch (SQLException e) {
            logger.error("Release connection error at 2!" + e.getMessage());
        }
    }

    /**
     * 执行查询语句
     * @param con 数据库连接
     * @param sql sql语句
     * @return 操作结果返回一个数据记录集(RecordSet)
     */
    public static RecordSet query(Connection con, String sql) {
        // The connection is closed in finally whether it came from the caller or from
        // getConnection, so a caller's connection cannot be reused after this call.
        if (con == null)
            con = getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData md = null;
        // Created before the try, so an exception still returns an empty RecordSet rather than
        // null.
        RecordSet record = new RecordSet();
        int cols = 0;
        Vector vector = new Vector(100);
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            md = rs.getMetaData();
            cols = md.getColumnCount();
            int[] type = new int[cols];
            for (int i = 0; i < cols; i++)
                type[i] = md.getColumnType(i + 1);
            String[] values = null;
            while (rs.next()) {
                values = new String[cols];
                for (int i = 0; i < cols; i++)
                    values[i] = getData(rs, type[i], i);
                vector.add(values);
            }
            // 将结果转换为二维数组
            vectorToArray(record, vector, cols);
            return record;
        } catch (Exception e) {
            logger.error("Error:" + sql + "." + e.getMessage());
        } finally {
            release(con, stmt, rs);
        }
        return record;
    }

    public static List<Map> query2Map(final String sql)
    {
        List<Map> info = null;
        Connection con = getConnection();
        try {
            // The inner method closes the connection itself.
            info = query2Map(con,sql);
        } catch (Exception e) {
            logger.error("query2Map error", e);
        }
        return info;
    }

    public static List<Map> query2Map(Connection con, String sql)
    {
        if (con == null)
            con = getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData md = null;
        List<Map> records = new ArrayList<Map>();
        int cols = 0;
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            md = rs.getMetaData();
            cols = md.getColumnCount();
            int[] type = new int[cols];
            String[] names = new String[cols];
            for (int i = 0; i < cols; i++){
                type[i] = md.getColumnType(i + 1);
                names[i] = md.getColumnName(i + 1);
            }
            while (rs.next()) {
                // A TreeMap keeps each row's keys sorted by column name; if two columns share a
                // name, the later one overwrites the earlier.
                Map<String, String> values = new TreeMap<String, String>();
                for (int i = 0; i < cols; i++)
                    values.put(names[i], getData(rs, type[i], i));
                records.add(values);
            }
            return records;
        } catch (Exception e) {
            logger.error("Error:" + sql, e);
        } finally {
            release(con, stmt, rs);
        }
        // After an exception, the rows read before the failure are returned.
        return records;
    }

    /**
     * 执行更新操作
     * @param sql sql语句
     * @return 返回更新的结果
     */
    public static int executeUpdate(String sql) {
        logger.debug("ExecuteUpdate:" + sql);
        Connection con = null;
        Statement stmt = null;
        int count = 0;
        try {
            con = getConnection();
            stmt = con.createStatement();
            // Returns the affected-row count. Failure also gives 0, which looks the same as an
            // update that matched no rows.
            count = stmt.executeUpdate(sql);
        } catch (Exception e) {
            logger.error(e.getMessage() + sql);
        } finally {
            release(con, stmt);
        }
        return count;
    }

    /**
     * 查询语句
     * @param sql sql语句
     * @return 操作结果返回一个数据记录集(RecordSet)
     */
    public static RecordSet query(String sql) {
        return query(null, sql);
    }

    /**
     * 从操作结果中取出index到index＋num条记录
     * @param sql   sql语句
     * @param index 操作结果返回一个数据记录集中的第index条记录
     * @param num   操作结果返回一个数据记录集中从index到index+num
     * @return  操作结果返回一个数据记录集(RecordSet)
     */
    public static RecordSet query(String sql, int index, int num) {
        // Paging happens on the client: every row is fetched and skipped until position index. For
        // example, index=10 and num=5 keeps 0-based rows 10 through 14, then stops reading.
        Connection con = getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData md = null;
        RecordSet record = new RecordSet();
        int cols = 0;
        // num must not be negative, because Vector(num) would then throw before the try is
        // entered.
        Vector vector = new Vector(num);
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            md = rs.getMetaData();
            cols = md.getColumnCount();
            int[] type = new int[cols];
            for (int i = 0; i < cols; i++)
                type[i] = md.getColumnType(i + 1);
            String[] values = null;
            int indexTemp = 0;
            while (rs.next()) {
                if (indexTemp < index) {
                    indexTemp++;
                    continue;
                } else if (indexTemp >= index + num) {
                    break;
                }
                values = new String[cols];
                for (int i = 0; i < cols; i++)
                    values[i] = getData(rs, type[i], i);
                vector.add(values);
                indexTemp++;
            }
            // 将结果转换为二维数组
            vectorToArray(record, vector, cols);
            return record;
        } catch (Exception e) {
            logger.error("Error:" + sql + "." + e.getMessage());
        } finally {
            release(con, stmt, rs);
        }
        return record;
    }

    /**
     * 从结果集中取出指定数据类型的数据
     * @param i    i
     * @param rs   rs
     * @param type type
     * @return 返回操作的结果
     * @throws SQLException SQLException
     */
    private static String getData(ResultSet rs, int type, int i)
        throws SQLException {

        String result = null;

        switch (type) {
        case Types.DOUBLE:
            result = rs.getDouble(i + 1) + "";

        case Types.INTEGER:
            result = rs.getInt(i + 1) + "";
            break;
        }

        // The value returned is the column read with getString, with SQL NULL turned into an empty
        // string.
        result = rs.getString(i + 1);

        return result != null ? result : "";
    }

    /**
     * 将结果转换为二维数组
     * @param rs     rs
     * @param vector vector
     * @param cols   cols
     * @return 返回结果
     */
    private static String[][] vectorToArray(RecordSet rs, Vector vector,
                                            int cols) {

        int rows = vector.size();
        String[][] values = new String[rows][cols];
        for (int i = 0; i < rows; i++) {
            // Each row array from the Vector is used as it is, replacing the empty row that was
            // allocated.
            values[i] = (String[])vector.get(i);
        }

        // The array is stored in the RecordSet, which is how the callers get the rows.
        rs.setValue(values);

        return values;
    }

    /**
     * 执行更新操作(使用预编译SQL语句)
     * @param sql sql语句
     * @param params sql语句参数
     * @return 返回更新的结果
     */
    public static int executeUpdate(String sql, String[] params) {
        logger.debug("ExecuteUpdate:" + sql);
        Connection con = null;
        PreparedStatement pstmt = null;
        int count = 0;
        try {
            con = getConnection();
            pstmt = con.prepareStatement(sql);
            // Parameters are bound as strings at positions 1..n. A null array binds nothing.
            for (int i = 1; params != null && i <= params.length; i++) {
                pstmt.setString(i, params[i - 1]);

            }
            count = pstmt.executeUpdate();
        } catch (Exception e) {
            logger.error(e.getMessage() + sql);
        } finally {
            release(con, pstmt);

        }
        return count;
    }
    
    public static int executeUpdateBackId(final String sql, List params){
    	int result = 0;
		// With a null list, nothing runs and 0 is returned.
		if (params == null){
			return result;
		}
		String[] param = new String[params.size()];
		for (int i = 0; i < params.size(); i++) {
			// Elements are cast outside any try, so a non-String element throws ClassCastException
			// to the caller.
			param[i] = (String) params.get(i);
		}
    	result = executeUpdateBackId(sql,param);
    	return result;
    }
    
    public static int executeUpdateBackId(String sql, String[] params){
		return executeUpdateBackId(null,sql,params);
    }

    public static int executeUpdateBackId(Connection con,String sql, String[] params)
    {
        logger.debug("ExecuteUpdate:" + sql);
        PreparedStatement pstmt = null;
        int lastInsertId = 0;
        try {
        	if (con ==null)
        		con = getConnection();
            pstmt = con.prepareStatement(sql);
            for (int i = 1; params != null && i <= params.length; i++) {
                pstmt.setString(i, params[i - 1]);
            }
            // last_insert_id() is read on the same connection, because that value is kept per
            // connection. The ID is read only when exactly one row was affected; otherwise 0 is
            // returned.
            int count  = pstmt.executeUpdate();
            pstmt.close();
            Statement stmt =con.createStatement();
            if (count ==1){                     //update success
                sql = "select last_insert_id()";
                ResultSet rs = stmt.executeQuery(sql);
                if (rs.next())
                    lastInsertId = rs.getInt(1);
            }
            stmt.close();
        } catch (Exception e) {
            logger.error(e.getMessage() + sql);
        } finally {
            // Releases the connection even when the caller supplied it.
            release(con,pstmt);
        }
        return lastInsertId;
    }

    /**
     * 执行更新操作(使用预编译SQL语句)
     * @param sql  sql语句
     * @param params sql语句参数
     * @return 返回更新的结果
     */
    public static int executeUpdate(String sql, List params) {
        logger.debug("ExecuteUpdate:" + sql);
        Connection con = null;
        PreparedStatement pstmt = null;
        int count = 0;
        try {
            con = getConnection();
            pstmt = con.prepareStatement(sql);
            // A null list throws inside the try, which is logged, and 0 is returned.
            for (int i = 1; i <= params.size(); i++) {
                pstmt.setString(i, (String)params.get(i - 1));
            }
            count = pstmt.executeUpdate();
        } catch (Exception e) {
            logger.error(e.getMessage() + sql);
        } finally {
            release(con, pstmt);
        }
        return count;
    }

    /**
     * 操作结果返回一个数据记录集(RecordSet)
     *
     * @param sql    sql语句
     * @param params sql语句的参数
     * @return 查询数据库返回一个数据记录集(RecordSet)
     */
    public static RecordSet query(String sql, String[] params) {
        // Unlike the unparameterized queries, this path returns null on failure, which is what the
        // null checks in CommonUtil rely on.
        return query(null, sql, params);
    }

    /**
     * 操作结果返回一个数据记录集(RecordSet)
     *
     * @param con    数据库连接
     * @param sql    sql语句
     * @param params sql语句参数
     * @return 操作结果返回一个数据记录集(RecordSet)
     */
    public static RecordSet query(Connection con, String sql, String[] params) {
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        RecordSet rs = null;

        try {
            if (con == null) {
                con = getConnection();
            }
            pstmt = con.prepareStatement(sql);
            // params must not be null. Otherwise the exception is caught and null is returned.
            for (int i = 1; i <= params.length; i++) {
                pstmt.setString(i, params[i - 1]);
            }
            resultSet = pstmt.executeQuery();
            rs = resultSet2RecordSet(resultSet);
            return rs;
        } catch (Exception e) {
            logger.error(e.getMessage() + sql);
            e.printStackTrace();
        } finally {
            // Closing the statement also closes its ResultSet, as JDBC specifies.
            release(con,pstmt);
        }
        return rs;
    }

    /**
     * 将ResultSet结果集转化成RecordSet对象
     *
     * @param rs rs
     * @return 返回转化的结果
     * @throws Exception Exception
     */
    private static RecordSet resultSet2RecordSet(ResultSet rs)
        throws Exception {

        RecordSet record = new RecordSet();
        Vector vector = new Vector(100);
        ResultSetMetaData md = rs.getMetaData();
        int cols = md.getColumnCount();
        int[] type = new int[cols];
        for (int i = 0; i < cols; i++)
            type[i] = md.getColumnType(i + 1);
        String[] values = null;
        while (rs.next()) {
            values = new String[cols];
            for (int i = 0; i < cols; i++)
                values[i] = getData(rs, type[i], i);
            vector.add(values);
        }
        // 将结果转换为二维数组
        vectorToArray(record, vector, cols);

        return record;
    }

    public DBUtil() {
        super();
    }


}

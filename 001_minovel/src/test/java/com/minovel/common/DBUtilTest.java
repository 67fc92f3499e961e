/*
 * Exercises DBUtil, RecordSet, Pager, StringUtil and HTMLUtil against a freshly created MariaDB
 * database. The setup hands DBUtil its data source once and creates the two tables the tests write
 * to. The tests share these tables and never clean them up, so each test reads only rows it can
 * single out by name, by pattern or by the paged table's own contents.
 */
package com.minovel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DBUtilTest {

    @BeforeAll
    static void database() throws Exception {
        // The data source must be set before any other DBUtil call; LibDatabase.create drops and
        // recreates the schema, so every run starts from empty tables.
        DBUtil.setDatasource(LibDatabase.create());
        DBUtil.executeUpdate("create table item (id int auto_increment primary key, name varchar(20), price double, made datetime)");
        DBUtil.executeUpdate("create table paged (n int)");
    }

    @Test
    void insertsReadBackThroughRecordSet() throws Exception {
        // Every parameter goes in as a string, even the double and the datetime, and the generated
        // key comes back as the return value.
        int id = DBUtil.executeUpdateBackId("insert into item(name,price,made) values(?,?,?)",
                new String[] {"tea", "2.5", "2026-12-01 10:20:30"});
        RecordSet rs = DBUtil.query("select id,name,price,made from item where name=?", new String[] {"tea"});
        assertEquals(1, rs.getSize());
        // RecordSet getters take (row, column) counted from zero, so (0, 0) is the id of the first
        // row.
        assertEquals(id, rs.getInt(0, 0));
        assertEquals(2.5, rs.getDouble(0, 2));
        assertEquals("2026-12-01 10:20:30", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(rs.getDate(0, 3)));
        // This result has only row 0, so reading row 1 gives the text -1 instead of an exception.
        assertEquals("-1", rs.get(1, 1));
        // Column 1 holds tea, which is not a number, so getInt falls back to -1.
        assertEquals(-1, rs.getInt(0, 1));
        // A missing row gives null from getDate.
        assertNull(rs.getDate(1, 3));
        // No row has id -5, so executeUpdate reports 0 affected rows.
        assertEquals(0, DBUtil.executeUpdate("update item set name='x' where id=-5"));
    }

    @Test
    void pagerCountsAllRowsAndReadsOnePage() {
        for (int i = 0; i < 5; i++) {
            DBUtil.executeUpdate("insert into paged(n) values(?)", new String[] {String.valueOf(i)});
        }
        Pager pager = new Pager();
        pager.setPageItemStart(2);
        // Starting from item 2, counted from zero, the pager returns two rows, the first being n =
        // 2, while getAllRows still counts all five rows.
        RecordSet rs = pager.getRs("select n from paged order by n");
        assertEquals(5, pager.getAllRows());
        assertEquals(2, pager.getPageItems());
        assertEquals(2, rs.getSize());
        assertEquals("2", rs.get(0, 0));
        // The rows are n = 0 to 4 in order, and this read begins at offset 4, so only n = 4 is
        // left whatever the last argument allows.
        rs = DBUtil.query("select n from paged order by n", 4, 3);
        assertEquals(1, rs.getSize());
        assertEquals(4, rs.getInt(0, 0));
    }

    @Test
    void textKeepsItsQuotesBackslashesAndMarkup() {
        // The name holds a backslash and a single quote; binding it as a parameter stores both as
        // typed.
        DBUtil.executeUpdate("insert into item(name) values(?)", new String[] {"it\\'s"});
        // The same text spliced into a SQL literal must go through StringUtil.encodeSql to match
        // the stored row exactly once.
        assertEquals(1, DBUtil.query("select count(*) from item where name='" + StringUtil.encodeSql("it\\'s") + "'").getInt(0, 0));
        DBUtil.executeUpdate("insert into item(name) values(?)", new String[] {"<b>bold</b>"});
        // querySelect builds option tags from the id and name columns, and the name is
        // HTML-escaped, so the markup shows as text in the last option.
        String options = HTMLUtil.querySelect("select id,name from item where name like '<b>%'", "");
        assertTrue(options.endsWith("\">&lt;b&gt;bold&lt;/b&gt;</option>"), options);
    }
}

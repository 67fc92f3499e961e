/*
 * Carries one list page's state: page number, page size, total record count and query. PageHelper
 * fills the first two, and PageTag reads all four from a request attribute.
 */
package com.minovel.pager;

public class PageInfo {

    private int pageno;

    public int objectsPerPage;

    /**
     * Total matching records; it stays 0 until set, which PageTag renders as no items found.
     */
    private int fullSize;

    private String sql;

    public PageInfo(int objectsPerPage) {
        this.objectsPerPage = objectsPerPage;
    }

    public int getObjectsPerPage() {
        return objectsPerPage;
    }

    public void setObjectsPerPage(int objectsPerPage) {
        this.objectsPerPage = objectsPerPage;
    }

    public int getFullSize() {
        return fullSize;
    }

    public void setFullSize(int fullSize) {
        this.fullSize = fullSize;
    }

    public int getPageno() {
        return pageno;
    }

    public void setPageno(int pageno) {
        this.pageno = pageno;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

}

/*
 * JSP tag that renders an HTML pager table with a summary of the records shown, an optional
 * page-size dropdown and First/Prev, numbered and Next/Last links. doStartTag first copies page
 * number, size, total and query from the PageInfo request attribute named by name, then builds the
 * markup in one buffer and prints it. Every link comes from getRefreshUrl, which carries the
 * current request's other parameters over, and page counts come from getAllPageNum. The body is
 * never evaluated.
 */
package com.minovel.pager;

import com.minovel.common.HTMLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

public class PageTag extends TagSupport {

    private static Logger log = Logger.getLogger(PageTag.class);

    /**
     * Query parameter that carries the page number; getRefreshUrl drops any incoming copy before
     * adding its own.
     */
    private static String PAGE_PARAM = "page";

    private String sql;

    private int pageno;

    private int fullSize;

    private int objectsPerPage;

    private String url;

    /**
     * Number of numbered links the middle of the pager aims for, split into halves before and
     * after the current page.
     */
    private int showLinkSize = 8;

    private String style;

    private String name;

    /**
     * When false, the page-size dropdown is left out and the link row spans one column instead of
     * two.
     */
    private boolean resize = true;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public int getFullSize() {
        return fullSize;
    }

    public void setFullSize(int fullSize) {
        this.fullSize = fullSize;
    }

    public int getObjectsPerPage() {
        return objectsPerPage;
    }

    public void setObjectsPerPage(int objectsPerPage) {
        this.objectsPerPage = objectsPerPage;
    }

    public int getPageno() {
        return pageno;
    }

    public void setPageno(int pageno) {
        this.pageno = pageno;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getShowLinkSize() {
        return showLinkSize;
    }

    public void setShowLinkSize(int showLinkSize) {
        this.showLinkSize = showLinkSize;
    }

    public void setResize(boolean resize) {
        this.resize = resize;
    }

    /**
     * Joins the context path, "/", url and the page parameter, using "&" or "?" depending on
     * whether url already has a query. Every other request parameter is appended again, except
     * page and objectsPerPage in any letter case, so neither appears twice. For example, context
     * /ctx, url "list.do", a request with q=a b and page=3, and pageno 1 give
     * /ctx/list.do?page=1&q=a+b.
     */
    private String getRefreshUrl(int pageno) {
        HttpServletRequest request = (HttpServletRequest) pageContext
                .getRequest();
        String refreshUrl = request.getContextPath() + "/" + url;
        if (url.indexOf("?") != -1) {
            refreshUrl = refreshUrl + "&" + PAGE_PARAM + "=" + pageno;
        } else {
            refreshUrl = refreshUrl + "?" + PAGE_PARAM + "=" + pageno;
        }
        String enc = request.getCharacterEncoding();
        Enumeration en = request.getParameterNames();
        while (en.hasMoreElements()) {
            String paramName = en.nextElement().toString();
            if (paramName.equalsIgnoreCase(PAGE_PARAM)
                    || paramName
                            .equalsIgnoreCase(PageHelper.PAGE_PARAM_OBJECTS_PER_PAGE)) {
                continue;
            }
            String paramValue = HTMLUtil.getParameter(request, paramName);
            refreshUrl = refreshUrl + "&" + encodeQueryPart(paramName, enc)
                    + "=" + encodeQueryPart(paramValue, enc);
        }
        return refreshUrl;
    }

    /**
     * Null becomes an empty string. An encoding name the JVM does not know falls back to UTF-8,
     * and only a missing UTF-8 raises an error.
     */
    private static String encodeQueryPart(String value, String enc) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, enc != null ? enc : "UTF-8");
        } catch (UnsupportedEncodingException e) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * Ceiling of fullSize / objectsPerPage, with an empty result still counting as one page. For
     * example, 45 records at 20 per page give 2 full pages plus 5 left over, so 3.
     */
    private int getAllPageNum() {
        if (fullSize == 0) {// no record
            return 1;
        }
        int num = fullSize / objectsPerPage;
        if ((fullSize % objectsPerPage) > 0) {
            num++;
        }
        return num;
    }

    public int doStartTag() {
        HttpServletRequest request = (HttpServletRequest) pageContext
                .getRequest();
        String name = getName();
        // Values from the PageInfo overwrite any pageno, objectsPerPage, fullSize or sql set as
        // tag attributes. Without name, or without the attribute, nothing is printed.
        if (name != null) {
            log
                    .debug("Get page info from pageInfo attribute, attribute name="
                            + name);
            PageInfo pageInfo = (PageInfo) request.getAttribute(name);
            if (pageInfo == null) {
                return SKIP_BODY;
            }
            setPageno(pageInfo.getPageno());
            setObjectsPerPage(pageInfo.getObjectsPerPage());
            setFullSize(pageInfo.getFullSize());
            setSql(pageInfo.getSql());
        } else {
            return SKIP_BODY;
        }
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("<table class=\"pagetablele\" style=\"" + style
                    + "\" align=center>");
            sb.append("<tr>");
            // When the current page is the last, partial one, the upper bound is fullSize. For
            // example, with 45 records at 20 per page, page 3 shows 41 to 45 while page 2 shows 21
            // to 40.
            if (fullSize == 0) {
                sb
                        .append("<td class=\"pagetd\" align=center width=90%>0 item found, displaying 0 to 0.</td>");
            } else if (fullSize < pageno * objectsPerPage) {
                sb
                        .append("<td class=\"pagetd\" align=center width=90%>"
                                + fullSize
                                + " items found, displaying "
                                + ((pageno - 1) * objectsPerPage + 1)
                                + " to "
                                + fullSize + ".</td>");
            } else {
                sb
                        .append("<td class=\"pagetd\" align=center width=90%>"
                                + fullSize
                                + " items found, displaying "
                                + ((pageno - 1) * objectsPerPage + 1)
                                + " to "
                                + (pageno * objectsPerPage) + ".</td>");
            }
            if (resize) {
                // The refresh URL always already holds a "?" from the page parameter, so "&" is
                // the right joiner before objectsPerPage. The options run from 10 to 100 in steps
                // of 10, and the current size is preselected only when it is one of them.
                sb
                        .append("<td class=\"pagetd\" align=right><select onchange=\"location.href='"
                                + getRefreshUrl(pageno)
                                + "&"
                                + PageHelper.PAGE_PARAM_OBJECTS_PER_PAGE
                                + "=' + this.value\">");
                for (int i = 1; i <= 10; i++) {
                    if (objectsPerPage == 10 * i) {
                        sb
                                .append("<option value=" + (10 * i)
                                        + " selected>" + (10 * i)
                                        + "</option>");
                    } else
                        sb.append("<option value=" + (10 * i) + ">" + (10 * i)
                                + "</option>");
                }
                sb.append("</select></td>");
            }
            sb.append("</tr>");
            sb.append("<tr>");
            if (resize) {
                sb.append("<td class=\"pagetd\" align=center colspan=2>");
            } else {
                sb.append("<td class=\"pagetd\" align=center>");
            }
            if (pageno == 1) {
                sb.append("[First/Prev]");
            } else {
                sb.append("[<A href=" + getRefreshUrl(1) + ">First</A>/"
                        + "<A href=" + getRefreshUrl((pageno - 1))
                        + ">Prev</A>]");
            }
            sb.append("&nbsp;&nbsp;");
            int hasShowNum = 0;
            int beforeShowNum = getShowLinkSize() / 2;
            int afterShowNum = getShowLinkSize() - beforeShowNum;
            // There are three layouts. Near the start it lists pages 1 up to showLinkSize, capped
            // at the last page. Near the end it lists a run ending at the last page. Otherwise it
            // lists showLinkSize pages starting beforeShowNum before the current one, so page 10
            // of 30 lists 6 to 13.
            if (pageno > beforeShowNum) {
                // For page 18 of 20, 20 - 8 = 12 > 1, so start = 20 - 8 - 1 = 11 and pages 11 to
                // 20 are listed. With 9 or fewer pages the run starts at 1.
                if (getAllPageNum() - pageno <= afterShowNum) {
                    int start = 1;
                    if ((getAllPageNum() - getShowLinkSize()) > 1) {
                        start = getAllPageNum() - getShowLinkSize() - 1;
                    }
                    while (start <= getAllPageNum()) {
                        if (start != pageno) {
                            sb.append("<A href=" + getRefreshUrl(start) + ">"
                                    + start + "</A>&nbsp;&nbsp;");
                        } else
                            sb.append(start + "&nbsp;&nbsp;");
                        start++;
                    }
                } else {
                    int start = pageno - beforeShowNum;
                    while (hasShowNum < getShowLinkSize()) {
                        hasShowNum++;
                        if (start != pageno) {
                            sb.append("<A href=" + getRefreshUrl(start) + ">"
                                    + start + "</A>&nbsp;&nbsp;");
                        } else
                            sb.append(start + "&nbsp;&nbsp;");
                        start++;
                    }
                }
            } else {
                int start = 1;
                while (start <= getShowLinkSize() && start <= getAllPageNum()) {
                    if (start != pageno) {
                        sb.append("<A href=" + getRefreshUrl(start) + ">"
                                + start + "</A>&nbsp;&nbsp;");
                    } else
                        sb.append(start + "&nbsp;&nbsp;");
                    start++;
                }
            }
            // On the last page, including the single page of an empty result, Next and Last are
            // plain text.
            if (pageno == getAllPageNum()) {
                sb.append("[Next/Last]");
            } else {
                sb.append("[<A href=" + getRefreshUrl(pageno + 1)
                        + ">Next</A>/" + "<A href="
                        + getRefreshUrl(getAllPageNum()) + ">Last</A>]");
            }
            sb.append("</td>");
            sb.append("</tr></table>");
            pageContext.getOut().println(sb.toString());
        } catch (Exception e) {
            log.error("page tag error", e);
        }
        return SKIP_BODY;
    }

}

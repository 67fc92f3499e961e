/*
 * Builds the PageInfo for a list request from its page and objectsPerPage parameters, keeping the
 * page size in the session so later requests without the parameter reuse it.
 */
package com.minovel.pager;

import com.minovel.common.HTMLUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.GenericValidator;

public class PageHelper {

    public static String SESSION_OBJECTS_PER_PAGE = "OBJECTS_PER_PAGE";

    public static int DEFAULT_OBJECTS_PER_PAGE = 20;

    public static String PAGE_PARAM_OBJECTS_PER_PAGE = "objectsPerPage";

    public static PageInfo initPageInfo(HttpServletRequest request) {
        String page = HTMLUtil.getParameter(request, "page");
        Integer objectsPerPage = HTMLUtil.getParameterInt(request,
                PAGE_PARAM_OBJECTS_PER_PAGE);
        int pageno = 1;
        // A missing or non-integer page parameter means page 1.
        if (GenericValidator.isInt(page)) {
            pageno = Integer.parseInt(page);
        }
        // A positive size replaces the session value; otherwise the stored one is reused, and 20
        // applies when none was ever stored.
        if (objectsPerPage > 0) {
            request.getSession().setAttribute(SESSION_OBJECTS_PER_PAGE,
                    objectsPerPage);
        } else {
            objectsPerPage = (Integer) request.getSession().getAttribute(
                    SESSION_OBJECTS_PER_PAGE);
        }
        if (objectsPerPage == null) {
            objectsPerPage = DEFAULT_OBJECTS_PER_PAGE;
        }
        PageInfo pageInfo = new PageInfo(objectsPerPage);
        pageInfo.setPageno(pageno);
        return pageInfo;
    }

}

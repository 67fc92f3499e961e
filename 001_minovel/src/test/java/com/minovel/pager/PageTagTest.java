/*
 * Renders PageTag against a mocked request, writer and page context and checks the pager HTML it
 * prints. The request holds the PageInfo under the attribute the tag is told to use, a context
 * path, and one parameter whose value contains a space. The links are therefore expected to start
 * with the context path and end with that parameter URL-encoded. Each println argument goes into
 * one shared buffer, which a test must clear before it renders a second time.
 */
package com.minovel.pager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.StringWriter;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

class PageTagTest {

    /**
     * JUnit makes a new instance for each test method, so only repeated renders within one test
     * share this buffer.
     */
    private final StringWriter out = new StringWriter();

    private String render(PageInfo pageInfo, String url) throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getAttribute("pageInfo")).thenReturn(pageInfo);
        when(request.getContextPath()).thenReturn("/livechat");
        // thenAnswer builds a fresh enumeration on every call, so the tag can walk the parameters
        // more than once.
        when(request.getParameterNames()).thenAnswer(i -> Collections.enumeration(Collections.singletonList("type")));
        when(request.getParameter("type")).thenReturn("a b");
        JspWriter writer = mock(JspWriter.class);
        // Only println(String) is captured; output written through any other writer method never
        // reaches the buffer.
        Mockito.doAnswer(i -> {
            out.write((String) i.getArgument(0));
            return null;
        }).when(writer).println(Mockito.anyString());
        PageContext pageContext = mock(PageContext.class);
        when(pageContext.getRequest()).thenReturn(request);
        when(pageContext.getOut()).thenReturn(writer);
        PageTag tag = new PageTag();
        tag.setPageContext(pageContext);
        tag.setName("pageInfo");
        tag.setUrl(url);
        // doStartTag prints all of the output and skips the tag body.
        assertEquals(Tag.SKIP_BODY, tag.doStartTag());
        return out.toString();
    }

    @Test
    void lastPageShowsItsRangeAndLinksBack() throws Exception {
        // Page 3 at 20 per page over 45 items covers items 41 to 45, so Prev points to page 2 and
        // Next and Last show as plain text.
        PageInfo pageInfo = new PageInfo(20);
        pageInfo.setPageno(3);
        pageInfo.setFullSize(45);
        String html = render(pageInfo, "cp/noticeList.do");
        assertTrue(html.contains("45 items found, displaying 41 to 45."), html);
        assertTrue(html.contains("<A href=/livechat/cp/noticeList.do?page=2&type=a+b>Prev</A>"), html);
        assertTrue(html.contains("[Next/Last]"), html);
    }

    @Test
    void firstPageLinksForwardKeepingTheUrlQuery() throws Exception {
        // Ten per page over 25 items makes 3 pages; page 1 shows items 1 to 10, First and Prev are
        // inactive, and Last goes to page 3.
        PageInfo pageInfo = new PageInfo(10);
        pageInfo.setPageno(1);
        pageInfo.setFullSize(25);
        String html = render(pageInfo, "cp/list.do?id=1");
        assertTrue(html.contains("displaying 1 to 10."), html);
        assertTrue(html.contains("[First/Prev]"), html);
        // The URL already has a query, so the page number is joined with & and the request
        // parameter follows it.
        assertTrue(html.contains(">Last</A>") && html.contains("list.do?id=1&page=3&type=a+b"), html);
    }

    @Test
    void emptyResultAndMissingPageInfo() throws Exception {
        PageInfo pageInfo = new PageInfo(20);
        pageInfo.setPageno(1);
        // With no full size set, the summary reads 0 items and the range 0 to 0.
        assertTrue(render(pageInfo, "x.do").contains("0 item found, displaying 0 to 0."));
        // Clears the buffer so the second render is checked on its own.
        out.getBuffer().setLength(0);
        // Without a PageInfo in the request, nothing is printed.
        assertEquals("", render(null, "x.do"));
    }
}

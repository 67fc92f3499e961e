/*
 * Drives SecurityFilter with mocked Servlet objects to check which request URIs a session may
 * reach. Each check builds a fresh filter configured with a redirect target and runs one request
 * through it. It then verifies that exactly one of two outcomes happened: either the chain was
 * invoked once and nothing was redirected, or the chain was never invoked and the response was
 * redirected once to that target.
 */
package com.minovel.livechat.cp;

import static com.minovel.livechat.test.Web.request;
import static com.minovel.livechat.test.Web.session;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/** Report files under /report/<companyId>/ are for the users of that company only. */
class SecurityFilterTest {

    /**
     * Builds the request from the session and URI through the shared Web helper, then delegates to
     * the overload below.
     */
    private static void filter(HttpSession session, String uri, boolean passes) throws Exception {
        filter(request(session, uri), passes);
    }

    private static void filter(HttpServletRequest request, boolean passes) throws Exception {
        SecurityFilter filter = new SecurityFilter();
        FilterConfig config = mock(FilterConfig.class);
        // The redirect target asserted at the end must match this init parameter; changing one
        // without the other makes every check fail.
        when(config.getInitParameter("invalid_forward_url")).thenReturn("/livechat/cp/index.do");
        filter.init(config);
        HttpServletResponse response = mock(HttpServletResponse.class);
        FilterChain chain = mock(FilterChain.class);
        filter.doFilter(request, response, chain);
        // Both verifications run on every call, so a passing request that also redirects, or a
        // refused one that also reaches the chain, fails either way.
        verify(chain, passes ? org.mockito.Mockito.times(1) : never()).doFilter(request, response);
        verify(response, passes ? never() : org.mockito.Mockito.times(1)).sendRedirect("/livechat/cp/index.do");
    }

    @Test
    void reportsOfTheUsersCompanyOnly() throws Exception {
        HttpSession session = session();
        User user = new User();
        user.setCompanyId(1);
        session.setAttribute("user", user);
        // The user belongs to company 1, so a file under company 1's directory passes and the same
        // file under company 2 is redirected. The bare /report/1 path, which names no file, is
        // refused as well.
        filter(session, "/report/1/report/42.html", true);
        filter(session, "/report/2/report/42.html", false);
        filter(session, "/report/1", false);
        // A fresh session without a user attribute is refused the report but still reaches the
        // login action.
        filter(session(), "/report/1/report/42.html", false);
        filter(session(), "/cp/login.do", true);
        // the container serves the normalised path
        HttpServletRequest request = request(session, "/report/2/report/42.html");
        // The raw URI starts with company 1's directory, but its .. segment resolves into company
        // 2's. The expected redirect shows the decision is made on the resolved path, not on the
        // raw prefix.
        when(request.getRequestURI()).thenReturn("/livechat/report/1/../2/report/42.html");
        filter(request, false);
    }
}

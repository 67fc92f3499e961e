/*
 * Builds Mockito fakes of sessions, requests and responses whose attribute methods read and write
 * plain maps, so whatever an action stores can be read back by the test. config parses
 * struts-config.xml once and keeps the frozen result. run looks up a mapping in it, creates the
 * mapped action by reflection, gives it a mocked servlet whose context resolves real paths under
 * target/webapp (the copy that TestPlatform.load makes), and calls it. login and loginCookies
 * drive the /cp/login mapping through run; messages reads back what the action saved under the
 * Struts message and error keys.
 */
package com.minovel.livechat.test;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.minovel.livechat.cp.action.BaseAction;
import com.minovel.livechat.hibernate.HibernateDaoFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.digester.Digester;
import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ConfigRuleSet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.ModuleConfigFactory;
import org.mockito.ArgumentCaptor;

/**
 * Requests, sessions and responses for the tests, and the actions of struts-config.xml run as
 * Struts runs them: a BaseAction through its doAction (past the licence check of execute), any
 * other action through execute.
 */
public class Web {

    /**
     * Shared by every test in the JVM: built on first use under the class lock, then reused.
     */
    private static ModuleConfig config;

    public static synchronized ModuleConfig config() throws Exception {
        if (config == null) {
            // The prefix "" is the default module, so paths such as "/cp/login" are found without
            // a module prefix.
            config = ModuleConfigFactory.createFactory().createModuleConfig("");
            Digester digester = new Digester();
            digester.setValidating(false);
            // The DTD's public id is mapped to the copy inside the Struts jar, so parsing reads it
            // locally.
            digester.register("-//Apache Software Foundation//DTD Struts Configuration 1.2//EN",
                    Action.class.getResource("/org/apache/struts/resources/struts-config_1_2.dtd").toString());
            // The config goes on the stack first so the rules of ConfigRuleSet add each mapping,
            // form and forward onto it.
            digester.push(config);
            digester.addRuleSet(new ConfigRuleSet());
            digester.parse(new File("src/main/webapp/WEB-INF/struts-config.xml"));
            // Frozen, the config can no longer be changed, which keeps it fit to share across
            // tests.
            config.freeze();
        }
        return config;
    }

    public static HttpSession session() {
        HttpSession session = mock(HttpSession.class);
        // The lambdas share this map, so setAttribute then getAttribute round-trips, and an
        // unknown name gives null.
        Map<String, Object> attributes = new HashMap<String, Object>();
        when(session.getAttribute(anyString())).thenAnswer(i -> attributes.get(i.getArgument(0)));
        doAnswer(i -> attributes.put(i.getArgument(0), i.getArgument(1))).when(session).setAttribute(anyString(), any());
        doAnswer(i -> attributes.remove(i.getArgument(0))).when(session).removeAttribute(anyString());
        doAnswer(i -> {
            attributes.clear();
            return null;
        }).when(session).invalidate();
        // The id is fixed when the session is made, so sessions made at different moments get
        // different ids.
        when(session.getId()).thenReturn("session" + System.nanoTime());
        return session;
    }

    /** A request of this session for uri, with parameters given as name, value, name, value... */
    public static HttpServletRequest request(HttpSession session, String uri, String... parameters) {
        HttpServletRequest request = mock(HttpServletRequest.class);
        Map<String, Object> attributes = new HashMap<String, Object>();
        // Insertion order is kept for getParameterNames; a repeated name keeps its last value.
        Map<String, String> values = new LinkedHashMap<String, String>();
        // Parameters must come in pairs: an odd count throws ArrayIndexOutOfBoundsException on the
        // last name.
        for (int i = 0; i < parameters.length; i += 2) {
            values.put(parameters[i], parameters[i + 1]);
        }
        when(request.getAttribute(anyString())).thenAnswer(i -> attributes.get(i.getArgument(0)));
        doAnswer(i -> attributes.put(i.getArgument(0), i.getArgument(1))).when(request).setAttribute(anyString(), any());
        doAnswer(i -> attributes.remove(i.getArgument(0))).when(request).removeAttribute(anyString());
        when(request.getParameter(anyString())).thenAnswer(i -> values.get(i.getArgument(0)));
        // A fresh enumeration on each call, so the names can be walked more than once.
        when(request.getParameterNames()).thenAnswer(i -> Collections.enumeration(values.keySet()));
        when(request.getSession()).thenReturn(session);
        // getSession(false) returns the session too, so no action ever sees a missing session.
        when(request.getSession(org.mockito.ArgumentMatchers.anyBoolean())).thenReturn(session);
        when(request.getRemoteAddr()).thenReturn("127.0.0.1");
        when(request.getLocalAddr()).thenReturn("127.0.0.1");
        when(request.getLocale()).thenReturn(Locale.ENGLISH);
        when(request.getContextPath()).thenReturn("/livechat");
        // For uri "/cp/login.do": request URI "/livechat/cp/login.do", servlet path
        // "/cp/login.do".
        when(request.getRequestURI()).thenReturn("/livechat" + uri);
        when(request.getServletPath()).thenReturn(uri);
        when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost:8080/livechat" + uri));
        when(request.getMethod()).thenReturn("POST");
        return request;
    }

    public static void cookies(HttpServletRequest request, Cookie... cookies) {
        when(request.getCookies()).thenReturn(cookies);
    }

    /** A response whose body goes to out and whose redirect lands in redirect[0]. */
    public static HttpServletResponse response(ByteArrayOutputStream out, String[] redirect) throws Exception {
        HttpServletResponse response = mock(HttpServletResponse.class);
        // Each written byte goes into out, so the test reads the whole body from out after the
        // action returns.
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            public void write(int b) {
                out.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(javax.servlet.WriteListener listener) {
            }
        });
        // redirect is a one-element holder: the last sendRedirect wins, and it stays null if none
        // is sent.
        doAnswer(i -> redirect[0] = i.getArgument(0)).when(response).sendRedirect(anyString());
        return response;
    }

    public static HttpServletResponse response() throws Exception {
        // For tests that check neither body nor redirect.
        return response(new ByteArrayOutputStream(), new String[1]);
    }

    /** Runs the action that struts-config.xml maps on path ("/cp/accountList"). */
    public static ActionForward run(String path, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // An unmapped path gives a null mapping, and the next line then throws
        // NullPointerException.
        ActionMapping mapping = (ActionMapping) config().findActionConfig(path);
        // A new action for each run, so no field of an action carries over between calls.
        Action action = (Action) Class.forName(mapping.getType()).getDeclaredConstructor().newInstance();
        ActionServlet servlet = mock(ActionServlet.class);
        ServletContext context = mock(ServletContext.class);
        when(servlet.getServletContext()).thenReturn(context);
        // getRealPath("/WEB-INF/x") gives the absolute path of target/webapp/WEB-INF/x.
        when(context.getRealPath(anyString())).thenAnswer(i -> new File("target/webapp", (String) i.getArgument(0)).getAbsolutePath());
        action.setServlet(servlet);
        if (!(action instanceof BaseAction)) {
            return action.execute(mapping, form, request, response);
        }
        // Because doAction is called directly, the non-public cpService field is filled here from
        // HibernateDaoFactory.getCPDao() by reflection.
        Field service = BaseAction.class.getDeclaredField("cpService");
        service.setAccessible(true);
        service.set(action, HibernateDaoFactory.getCPDao());
        Method doAction = BaseAction.class.getDeclaredMethod("doAction", ActionMapping.class, ActionForm.class,
                HttpServletRequest.class, HttpServletResponse.class);
        doAction.setAccessible(true);
        // An exception thrown by doAction reaches the test wrapped in InvocationTargetException,
        // not as itself.
        return (ActionForward) doAction.invoke(action, mapping, form, request, response);
    }

    public static ActionForward run(String path, ActionForm form, HttpServletRequest request) throws Exception {
        // A throwaway response, for tests that only look at the forward, request and session.
        return run(path, form, request, response());
    }

    /** A session logged in to the control panel, through LoginAction, as account/password. */
    public static HttpSession login(String account, String password) throws Exception {
        HttpSession session = session();
        // The response is dropped; what LoginAction stored stays in the returned session.
        login(session, account, password, response());
        return session;
    }

    /** The cookies that LoginAction writes for account/password. */
    public static Cookie[] loginCookies(String account, String password) throws Exception {
        HttpServletResponse response = response();
        login(session(), account, password, response);
        ArgumentCaptor<Cookie> cookies = ArgumentCaptor.forClass(Cookie.class);
        // atLeast(0) lets verify pass with no cookies at all (giving an empty array) while
        // capturing every addCookie in call order.
        verify(response, atLeast(0)).addCookie(cookies.capture());
        return cookies.getAllValues().toArray(new Cookie[0]);
    }

    private static void login(HttpSession session, String account, String password, HttpServletResponse response) throws Exception {
        com.minovel.livechat.cp.form.LoginForm form = new com.minovel.livechat.cp.form.LoginForm();
        form.setAccount(account);
        form.setPassword(password);
        // A request with no parameters: the credentials travel in the form, and the session is the
        // caller's.
        run("/cp/login", form, request(session, "/cp/login.do"), response);
    }

    /** The keys of the messages an action saved, each with its first argument: "success:Shortcut". */
    public static String messages(HttpServletRequest request) {
        StringBuilder sb = new StringBuilder();
        // Messages come before errors in the result.
        for (String key : new String[] {Globals.MESSAGE_KEY, Globals.ERROR_KEY}) {
            ActionMessages messages = (ActionMessages) request.getAttribute(key);
            // A missing attribute gives an empty iterator, so the result is "" when nothing was
            // saved.
            for (java.util.Iterator it = messages == null ? Collections.emptyIterator() : messages.get(); it.hasNext();) {
                ActionMessage message = (ActionMessage) it.next();
                // A message "success" with value "Shortcut" and an error "error.x" without values
                // give "success:Shortcut error.x".
                sb.append(sb.length() == 0 ? "" : " ").append(message.getKey());
                if (message.getValues() != null && message.getValues().length > 0) {
                    sb.append(':').append(message.getValues()[0]);
                }
            }
        }
        return sb.toString();
    }
}

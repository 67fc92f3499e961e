/*
 * Exercises the login, menu, registration, account and password actions through the Struts
 * harness, with the platform loaded once before all tests. Several tests insert operator rows
 * straight into the database and then log in through the real action, so stored accounts are read
 * back by the login path. Results are checked in three places: the returned forward's path, the
 * request messages compared as key:argument strings, and the session's user attribute or the
 * database rows.
 */
package com.minovel.livechat.cp.action;

import static com.minovel.livechat.test.Web.login;
import static com.minovel.livechat.test.Web.messages;
import static com.minovel.livechat.test.Web.request;
import static com.minovel.livechat.test.Web.response;
import static com.minovel.livechat.test.Web.run;
import static com.minovel.livechat.test.Web.session;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minovel.common.DBUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.AccountForm;
import com.minovel.livechat.cp.form.LoginForm;
import com.minovel.livechat.cp.form.Menu;
import com.minovel.livechat.cp.form.RegisterForm;
import com.minovel.livechat.hibernate.cp.hbm.Agent;
import com.minovel.livechat.test.TestPlatform;
import com.minovel.livechat.test.Web;

import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForward;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Log in, menus, register; accounts and password. */
class LoginAccountTest {

    @BeforeAll
    static void platform() {
        TestPlatform.load();
    }

    /**
     * Builds an account form for the save action. The flag is the string the form holds, and the
     * tests use 0 and 1.
     */
    private static AccountForm account(String account, String password, String name, String flag) {
        AccountForm form = new AccountForm();
        form.setAccount(account);
        form.setPassword(password);
        form.setName(name);
        form.setFlag(flag);
        return form;
    }

    @Test
    void adminLogsInToHisFirstMenuAndOut() throws Exception {
        HttpSession session = session();
        LoginForm form = new LoginForm();
        form.setAccount("admin");
        form.setPassword("admin");
        String[] redirect = new String[1];
        // A successful login writes a redirect instead of returning a forward, so run returns
        // null. The target is captured in the one-element array handed to the response helper.
        assertNull(run("/cp/login", form, request(session, "/cp/login.do"), response(new ByteArrayOutputStream(), redirect)));
        assertEquals("default.do", redirect[0]);
        User user = (User) session.getAttribute("user");
        // The admin gets status 1 and six menus; the agent test below expects status 2 and two
        // menus.
        assertEquals(1, user.getStatus());
        assertEquals(1, user.getCompanyId());
        assertEquals(6, user.getMenus().size());
        // Every login cookie must be HttpOnly, have a max age of -1 (kept only for the browser
        // session) and be scoped to /livechat/. Every cookie other than account must carry 64
        // lowercase hex digits rather than a raw value.
        for (Cookie cookie : Web.loginCookies("admin", "admin")) {
            assertTrue(cookie.isHttpOnly() && cookie.getMaxAge() == -1 && "/livechat/".equals(cookie.getPath()));
            assertTrue(cookie.getName().equals("account") || cookie.getValue().matches("[0-9a-f]{64}"), cookie.getValue());
        }

        // topid 2 selects the Company top menu, which the action puts on the request as menu.
        HttpServletRequest request = request(session, "/cp/topMenu.do", "topid", "2");
        assertEquals("/WEB-INF/jsp/cp/topMenu.jsp", run("/cp/topMenu", null, request).getPath());
        assertEquals("Company", ((Menu) request.getAttribute("menu")).getMenuName());
        assertEquals("/WEB-INF/jsp/cp/default.jsp", run("/cp/default", null, request(session, "/cp/default.do")).getPath());

        // Logout forwards to the login page and removes the user from the session.
        assertEquals("/WEB-INF/jsp/cp/login.jsp", run("/cp/logout", null, request(session, "/cp/logout.do")).getPath());
        assertNull(session.getAttribute("user"));
    }

    @Test
    void wrongPasswordFails() throws Exception {
        LoginForm form = new LoginForm();
        form.setAccount("admin");
        form.setPassword("nope");
        HttpServletRequest request = request(session(), "/cp/login.do");
        assertEquals("/WEB-INF/jsp/cp/login.jsp", run("/cp/login", form, request).getPath());
        // A wrong password returns to the login page with a single password.error message and
        // leaves no user in the session.
        assertEquals("password.error", messages(request));
        assertNull(request.getSession().getAttribute("user"));
        // An operator with valid set to N gets no session user, even with the right password.
        DBUtil.executeUpdate("insert into operator(account,password,name,flag,valid,companyid) values('gone','pw','Gus',0,'N',1)");
        assertNull(login("gone", "pw").getAttribute("user"));
    }

    @Test
    void agentsSeeOnlyTheMenusOfAllUsers() throws Exception {
        // Flag 0 makes an agent, who gets status 2 and only the Home and Records menus, in that
        // order.
        DBUtil.executeUpdate("insert into operator(account,password,name,flag,companyid) values('menuagent','pw','Mia',0,1)");
        User user = (User) login("menuagent", "pw").getAttribute("user");
        assertEquals(2, user.getStatus());
        List menus = user.getMenus();
        assertEquals(2, menus.size());
        assertEquals("Home", ((Menu) menus.get(0)).getMenuName());
        assertEquals("Records", ((Menu) menus.get(1)).getMenuName());
    }

    @Test
    void registerCreatesACompanyWithItsAdministrator() throws Exception {
        RegisterForm form = new RegisterForm();
        form.setCompanyname("Tea House");
        form.setAccount("teaboss");
        form.setPassword("pw");
        HttpServletRequest request = request(session(), "/cp/saveRegister.do");
        // Registration forwards to the login page after putting the new administrator in the
        // session. The new company id is read from there because the save assigns it.
        assertEquals("/WEB-INF/jsp/cp/login.jsp", run("/cp/saveRegister", form, request).getPath());
        int companyId = ((User) request.getSession().getAttribute("user")).getCompanyId();
        assertEquals("Tea House", DBUtil.query("select company_name from company where companyid=" + companyId).get(0, 0));
        // The registering account becomes flag 1 in the new company, and the new company gets a
        // forward_to_mail_time parameter of 1200.
        assertEquals("1", DBUtil.query("select flag from operator where account='teaboss' and companyid=" + companyId).get(0, 0));
        assertEquals("1200", Util.getCompanyInfo(companyId).getParam("forward_to_mail_time"));

        // Registering the same account again returns to the register page with exist.error naming
        // the account.
        request = request(session(), "/cp/saveRegister.do");
        assertEquals("/WEB-INF/jsp/cp/register.jsp", run("/cp/saveRegister", form, request).getPath());
        assertEquals("exist.error:teaboss", messages(request));
    }

    @Test
    void accountsAreAddedChangedAndDeleted() throws Exception {
        HttpSession session = login("admin", "admin");
        HttpServletRequest request = request(session, "/cp/saveAccount.do", "op", "add");
        // A successful add redirects to the account list and reports success for Saving.
        assertEquals("/cp/accountList.do", run("/cp/saveAccount", account("amy", "pw1", "Amy", "0"), request).getPath());
        assertEquals("success:Saving", messages(request));
        request = request(session, "/cp/saveAccount.do", "op", "add");
        // A duplicate add gives two messages: the exist error naming the account, and the general
        // failure for Saving.
        run("/cp/saveAccount", account("amy", "pw1", "Amy", "0"), request);
        assertEquals("exist.error:amy message.fails:Saving", messages(request));

        // op modify updates the existing row found by account name, changing its password, name
        // and flag together.
        run("/cp/saveAccount", account("amy", "pw2", "Amy Lee", "1"), request(session, "/cp/saveAccount.do", "op", "modify"));
        request = request(session, "/cp/viewAccount.do", "id", "amy");
        run("/cp/viewAccount", null, request);
        AccountForm form = (AccountForm) request.getAttribute("accountForm");
        assertEquals("Amy Lee", form.getName());
        assertEquals("1", form.getFlag());

        request = request(session, "/cp/accountList.do");
        run("/cp/accountList", null, request);
        assertTrue(names((List) request.getAttribute("accountList")).contains("Amy Lee"));
        // type delete on the list action removes the account. The list it shows afterwards no
        // longer contains the name, and the operator row is gone.
        request = request(session, "/cp/accountList.do", "type", "delete", "id", "amy");
        run("/cp/accountList", null, request);
        assertTrue(!names((List) request.getAttribute("accountList")).contains("Amy Lee"));
        assertEquals(0, DBUtil.query("select count(*) from operator where account='amy'").getInt(0, 0));
    }

    /**
     * Joins the names of the Agent entities, each followed by a comma, so the tests can check
     * membership with contains.
     */
    private static String names(List agents) {
        StringBuilder sb = new StringBuilder();
        for (Object agent : agents) {
            sb.append(((Agent) agent).getName()).append(',');
        }
        return sb.toString();
    }

    @Test
    void passwordChangesOnlyWithTheOldOne() throws Exception {
        DBUtil.executeUpdate("insert into operator(account,password,name,flag,companyid) values('pat','old','Pat',1,1)");
        HttpSession session = login("pat", "old");
        // The update needs the current password in password; password1 and password2 carry the new
        // one twice.
        HttpServletRequest request = request(session, "/cp/changePassword.do", "type", "update",
                "password", "wrong", "password1", "new", "password2", "new");
        ActionForward forward = run("/cp/changePassword", null, request);
        assertEquals("/WEB-INF/jsp/cp/changePassword.jsp", forward.getPath());
        assertEquals("changepassword.password.error", messages(request));
        // With the wrong current password, the change page is shown with an error and the stored
        // password stays unchanged.
        assertEquals("old", DBUtil.query("select password from operator where account='pat'").get(0, 0));

        request = request(session, "/cp/changePassword.do", "type", "update", "password", "old", "password1", "new", "password2", "new");
        run("/cp/changePassword", null, request);
        // With the right current password, the change succeeds and the row holds the new password.
        assertEquals("success:密码修改", messages(request));
        assertEquals("new", DBUtil.query("select password from operator where account='pat'").get(0, 0));
    }
}

/*
 * Runs the control-panel company actions through the Struts test harness as the logged-in admin of
 * company 1. It checks both the database rows and the cached CompanyInfo that Util returns. Each
 * test pairs a save action with its matching show action, so values round-trip through form,
 * database and cache. All tests share that database, cache and session, so the company row changed
 * in one test stays changed for the others.
 */
package com.minovel.livechat.cp.action;

import static com.minovel.livechat.test.Web.login;
import static com.minovel.livechat.test.Web.request;
import static com.minovel.livechat.test.Web.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.minovel.common.DBUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.cp.form.CompanyForm;
import com.minovel.livechat.cp.form.ParamForm;
import com.minovel.livechat.cp.form.SwitchForm;
import com.minovel.livechat.test.TestPlatform;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.upload.FormFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Company information with its logo, working hours and parameters. */
class CompanyTest {

    /**
     * Admin session shared by every test, set once in admin() before any test runs.
     */
    static HttpSession session;

    @BeforeAll
    static void admin() throws Exception {
        TestPlatform.load();
        session = login("admin", "admin");
    }

    @Test
    void companyInfoIsShownAndSavedWithANewLogo() throws Exception {
        // This operator has flag 1 but belongs to company 2. The show action still reports the
        // password admin, which means the form is filled from company 1's administrator and not
        // from whichever administrator row comes first.
        DBUtil.executeUpdate("insert into operator(account,password,name,flag,companyid) values('aardvark','zoo','Al',1,2)");
        HttpServletRequest request = request(session, "/cp/companyInfo.do");
        run("/cp/companyInfo", null, request);
        CompanyForm form = (CompanyForm) request.getAttribute("companyForm");
        assertEquals("Live Chat", form.getCompanyName());
        assertEquals("images/logo.jpg", form.getCompanyLogo());
        assertEquals("admin", form.getPassword());

        form.setCompanyName("Live Chat Ltd");
        form.setLanguage("en_US");
        // The upload is a mock. thenAnswer builds a new stream on every call, so the action can
        // read the logo more than once without hitting an exhausted stream.
        FormFile logo = mock(FormFile.class);
        when(logo.getFileName()).thenReturn("mine.png");
        when(logo.getInputStream()).thenAnswer(i -> new ByteArrayInputStream("png".getBytes()));
        form.setNewCompanyLogo(logo);
        // Saving redirects back to the show action rather than rendering a page.
        assertEquals("/cp/companyInfo.do", run("/cp/saveCompanyInfo", form, request(session, "/cp/saveCompanyInfo.do")).getPath());

        String path = DBUtil.query("select company_logo from company where companyid=1").get(0, 0);
        // The stored path is images/, then the company id, then digits and the upload's extension:
        // mine.png for company 1 gives images/1/ plus digits plus .png. The file must also exist
        // under the web application's real path.
        assertTrue(path.matches("images/1/\\d+\\.png"), path);
        assertTrue(new File(Util.getRealPath(), path).exists());
        CompanyInfo company = Util.getCompanyInfo(1);
        assertEquals("Live Chat Ltd", company.getCompanyName());
        assertEquals(path, company.getCompanyLogo());
        // Language en_US is expected to give the cached company a locale whose country is US.
        assertEquals("US", company.getLocale().getCountry());

        // With a .jsp file name, the stored path ends in digits only, with no extension kept from
        // the upload.
        when(logo.getFileName()).thenReturn("mine.jsp");
        run("/cp/saveCompanyInfo", form, request(session, "/cp/saveCompanyInfo.do"));
        path = DBUtil.query("select company_logo from company where companyid=1").get(0, 0);
        assertTrue(path.matches("images/1/\\d+"), path);
    }

    @Test
    void workingHoursAreSaved() throws Exception {
        SwitchForm form = new SwitchForm();
        form.setAutoSwitch("N");
        form.setSwitchStartHour(8);
        form.setSwitchStartMinute(30);
        form.setSwitchEndHour(17);
        form.setSwitchEndMinute(5);
        // Saving redirects to the show action. The cached start time is the hour and minute joined
        // by a colon, so 8 and 30 give 8:30.
        assertEquals("/cp/switch.do", run("/cp/saveSwitch", form, request(session, "/cp/saveSwitch.do")).getPath());
        assertEquals("8:30", Util.getCompanyInfo(1).getSwitchStart());
        HttpServletRequest request = request(session, "/cp/switch.do");
        run("/cp/switch", null, request);
        SwitchForm shown = (SwitchForm) request.getAttribute("switchForm");
        // End hour 17 and minute 5 come back as separate numbers, so the show action splits the
        // stored time into its parts again.
        assertEquals(17, shown.getSwitchEndHour());
        assertEquals(5, shown.getSwitchEndMinute());
    }

    @Test
    void parametersAreSavedAndChecked() throws Exception {
        ParamForm form = new ParamForm();
        form.setSupportEmail("help@example.org");
        form.setAutoWelcomeTime("45");
        form.setForwardToMailTime("600");
        run("/cp/saveParam", form, request(session, "/cp/saveParam.do"));
        // Times are stored as strings in the param table, one row per company and parameter name.
        assertEquals("600", DBUtil.query("select param_value from param where companyid=1 and param_name='forward_to_mail_time'").get(0, 0));
        HttpServletRequest request = request(session, "/cp/param.do");
        run("/cp/param", null, request);
        ParamForm shown = (ParamForm) request.getAttribute("paramForm");
        assertEquals("help@example.org", shown.getSupportEmail());
        assertEquals("45", shown.getAutoWelcomeTime());
        // With an auto-welcome time of 45, the show action also sets hasAutoWelcome to true for
        // the page.
        assertEquals(Boolean.TRUE, request.getAttribute("hasAutoWelcome"));

        form.setAutoWelcomeTime("soon");
        form.setForwardToMailTime("");
        // validate is called directly with null mapping and request. The non-numeric auto-welcome
        // time and the empty forward-to-mail time give one error each, two in all.
        ActionErrors errors = form.validate(null, null);
        assertEquals(2, errors.size());
    }
}

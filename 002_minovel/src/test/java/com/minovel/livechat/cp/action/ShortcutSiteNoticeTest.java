/*
 * Drives the control-panel Struts actions for shortcuts, sites and notices as the logged-in admin,
 * then checks both the cached CompanyInfo of company 1 and the database rows the actions write.
 * Each step builds a request with request(session, path, params...) and passes it, with a form or
 * null, to run. It then reads back the forward path, the request attributes or the messages. Later
 * steps reuse ids taken from earlier ones, so the steps within each test must run in order.
 */
package com.minovel.livechat.cp.action;

import static com.minovel.livechat.test.Web.login;
import static com.minovel.livechat.test.Web.messages;
import static com.minovel.livechat.test.Web.request;
import static com.minovel.livechat.test.Web.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.minovel.common.DBUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.bean.Shortcut;
import com.minovel.livechat.bean.ShortcutGroup;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.cp.form.ShortcutForm;
import com.minovel.livechat.hibernate.cp.hbm.Notice;
import com.minovel.livechat.hibernate.cp.hbm.Site;
import com.minovel.pager.PageInfo;
import com.minovel.livechat.test.TestPlatform;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Shortcuts, sites and notices. */
class ShortcutSiteNoticeTest {

    /**
     * Admin session reused by all three tests; it is set once in admin() before any of them runs.
     */
    static HttpSession session;

    @BeforeAll
    static void admin() throws Exception {
        // The platform is loaded before login so that the session and the later
        // Util.getCompanyInfo(1) lookups work on loaded company data.
        TestPlatform.load();
        session = login("admin", "admin");
    }

    @Test
    void shortcutsAreGroupedAddedChangedAndDeleted() throws Exception {
        // Saving a group forwards to the shortcut list and leaves the new group's id in the
        // groupId request attribute, which the rest of the test keys on.
        HttpServletRequest request = request(session, "/cp/saveShortcutGroup.do", "groupname", "Closing");
        assertEquals("/cp/shortcutList.do", run("/cp/saveShortcutGroup", null, request).getPath());
        int groupId = (Integer) request.getAttribute("groupId");

        // viewShortcut with parentId prepares a ShortcutForm already bound to that group (checked
        // next), so the add below lands in the new group.
        request = request(session, "/cp/viewShortcut.do", "parentId", String.valueOf(groupId));
        run("/cp/viewShortcut", null, request);
        ShortcutForm form = (ShortcutForm) request.getAttribute("shortcutForm");
        assertEquals(groupId, form.getGroupId());
        form.setShortcut("Bye");
        // op=add saves the form's text as a new shortcut in the group.
        run("/cp/saveShortcut", form, request(session, "/cp/saveShortcut.do", "op", "add"));

        CompanyInfo company = Util.getCompanyInfo(1);
        // The group is new, so its first shortcut is the one just added.
        Shortcut shortcut = (Shortcut) group(company, groupId).getShortcuts().iterator().next();
        assertEquals("Bye", shortcut.getShortcut());
        form.setShortcutId(shortcut.getShortcutId());
        form.setShortcut("Goodbye");
        // op=modify with the shortcut id set changes the existing entry; both the cache and the
        // shortcut_detail row are checked to show they stay in step.
        run("/cp/saveShortcut", form, request(session, "/cp/saveShortcut.do", "op", "modify"));
        assertEquals("Goodbye", company.getShortcut(shortcut.getShortcutId()).getShortcut());
        assertEquals("Goodbye", DBUtil.query("select shortcut from shortcut_detail where shortcutid=" + shortcut.getShortcutId()).get(0, 0));

        // With type=deleteShortcut the list action removes one shortcut and then puts the
        // company's current groups into shortcutGroups.
        request = request(session, "/cp/shortcutList.do", "type", "deleteShortcut", "id", String.valueOf(shortcut.getShortcutId()));
        run("/cp/shortcutList", null, request);
        assertNull(company.getShortcut(shortcut.getShortcutId()));
        assertEquals(company.getShortcutGroups(), request.getAttribute("shortcutGroups"));
        // The group is deleted only after its shortcut, through the shortcutGroup action with
        // type=delete.
        run("/cp/shortcutGroup", null, request(session, "/cp/shortcutGroup.do", "type", "delete", "id", String.valueOf(groupId)));
        assertNull(group(company, groupId));

        // Text of a single space gives exactly one validation error, so whitespace-only text
        // counts as empty; validate needs no mapping or request here.
        form.setShortcut(" ");
        assertEquals(1, form.validate(null, null).size());
    }

    /**
     * Linear search of the company's cached groups by id; it returns null when nothing matches,
     * which the test uses to prove a delete.
     */
    private static ShortcutGroup group(CompanyInfo company, int groupId) {
        for (Object group : company.getShortcutGroups()) {
            if (((ShortcutGroup) group).getGroupId() == groupId) {
                return (ShortcutGroup) group;
            }
        }
        return null;
    }

    @Test
    void sitesAreOpenedOnceWithTheirIssueGroup() throws Exception {
        // Two issue-category groups with fixed ids 81 and 82 give the site a group to start in and
        // another to be moved to.
        DBUtil.executeUpdate("insert into issue_category_group(id,companyid,groupname) values(81,1,'Retail'),(82,1,'Trade')");
        // add=true with a new domain forwards to the site list and reports success.
        HttpServletRequest request = request(session, "/cp/saveSite.do", "add", "true", "site", "shop", "groupId", "81");
        assertEquals("/cp/siteList.do", run("/cp/saveSite", null, request).getPath());
        assertEquals("success:网站开通", messages(request));
        // The same domain a second time is refused with the failure message.
        request = request(session, "/cp/saveSite.do", "add", "true", "site", "shop", "groupId", "81");
        run("/cp/saveSite", null, request);
        assertEquals("message.fails:开通网站", messages(request));
        // An empty domain is rejected as a missing input.
        request = request(session, "/cp/saveSite.do", "add", "true", "site", "", "groupId", "81");
        run("/cp/saveSite", null, request);
        assertEquals("null.input:网站域名", messages(request));

        Site site = Util.getCompanyInfo(1).getSite("shop");
        // type=modify with groupId=82 moves the site; the cached Site object itself changes, and
        // so does its site table row.
        request = request(session, "/cp/siteList.do", "type", "modify", "id", String.valueOf(site.getId()), "groupId", "82");
        run("/cp/siteList", null, request);
        assertEquals(82, site.getIssueCategoryGroupId());
        assertEquals("82", DBUtil.query("select issue_category_group_id from site where id=" + site.getId()).get(0, 0));
        // The list holds one site, because the duplicate and the blank one were not saved.
        assertEquals(1, ((List) request.getAttribute("siteList")).size());

        // type=delete removes the site, leaving the list empty.
        request = request(session, "/cp/siteList.do", "type", "delete", "id", String.valueOf(site.getId()));
        run("/cp/siteList", null, request);
        assertEquals(0, ((List) request.getAttribute("siteList")).size());
    }

    @Test
    void noticesAreAddedPagedAndDeleted() throws Exception {
        // The count is taken first because company 1 may already hold notices; the totals below
        // are relative to it.
        int before = com.minovel.livechat.hibernate.HibernateDaoFactory.getCPDao().getAllNoticesSize(1);
        for (int i = 1; i <= 3; i++) {
            HttpServletRequest request = request(session, "/cp/saveNotice.do", "add", "true", "notice", "Notice " + i);
            assertEquals("/cp/noticeList.do", run("/cp/saveNotice", null, request).getPath());
        }
        // Page 1 at two per page caps the list at 2 while pageInfo still reports the full count;
        // the newest notice comes first, so Notice 3 leads.
        HttpServletRequest request = request(session, "/cp/noticeList.do", "objectsPerPage", "2", "page", "1");
        run("/cp/noticeList", null, request);
        List notices = (List) request.getAttribute("noticeList");
        assertEquals(2, notices.size());
        assertEquals("Notice 3", ((Notice) notices.get(0)).getDetail());
        assertEquals(before + 3, ((PageInfo) request.getAttribute("pageInfo")).getFullSize());

        // Deleting the newest notice leaves Notice 2 at the head and lowers the total by one.
        request = request(session, "/cp/noticeList.do", "type", "delete", "id", String.valueOf(((Notice) notices.get(0)).getId()));
        run("/cp/noticeList", null, request);
        assertEquals(before + 2, ((PageInfo) request.getAttribute("pageInfo")).getFullSize());
        assertEquals("Notice 2", ((Notice) ((List) request.getAttribute("noticeList")).get(0)).getDetail());
    }
}

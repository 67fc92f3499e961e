/*
 * Walks the issue-category tree action through one scenario as the company 1 admin. Each call to
 * tree() posts a type and a node id to /cp/issueList, then reads the tree the action keeps in the
 * session under tree.issue. Node ids are a type prefix, an underscore and a database id, which
 * id() parses back. After adding a group, category, issue and sub-issue, renaming one and setting
 * a default, the test checks each change in the tree nodes, the cached CompanyInfo and the
 * database. It then deletes the category and group and expects the root back at its starting size.
 */
package com.minovel.livechat.cp.action;

import static com.minovel.livechat.test.Web.login;
import static com.minovel.livechat.test.Web.request;
import static com.minovel.livechat.test.Web.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jenkov.prizetags.tree.itf.ITree;
import com.jenkov.prizetags.tree.itf.ITreeNode;
import com.minovel.common.DBUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.bean.IssueCategory;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.cp.ajax.AjaxHelper;
import com.minovel.livechat.cp.form.IssueDetailForm;
import com.minovel.livechat.test.TestPlatform;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/** The issue-category tree: groups, categories, issues and sub-issues. */
class IssueTest {

    /**
     * Runs the list action with the given name/value parameter pairs and returns the root of the
     * session tree. The test relies on the tree being updated in place: root and node references
     * taken from earlier calls are asserted after later calls.
     */
    private static ITreeNode tree(HttpSession session, String... parameters) throws Exception {
        HttpServletRequest request = request(session, "/cp/issueList.do", parameters);
        assertEquals("/WEB-INF/jsp/cp/issueTree.jsp", run("/cp/issueList", null, request).getPath());
        return ((ITree) session.getAttribute("tree.issue")).getRoot();
    }

    /**
     * Returns the newest child, since each add appends its node at the end. It throws if the node
     * has no children.
     */
    private static ITreeNode last(ITreeNode node) {
        return (ITreeNode) node.getChildren().get(node.getChildren().size() - 1);
    }

    private static int id(ITreeNode node) {
        // Takes everything after the first underscore, so subissue_17 gives 17. An id without an
        // underscore is parsed whole, because indexOf returns -1 and the substring then starts at
        // 0.
        return Integer.parseInt(node.getId().substring(node.getId().indexOf('_') + 1));
    }

    @Test
    void treeBuildsGroupsCategoriesAndIssues() throws Exception {
        TestPlatform.load();
        HttpSession session = login("admin", "admin");
        ITreeNode root = tree(session);
        int groups = root.getChildren().size();

        // Adding under root_0 appends a group named New Group.
        ITreeNode group = last(tree(session, "type", "addgroup", "id", "root_0"));
        assertEquals(groups + 1, root.getChildren().size());
        assertEquals("New Group", group.getName());
        // Each add returns the tree root, so the new node is reached by following the last child
        // one level deeper per step: group, then category, then issue.
        ITreeNode category = last(last(tree(session, "type", "addcategory", "id", group.getId())));
        ITreeNode issue = last(last(last(tree(session, "type", "addissue", "id", category.getId()))));
        tree(session, "type", "addsubissue", "id", issue.getId());
        // Sub-issues are read from the issue reference held from before, because they are attached
        // beneath that same node object.
        ITreeNode subIssue = last(issue);
        assertTrue(subIssue.getId().startsWith("subissue_"));
        tree(session, "type", "edit", "id", category.getId(), "name", "Payments");
        tree(session, "type", "setasdefault", "id", group.getId());

        CompanyInfo company = Util.getCompanyInfo(1);
        assertEquals("Payments", category.getName());
        // The cached category object is kept so a later step can check that the support-email
        // update changes it in place.
        IssueCategory cached = company.getIssueCategory(id(category));
        assertEquals("Payments", cached.getCategoryname());
        assertEquals("Payments", DBUtil.query("select categoryname from issue_category where id=" + id(category)).get(0, 0));
        // A sub-issue stores its category's id as its issue id and its parent issue's id as
        // parent_id.
        assertEquals(id(category), company.getIssueDetail(id(subIssue)).getIssueId());
        assertEquals(String.valueOf(id(issue)), DBUtil.query("select parent_id from issue_detail where id=" + id(subIssue)).get(0, 0));
        assertEquals("New Group", company.getDefaultIssueCategoryGroup().getGroupname());

        // updateSupportEmail is expected to change the cached object itself, not only the database
        // row.
        AjaxHelper.updateSupportEmail(request(session, "/dwr"), id(category), "pay@example.org");
        assertEquals("pay@example.org", cached.getSupportEmail());

        HttpServletRequest request = request(session, "/cp/viewIssueDetail.do", "id", String.valueOf(id(issue)));
        run("/cp/viewIssueDetail", null, request);
        // A newly added issue's detail text is New Issue.
        assertEquals("New Issue", ((IssueDetailForm) request.getAttribute("issueDetailForm")).getDetail());

        // Deleting a category removes its tree node, its cache entry and every issue_detail row
        // under it.
        tree(session, "type", "delete", "id", category.getId());
        assertEquals(0, group.getChildren().size());
        assertNull(company.getIssueCategory(id(category)));
        assertEquals(0, DBUtil.query("select count(*) from issue_detail where issue_id=" + id(category)).getInt(0, 0));
        tree(session, "type", "delete", "id", group.getId());
        // Deleting the group brings the root back to the child count taken at the start.
        assertEquals(groups, root.getChildren().size());
    }
}

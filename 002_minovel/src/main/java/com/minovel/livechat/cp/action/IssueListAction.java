/*
 * Edits the company's issue taxonomy of groups, categories, issues and sub-issues as a tree kept
 * in the session under tree.issue. The request's type names the action and its id names a node.
 * Each change goes through CPBean. Edits and deletes are also mirrored into the cached CompanyInfo
 * and the session tree, so the tree needs no rebuild. The tree is built from CompanyInfo only when
 * the session holds none, then the request goes to issueTree.jsp. Users without the issue-category
 * feature go to invalid.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.bean.IssueCategory;
import com.minovel.livechat.bean.IssueCategoryGroup;
import com.minovel.livechat.bean.IssueDetail;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;
import com.jenkov.prizetags.tree.impl.Tree;
import com.jenkov.prizetags.tree.impl.TreeNode;
import com.jenkov.prizetags.tree.itf.ITree;
import com.jenkov.prizetags.tree.itf.ITreeNode;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IssueListAction extends BaseAction {

	@Override
	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// A non-redirect forward to a fixed JSP is built by hand instead of a mapping entry; not
		// redirecting keeps the request attributes for the page.
		ActionForward forward = new ActionForward();
		String path="/WEB-INF/jsp/cp/issueTree.jsp";
		forward.setRedirect(false);
		
		User user = (User) request.getSession().getAttribute("user");
		int companyId = user.getCompanyId();

		if (!Util.hasFeature(companyId, CPConstant.FEATURE_ISSUE_CATEGORY))
			return mapping.findForward("invalid");

		String type = HTMLUtil.getParameter(request, "type");
		String nodeName = HTMLUtil.getParameter(request, "name");
		String nodeId = HTMLUtil.getParameter(request, "id");
		String nodeType=null;
		int id=0;
		CompanyInfo companyInfo = Util.getCompanyInfo(companyId);

		Util.log.debug("type="+type+" nodeName="+nodeName+" nodeId="+nodeId);
		
		// This is null until the block near the end builds it, on the first request that finds
		// company info.
		ITree tree = (ITree) request.getSession().getAttribute("tree.issue");
		// node ids have the form "<nodeType>_<id>"
		if(type.length()>0){
			// Any non-empty type needs an id such as category_12, which splits into nodeType
			// category and id 12. setasdefault and every add type use that id as well.
			String[] infos = nodeId.split("_");
			nodeType = infos[0];
			id = Integer.parseInt(infos[1]);
		}
		
		// Each edit writes the database first, then renames the cached CompanyInfo item if
		// present, then relabels the session tree node, so the next render shows the new name.
		if ("edit".equals(type)) {
			if("group".equals(nodeType)){
				CPBean.editIssueCategoryGroup(companyId, id, nodeName);
				IssueCategoryGroup group = companyInfo.getIssueCategoryGroup(id);
				if(group!=null)
					group.setGroupname(nodeName);
			}else if("category".equals(nodeType)){
				CPBean.updateIssueCategory(companyId, id, nodeName);
				IssueCategory category = companyInfo.getIssueCategory(id);
				if(category!=null)
					category.setCategoryname(nodeName);
			}else if("issue".equals(nodeType) || "subissue".equals(nodeType)){
				CPBean.updateIssueDetail(companyId, id, nodeName);
				IssueDetail detail = companyInfo.getIssueDetail(id);
				if(detail!=null)
					detail.setDetail(nodeName);
			}else if("subissue".equals(nodeType)){
				CPBean.updateIssueDetail(companyId, id, nodeName);
				IssueDetail detail = companyInfo.getIssueDetail(id);
				if(detail!=null)
					detail.setDetail(nodeName);
			}
			
			// findNode takes the same prefixed id the tree was built with, for example issue_7.
			ITreeNode treeNode = tree.findNode(nodeId);
			treeNode.setName(nodeName);
		} else if ("delete".equals(type)) {
			// A delete removes the item from the database and from the cache, then detaches its
			// node from the parent node in the session tree.
			if("group".equals(nodeType)){
				CPBean.deleteIssueCategoryGroup(companyId, id);
				companyInfo.deleteIssueCategoryGroup(id);
			}else if("category".equals(nodeType)){
				CPBean.deleteIssueCategory(companyId, id);
				companyInfo.deleteIssueCategory(id);
			}else if("issue".equals(nodeType) || "subissue".equals(nodeType)){
				CPBean.deleteIssueDetail(companyId,id);
				companyInfo.deleteIssueDetail(id);
			}
			
			ITreeNode treeNode = tree.findNode(nodeId);
			treeNode.getParent().removeChild(treeNode);
		} else if("addsubissue".equals(type)){
			String newName="New Sub Issue";
			// For addsubissue, id is the parent issue taken from the clicked node. The key that
			// CPBean returns forms the new node's id, and the parent is expanded so the new child
			// is visible.
			int issueId = CPBean.addSubIssueDetail(companyId, id, newName);
			ITreeNode treeNode = tree.findNode(nodeId);
			ITreeNode newTreeNode = new TreeNode("subissue_"+issueId,newName,"subissue");
			treeNode.addChild(newTreeNode);
			tree.expand(nodeId);
		} else if ("addissue".equals(type)) {
			String newName="New Issue";
			int issueId = CPBean.addIssueDetail(companyId, id, newName);
			ITreeNode treeNode = tree.findNode(nodeId);
			ITreeNode newTreeNode = new TreeNode("issue_"+issueId,newName,"issue");
			treeNode.addChild(newTreeNode);
			tree.expand(nodeId);
		}else if ("addcategory".equals(type)) {
			String newName="New Category";
			int categoryId = CPBean.addIssueCategory(companyId, id, newName);
			
			ITreeNode treeNode = tree.findNode(nodeId);
			ITreeNode newTreeNode = new TreeNode("category_"+categoryId,newName,"category");
			treeNode.addChild(newTreeNode);
			tree.expand(nodeId);
		}else if ("addgroup".equals(type)) {
			String newName="New Group";
			// The new group node is attached under the clicked node, but that node's id is not
			// passed to CPBean.
			int groupId = CPBean.addIssueCategoryGroup(companyId, newName);
			
			ITreeNode treeNode = tree.findNode(nodeId);
			ITreeNode newTreeNode = new TreeNode("group_"+groupId,newName,"group");
			treeNode.addChild(newTreeNode);
			tree.expand(nodeId);
		} else if ("setasdefault".equals(type)) {
			// Only the database changes here; the cache and the tree are left alone, so
			// defaultGroupName below comes from what CompanyInfo already holds.
			CPBean.setDefaultIssueCategoryGroup(companyId,id);
		}
		
		if (companyInfo != null) {
			IssueCategoryGroup defaultGroup=companyInfo.getDefaultIssueCategoryGroup();
			String defaultGroupName=null;
			// With no default group, the label falls back to the Chinese word for other.
			if(defaultGroup==null)
				defaultGroupName="其它";
			else
				defaultGroupName=defaultGroup.getGroupname();
			request.setAttribute("defaultGroupName",defaultGroupName);
			log.debug(tree);
			// build the tree once and keep it in the session
			if(tree==null){
				// Node ids follow the same type_id pattern that the request parsing splits, and
				// each node's type is that same prefix, so later edits and deletes can find the
				// nodes.
				tree = new Tree();
				tree.setSingleSelectionMode(true);
				// The root label is localised for the user's locale from the tool.issuecategory
				// bundle key.
				ITreeNode root = new TreeNode("root_0",Util.getBundleMessage(user.getLocale(),"tool.issuecategory"),"root");
				log.debug("tree root="+Util.getBundleMessage(user.getLocale(),"tool.issuecategory"));
				tree.setRoot(root);
				List issueCategoryGroups = companyInfo.getIssueCategoryGroups();
				// Nesting runs group, category, issue, sub-issue. Issues and sub-issues come from
				// Sets, so their order follows those Sets' iteration order.
				for(int i=0;i<issueCategoryGroups.size();i++){
					IssueCategoryGroup group = (IssueCategoryGroup)issueCategoryGroups.get(i);
					ITreeNode groupNode = new TreeNode("group_"+group.getId(),group.getGroupname(),"group");
					root.addChild(groupNode);
					List categoryList = group.getIssueCategory();
					for(int j=0;j<categoryList.size();j++){
						IssueCategory category = (IssueCategory)categoryList.get(j);
						ITreeNode categoryNode = new TreeNode("category_"+category.getId(),category.getCategoryname(),"category");
						groupNode.addChild(categoryNode);
						Set set = category.getIssueDetails();
						Iterator it = set.iterator();
						while(it.hasNext()){
							IssueDetail issue = (IssueDetail)it.next();
							ITreeNode issueNode = new TreeNode("issue_"+issue.getId(),issue.getDetail(),"issue");
							categoryNode.addChild(issueNode);
							
							Set subIssues = issue.getSubIssues();
							Iterator subIt = subIssues.iterator();
							while(subIt.hasNext()){
								IssueDetail subIssue = (IssueDetail)subIt.next();
								ITreeNode subIssueNode = new TreeNode("subissue_"+subIssue.getId(),subIssue.getDetail(),"subissue");
								issueNode.addChild(subIssueNode);
							}
						}
					}
				}
				// On the first build only the root is expanded. Storing the tree in the session
				// lets later requests change it in place.
				tree.expand("root_0");
				request.getSession().setAttribute("tree.issue",tree);
			}
		}
		
		forward.setPath(path);
		return forward;
	}

}

/*
 * Builds the page listing the company's GTalk notification accounts, and requires the
 * IM-notification feature. An optional type=delete request removes one notification first. The
 * page then gets the notification set, the agent list, a map from agent account to agent name and
 * a configed flag about the company's Gmail account.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.company.GmailAccount;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.hibernate.cp.hbm.Agent;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 监控列表
 */
public class NotificationListAction extends BaseAction{
private static Logger log = Logger.getLogger(NotificationListAction.class);
	
	@Override
	public ActionForward doAction(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String forward = "next";

	    User user = (User)request.getSession().getAttribute("user");
	    int companyId = user.getCompanyId();
	    if(!Util.hasFeature(companyId, CPConstant.FEATURE_IM_NOTIFICATION)){
    		return mapping.findForward("invalid");
    	}
	    String type = HTMLUtil.getParameter(request, "type");

	    if ("delete".equals(type)) {
	      String id = HTMLUtil.getParameter(request, "id");

	      CPBean.deleteNotification(companyId, Integer.parseInt(id));
	    }

	    Set notificationList = CPBean.getIMAccounts(companyId);

	    request.setAttribute("notificationList", notificationList);

	    List accountList = cpService.getAgentList(companyId, 2);
	    request.setAttribute("agents", accountList);

	    // TreeMap keeps accounts in sorted order; if two agents share an account, the later one's
	    // name wins. A null agent list leaves the map empty.
	    Map accountMap = new TreeMap();
	    for (int i = 0; (accountList != null) && (i < accountList.size()); i++) {
	      Agent agent = (Agent)accountList.get(i);
	      accountMap.put(agent.getAccount(), agent.getName());
	    }
	    request.setAttribute("accountMap", accountMap);

	    // configed turns false only when Util.isService() is false, company info exists, and it
	    // has no Gmail account or that account's address is null; a missing CompanyInfo leaves it
	    // true.
	    boolean configed = true;
	    if (!Util.isService()) {
	      CompanyInfo companyInfo = Util.getCompanyInfo(companyId);

	      if (companyInfo != null) {
	        GmailAccount gmailAccount = companyInfo.getGmailAccount();
	        if ((gmailAccount == null) || (gmailAccount.getAccount() == null)) {
	          configed = false;
	        }
	      }
	    }
	    request.setAttribute("configed", Boolean.valueOf(configed));

	    return mapping.findForward(forward);
	}

}

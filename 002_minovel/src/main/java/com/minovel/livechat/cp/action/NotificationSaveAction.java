/*
 * Adds or updates a GTalk notification account from NotificationForm. It then rebuilds the list
 * page's attributes: notification set, agents and account-to-name map. The add parameter picks the
 * operation: "true" adds after checking the GTalk account is not blank, "false" updates, and any
 * other value only reloads the lists. Adding reports its outcome as a global Struts message.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;
import com.minovel.livechat.cp.form.NotificationForm;
import com.minovel.livechat.hibernate.cp.hbm.Agent;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * 保存GTalk通知
 */
public class NotificationSaveAction extends BaseAction {
	private static Logger log = Logger.getLogger(NotificationSaveAction.class);

	@Override
	public ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		String forward = "next";

	    User user = (User)request.getSession().getAttribute("user");
	    int companyId = user.getCompanyId();
	    if(!Util.hasFeature(companyId, CPConstant.FEATURE_IM_NOTIFICATION)){
    		return mapping.findForward("invalid");
    	}
	    String add = HTMLUtil.getParameter(request, "add");

	    NotificationForm aform = (NotificationForm)form;

	    if ("true".equals(add)) {
	      // A blank or null GTalk account stops the add with a null.input message, and nothing is
	      // saved.
	      if (GenericValidator.isBlankOrNull(aform.getIm_account())) {
	        ActionMessages messages = new ActionMessages();
	        messages.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("null.input", "GTalk帐号"));

	        saveMessages(request, messages);
	      }
	      else {
	        boolean result = CPBean.addNotification(companyId, aform);

	        ActionMessages messages = new ActionMessages();

	        // addNotification returning false is reported as the agent account or GTalk account
	        // already existing.
	        if (!result) {
	          messages.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("exist.error", "接线员帐号或GTalk帐号"));
	        }
	        else {
	          messages.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("success", "GTalk监控帐号增加"));
	          // On success the submitted form is removed from the request, so it is not handed
	          // back to the page under that name.
	          request.removeAttribute("notificationForm");
	        }

	        saveMessages(request, messages);
	      }
	    }
	    else if ("false".equals(add)) {
	      // Updates give no message either way.
	      CPBean.updateNotification(companyId, aform);
	    }

	    Set notificationList = CPBean.getIMAccounts(companyId);

	    request.setAttribute("notificationList", notificationList);

	    List accountList = cpService.getAgentList(companyId, 1);
	    request.setAttribute("agents", accountList);

	    // Same mapping as in the list action: sorted by account, with later duplicates overwriting
	    // earlier names.
	    Map accountMap = new TreeMap();
	    for (int i = 0; (accountList != null) && (i < accountList.size()); i++) {
	      Agent agent = (Agent)accountList.get(i);
	      accountMap.put(agent.getAccount(), agent.getName());
	    }
	    request.setAttribute("accountMap", accountMap);

	    return mapping.findForward(forward);
	}

}

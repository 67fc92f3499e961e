/*
 * Struts dispatch action for the agent console. The login method only shows the login page. The
 * checkLogin method authenticates through AgentClientHelper and stores the operator in the HTTP
 * session. It then puts the company's online agents, online customers, shortcut groups and notices
 * into request attributes for main.jsp. As a DispatchAction, the method that runs is chosen by a
 * request parameter named in the action mapping.
 */
package com.minovel.livechat.chat.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Operator;
import com.minovel.livechat.User;
import com.minovel.livechat.Util;
import com.minovel.livechat.alivesite.AgentClientHelper;
import com.minovel.livechat.alivesite.AlivesiteConstants;
import com.minovel.livechat.company.CompanyInfo;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class AgentMainAction extends DispatchAction{
	
	/**
	 * Builds a new forward straight to the JSP path instead of looking one up in the mapping, so
	 * this path must match where the JSP is deployed.
	 */
	public ActionForward login(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		ActionForward forward=new ActionForward();
		forward.setPath("/WEB-INF/jsp/chat/login.jsp");
		
		return forward;
	}
	
	public ActionForward checkLogin(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		ActionForward forward=new ActionForward();
		String account=HTMLUtil.getParameter(request, "account");
		String password=HTMLUtil.getParameter(request, "password");
		String ip=request.getRemoteAddr();
		// The operator is non-null only when agentLogin reports LOGIN_SUCCESS and Util.getOperator
		// then finds the account; either failure sends the user back to the login page with the
		// failure message.
		Operator operator=AlivesiteConstants.LOGIN_SUCCESS.equals(AgentClientHelper.agentLogin(request, account, password))?Util.getOperator(account):null;
		if(operator==null){
			forward.setPath("/WEB-INF/jsp/chat/login.jsp");
			request.setAttribute("message", "帐号/密码不正确，登录失败");
		}else{
			int companyId=operator.getCompanyId();
			CompanyInfo companyInfo=Util.getCompanyInfo(companyId);
			
			// Stored under "agent" in the session so that later requests can find the logged-in
			// operator, while the request attributes below last only for this page render.
			request.getSession().setAttribute("agent", operator);
			
			List<Operator> operatorList=companyInfo.getAllOperator();
			request.setAttribute("agentOnline", operatorList);
			
			List<User> userList=companyInfo.getAllCustomer();
			request.setAttribute("customerOnline",userList);
			
			Set shortcutGroups=companyInfo.getShortcutGroups();
			request.setAttribute("shortcuts", shortcutGroups);
			
			List notices=companyInfo.getNotices();
			request.setAttribute("notices", notices);
			
			forward.setPath("/WEB-INF/jsp/chat/main.jsp");
			
		}
		return forward;
	}
	
}

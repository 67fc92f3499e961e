/*
 * Shows one page of visit history for an IP address to an agent. Access is granted only when the
 * account names an existing operator whose recorded IP equals the request's remote address and
 * whose company has feature 23. Otherwise a no-privilege message is set. Both cases forward to
 * "next" with the ip, plus either the message or a SelfPage of history rows.
 */
package com.minovel.livechat.chat.action;

import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Operator;
import com.minovel.livechat.Util;
import com.minovel.livechat.chat.ChatBean;
import com.minovel.livechat.cp.SelfPage;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IPHistoryAction extends Action{
	private static Logger log = Logger.getLogger(IPHistoryAction.class);


	public	IPHistoryAction(){
		
	}

	
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String forward="next";
		String account=HTMLUtil.getParameter(request, "account");
		String ip=HTMLUtil.getParameter(request, "ip");
		Operator operator=Util.getOperator(account);
		
		String accountIp=request.getRemoteAddr();
		// ip is the address being looked up, taken from the request parameter; accountIp is the
		// caller's own address, which is used for the access check.
		request.setAttribute("ip", ip);
		if(operator!=null && accountIp.equals(operator.getIp())){
			if(!Util.hasFeature(operator.getCompanyId(), 23)){
				request.setAttribute("message", "You have no privilege to accpress");
				
			}else{
				String page=HTMLUtil.getParameter(request, "page");
				int pageno=1;
				// A missing or non-numeric page falls back to page 1.
				if(GenericValidator.isInt(page)){
					pageno=Integer.parseInt(page);
				}
				// History is read for company 1 whatever company the operator belongs to.
				int companyId=1;
				//get visit history
				List visitHistoryList=ChatBean.getVisitorHistory(companyId, ip,pageno);
				log.debug("list size="+visitHistoryList.size());
				
				int visitHistorySize=ChatBean.getVisitorHistorySize(companyId,ip);
				log.debug("visit history size="+visitHistorySize);
				
				// SelfPage receives this page's rows, the page number, 20 and the total row count,
				// so the page can be placed within the full history.
				SelfPage self=new SelfPage(visitHistoryList,pageno,20,visitHistorySize);
				
				request.setAttribute("selfPage", self);
			}
		}else{
			request.setAttribute("message", "You have no privilege to accpress");
		}
		return mapping.findForward(forward);
	}
}

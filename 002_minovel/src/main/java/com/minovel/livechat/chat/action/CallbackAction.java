/*
 * Handles a callback request for a company. It reads act, companyId and name from the request,
 * then looks up the company's callback number and its register account with that operator's
 * password. It ends by returning a redirect.
 */
package com.minovel.livechat.chat.action;

import com.minovel.common.DBUtil;
import com.minovel.common.HTMLUtil;
import com.minovel.common.RecordSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CallbackAction extends Action{

	private static Logger log = Logger.getLogger(CallbackAction.class);


	public	CallbackAction(){
		
	}

	
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String act=HTMLUtil.getParameter(request, "act");
		int companyId=HTMLUtil.getParameterInt(request, "companyId");
		String toNumber=HTMLUtil.getParameter(request, "name");
		String fromNumber="";
		String sql="select callback_number from t_company_callback_number where companyid="+companyId;
		RecordSet rs=DBUtil.query(sql);
		// Only the first row is read; when the company has no callback number row, fromNumber
		// stays empty.
		if(rs.getSize()>0){
			fromNumber=rs.get(0, 0);
		}
		
		String loginId="";
		String password="";
		// Joins company to operator on the register account, so a row exists only when the
		// company's register account also has an operator entry; with no row both values stay
		// empty.
		sql="select a.register_account,b.password from company a,operator b where a.register_account=b.account and a.companyid="+companyId;
		rs=DBUtil.query(sql);
		if(rs.getSize()>0){
			loginId=rs.get(0, 0);
			password=rs.get(0, 1);
		}
		
		// The second argument true makes this a redirect rather than a forward, here with an empty
		// path.
		ActionForward forward=new ActionForward("",true);
		
		return forward;
	}
}

/*
 * Entry point for a visitor opening the chat. It runs gates in order: site check or HTTPS check
 * (chosen by config value b), IP ban, agent availability, then the pre-chat survey feature. The
 * first failing gate returns at once with the "ban" forward or a redirect. The company id comes
 * from AlivesiteConstants.COMPANY_ID, not from the request. When the form is shown, the company
 * name, logo, availability, locale and issue categories go on the request for the JSP.
 */
package com.minovel.livechat.chat.action;

import com.minovel.common.Config;
import com.minovel.common.HTMLUtil;
import com.minovel.livechat.Util;
import com.minovel.livechat.alivesite.AlivesiteConstants;
import com.minovel.livechat.chat.ChatBean;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.hibernate.cp.hbm.Site;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.ResponseUtils;

public class CustomerAction extends Action{
	
	private static Logger log = Logger.getLogger(CustomerAction.class);


	public	CustomerAction(){
		
	}

	
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String forward="next";
		String url=HTMLUtil.getParameter(request, "url");
		
		CompanyInfo companyInfo=Util.getCompanyInfo();
		
		//check site
		String URI=request.getRequestURL().toString().toLowerCase();
		ActionForward actionForward=null;
		log.debug(URI);
		int companyId=AlivesiteConstants.COMPANY_ID;
		// Config value b decides which check runs: when it equals this fixed string, the visitor's
		// url is checked against the company's sites, otherwise the HTTPS feature is checked.
		if("74,-74,-12,81,23,-90,87,74".equals(Config.get("b"))){
			// An empty url skips the site check; a url for which Util.invalidSite returns false is
			// refused with a message naming it.
			if(!Util.isEmptyOrNull(url) && !Util.invalidSite(companyId,url)){
				log.debug(url+" is "+companyId+"'s invalid website");
				forward="ban";
				String message="Url '"+url+"' is invalid. It has not been registered.";
				request.setAttribute("message",message);
				return  mapping.findForward(forward);
			}
		}else{
			// The request URL was lower-cased above, so "HTTPS:" also matches; a company without
			// the HTTPS feature is redirected to plain-http customer.do on the server's local
			// address.
			if(URI.startsWith("https:") && !Util.hasFeature(companyId, CPConstant.FEATURE_HTTPS)){
				log.debug(companyId+"redirect to http");
				actionForward=new ActionForward("http://"+request.getLocalAddr()+"/livechat/chat/customer.do",true);
				return actionForward;
			}
		}
		
		//ban ip
		String ip=request.getRemoteAddr();
		boolean ban=ChatBean.checkBan(companyId, ip);
		if(ban){
			log.debug(ip+" is banned by "+companyId);
			forward="ban";
			return mapping.findForward(forward);
		}

		boolean available=false;
		
		available=Util.isAvailable(companyId);
		
		// With no agent available, the visitor continues only if the company has the
		// unavailable-form-record feature; available is passed on so later pages know which case
		// they are in.
		if(!available && !Util.hasFeature(companyId, CPConstant.FEATURE_UNAVAILABLE_FORM_RECORD)){
			log.debug("no agent online");
			forward="ban";
			return mapping.findForward(forward);
		}
		
		//redirect to guestChat.do directly if has no pre chat form feature

		if(!Util.hasFeature(companyId, CPConstant.FEATURE_PRECHAT_SURVEY)){
			log.debug(companyId+" has no feature of pre chat survey");
			String param="?name=visitor&url="+ResponseUtils.encodeURL(url)+"&companyId="+companyId+"&available="+available+"&req=1";
			//send to guest chat
			try{
				return new ActionForward("/guestChat.do"+param,true);
			}catch(Exception e){
				log.error("redirect to guestChat.do directory error",e);
			}
		}
		
		//normal visitor come in, send to customer.jsp to present chat form
		request.setAttribute("available", available);
		request.setAttribute("url", url);
		request.setAttribute("companyId",companyId);
		request.setAttribute("companyName", companyInfo.getCompanyName());
		
		String companyLogo=Util.getCompanyLogo(companyId);
		request.setAttribute("companyLogo", companyLogo);

		// Issue categories are looked up per site, and the site name is derived from the visitor's
		// url by Util.getSite.
		if(companyInfo!=null && Util.hasFeature(companyId, CPConstant.FEATURE_ISSUE_CATEGORY)){
			//set for chat form's locale
			Locale locale=companyInfo.getLocale();
			if(locale!=null){
				request.setAttribute("locale", locale);
			}			
			//get site from url and its issue categories
			String sitename=Util.getSite(url);
			log.debug("get site="+sitename);
			Site site=companyInfo.getSite(sitename);
			
			List issueCategories=companyInfo.getIssueCategories(site);				
			request.setAttribute("issueCategories", issueCategories);
		}
		
		
		
		return  mapping.findForward(forward);
	}


}

/*
 * Static helpers for a live-chat server, built around an in-memory registry (allCompany) that maps
 * company id to CompanyInfo. Each CompanyInfo holds that company's waiting customers, logged-in
 * operators, IM accounts and pickup agents. A customer's life runs through addUser, which inserts
 * an operator_work row and stores the generated seqno on the User, then chat records kept by
 * CompanyInfo, then removeUser, which writes that seqno into agent and chat_record rows before
 * dropping the customer. removeOperator does the matching cleanup for an operator, queueing
 * AgentInfo events for the other operators and sending GTalk messages to IM accounts. The
 * remaining methods are string helpers (HTML/XML escaping, link creation, URL and user-agent
 * parsing), resource bundle lookups, and small company and IM account setters that update both
 * memory and the database.
 */
package com.minovel.livechat;

import com.minovel.common.Config;
import com.minovel.common.DBUtil;
import com.minovel.common.RecordSet;
import com.minovel.gtalk.GTalkClient;
import com.minovel.livechat.alivesite.AgentInfo;
import com.minovel.livechat.alivesite.AlivesiteConstants;
import com.minovel.livechat.chat.ChatBean;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.company.IMAccount;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.form.ParamForm;
import com.minovel.livechat.cp.form.PlanForm;
import com.minovel.livechat.hibernate.platform.hbm.Conference;
import com.minovel.livechat.mail.MailBean;
import com.minovel.livechat.platform.PlatFormInfo;
import com.minovel.security.DesEncode;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.output.XMLOutputter;

/**
 * Holds only static members; the private constructor keeps the class from being instantiated.
 */
public class Util {
	
	private Util(){
		
	}
	/**
	 * Company id to CompanyInfo. addCompanyInfo fills it and disableCompany removes entries; most
	 * lookups below return null or false when an id is absent.
	 */
	static Hashtable<Integer, CompanyInfo> allCompany = new Hashtable<Integer, CompanyInfo>();
	public static Hashtable<String, Integer> operatorno2CompanyId = new Hashtable<String, Integer>();
	
	private static String realPath=null;
	/**
	 * Stays null until setGtalkClient is called. The IM branches in addUser and removeUser test it
	 * for null first, while sendChatMessageToIM and systemAlerm call it directly.
	 */
	private static GTalkClient gtalkClient = null;
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static Logger log = Logger.getLogger(Util.class);
	/**
	 * Values are Conference objects; removeOperator enumerates them and checks each one's agent
	 * list.
	 */
	public static Hashtable conferences = new Hashtable();
	/**
	 * Base name passed to ResourceBundle, so lookups resolve languages.properties and its locale
	 * variants on the classpath.
	 */
	private static final String BUNDLE_FILE="languages";
	
	public static void setGtalkClient(GTalkClient client){
		gtalkClient = client;
	}

	/**
	 * Registers a new waiting customer. It checks the name is unique, inserts an operator_work
	 * row, stores the generated id on the user as seqno, appends the user to the company list, and
	 * notifies agents. Returns false only for an unknown company or a duplicate name.
	 */
	public static boolean addUser(int companyId, User user){
		log.debug(user.getName()+" coming in");
		CompanyInfo companyInfo=allCompany.get(companyId);
		if(companyInfo==null)
			return false;
		List<User> userList=companyInfo.getAllCustomer();
		// Names are unique per company: a duplicate is rejected here, before any database write.
		for(int i=0;i<userList.size();i++){
			User aUser=userList.get(i);
			if(aUser.getName().equals(user.getName())){
				log.debug(user.getName()+" has existed.");
				return false;
			}
		}
		
		log.debug("add "+user.getName());
		String region = HttpUtil.getIpRegion(user.getIp());
		user.setRegion(region);
		// write to database
		Connection con=null;
		PreparedStatement pstmt=null;
		Statement stmt=null;
		ResultSet rs=null;
		// The 13 placeholders are bound in column order below. guest_account is always bound to an
		// empty string, and comming_time comes from the database clock through now().
		String sql="insert into operator_work (companyid,guest_name,guest_account,"
			+"guest_email,guest_url,comming_time,guest_issue,browser_type,issue_id,sub_issue_id,guest_ip,guest_phone,category_name,issue_name,guest_site) values ("
			+companyId+",?,?,?,?,now(),?,?,?,?,?,?,?,?,?)";
		long seqno=-1;
		try{
			con=DBUtil.getConnection();
			pstmt=con.prepareStatement(sql);
			pstmt.setString(1, user.getName());
			pstmt.setString(2, "");
			pstmt.setString(3, user.getEmail());
			pstmt.setString(4,user.getUrl());
			pstmt.setString(5,user.getIssue());
			pstmt.setString(6, user.getBrowserType());
			pstmt.setInt(7, user.getIssueId());
			pstmt.setInt(8, user.getSubIssueId());
			pstmt.setString(9, user.getIp());
			pstmt.setString(10, user.getPhone());
			pstmt.setString(11, user.getCategoryname());
			pstmt.setString(12,user.getIssuename());
			String site = Util.getSite(user.getUrl());
			pstmt.setString(13,site);
			pstmt.executeUpdate();
			pstmt.close();
			// last_insert_id() is per connection, so it must run on the same connection as the
			// insert. That is why con is released only in the finally block.
			sql="select last_insert_id()";
			stmt=con.createStatement();
			rs=stmt.executeQuery(sql);
			if(rs.next())
				seqno=rs.getLong(1);
			log.debug("This customer's seqno="+seqno);
			user.setSeqno(seqno);
		}catch(Exception e){
			log.error(e.getMessage());
		}finally{
			// The prepared statement is released without the connection, because the connection is
			// still needed to release stmt on the next line.
			DBUtil.release(null, pstmt);
			DBUtil.release(con, stmt);
		}
		
		userList.add(user);
		
		// Only logged-in operators whose client type is ALIVESITE_CLIENT receive a USER_LOGIN
		// AgentInfo carrying the customer name; other client types get nothing here.
		List<Operator> operatorList=companyInfo.getAllOperator();
		log.debug("This company has "+operatorList.size()+" agents online");
		AgentInfo agentInfo;
		for(int i=0;i<operatorList.size();i++){
			Operator agent=operatorList.get(i);
			if(agent.hasLogin()&&agent.getClientType() == Operator.ALIVESITE_CLIENT){
				agentInfo=new AgentInfo(AlivesiteConstants.AGENTINFO_USER_LOGIN);
				agentInfo.setName(user.getName());
				agent.addAgentInfo(agentInfo);
				log.debug("tell "+agent.getOperatorName()+" "+user.getName()+" comes");
			}
		}
		
		// Each of the company's IM accounts receives a text notice naming the customer.
		if(hasFeature(companyId, CPConstant.FEATURE_IM_NOTIFICATION)&&(gtalkClient!=null)){
			Iterator it = companyInfo.getIMAccounts().iterator();
			while(it.hasNext()){
				IMAccount imAccount = (IMAccount)it.next();
				gtalkClient.send(imAccount.getImAccount(), user.getName()+" 进入系统，正等待接听");
			}
		}
		
		return true;
		
	}
	
	/**
	 * Tears down a customer. It records which agents chatted, notifies operators, closes the
	 * operator_work row, saves and clears the transcript, and sends IM notices. It does nothing if
	 * the user or the company is unknown.
	 */
	public static void removeUser(int companyId, String name){
		User user=getUser(companyId,name);
		CompanyInfo companyInfo=getCompanyInfo(companyId);
		if(user==null||companyInfo==null)
			return;
		log.debug(name+" logout.");
		long seqno=user.getSeqno();
		List chatted=user.getChatted();
		String operatorno;
		// Writes one operator_work_agent row per entry in chatted, keyed by the seqno from
		// addUser, and increments the sum counter of each such operator that is still online.
		for(int i=0;i<chatted.size();i++){
			operatorno=chatted.get(i).toString();
			log.debug(operatorno+" has picked up him");
			String sql="insert into operator_work_agent(id,account)values("+seqno+",?)";
			String[] param={operatorno};
			DBUtil.executeUpdate(sql,param);
			Operator operator=Util.getOperator(operatorno);
			if(operator!=null)
				operator.addSum();
		}
		// The leave text comes from the bundle in the user's locale, prefixed by the name. The
		// same text goes into the record, to ALIVESITE agents and to pickup agents' IM accounts.
		String message=name+" "+getBundleMessage(user.getLocale(),"customer.chat.leave");
		Message record=new Message(AlivesiteConstants.SYSTEM_NAME,message);
		// Operators serving the user drop that user and become recipients of the leave record.
		List operators=user.getOperators();
		Operator operator;
		for(int i=0;operators!=null&&i<operators.size();i++){
			operatorno=(String)operators.get(i);
			operator=getOperator(operatorno);
			if(operator!=null){
				operator.removeUser(name);
				record.addTo(operator.getOperatorName());
			}
			if(operator!=null&&operator.getClientType() == Operator.GTALK){
				log.debug("he is gtalk client, pickup customer "+operator.getUserList().size());
				if(operator.getUserList().size()==0)
					log.debug("remove this gtalk client");
			}
		}
		
		// The record is appended before the transcript is saved below, so the leave notice becomes
		// part of the stored chat.
		CompanyInfo.addRecord(name,record);
		// View operators also drop the user, but they are not added as recipients of the record.
		operators=user.getViewOperators();
		for(int i=0;operators!=null&&i<operators.size();i++){
			operatorno=(String)operators.get(i);
			operator=getOperator(operatorno);
			if(operator!=null)
				operator.removeUser(name);
		}
		
		List operatorList=companyInfo.getAllOperator();
		AgentInfo agentInfo;
		for(int i=0;i<operatorList.size();i++){
			Operator agent=(Operator)operatorList.get(i);
			if(agent.hasLogin()&&agent.getClientType() == Operator.ALIVESITE_CLIENT){
				Message msg2=new Message(name,AlivesiteConstants.SYSTEM_NAME,message);
				agent.addMessage(msg2);
				agentInfo=new AgentInfo(AlivesiteConstants.AGENTINFO_USER_LOGOUT);
				agentInfo.setName(name);
				agent.addAgentInfo(agentInfo);
			}
		}
		// Closes the session row with the end status on the User; removeOperator sets that status
		// when an agent drops.
		DBUtil.executeUpdate("update operator_work set end_time=now(),normal_exit='"+user.getEndStatus()+"' where id="+user.getSeqno());
		companyInfo.getAllCustomer().remove(user);
		log.debug("remove user from companyInfo's customers");
		
		// The in-memory transcript is persisted under seqno, then cleared and removed. saveRecord
		// needs the list intact, so it must run first.
		List list=CompanyInfo.getChatRecord(name);
		if(list!=null){
			saveRecord(name, seqno, list);
			list.clear();
		}
		CompanyInfo.removeChatRecord(name);
		
		log.debug("Clear "+name+" end");
		// A user who was never picked up and has isSendMail set yields a wait time measured from
		// login, for example 90000 ms becomes 90 seconds. Otherwise the reported duration is
		// measured from the pickup time.
		if(user.getChatted().size()==0&&user.isSendMail()){
			log.debug(name+" wasn't picked up");
			if(hasFeature(companyId, CPConstant.FEATURE_IM_NOTIFICATION)&&(gtalkClient!=null)){
				Iterator it = companyInfo.getIMAccounts().iterator();
				while(it.hasNext()){
					IMAccount imAccount = (IMAccount)it.next();
					gtalkClient.send(imAccount.getImAccount(), name+" 还没被接听就退出了，等了"+( System.currentTimeMillis() - user.getLoginTime() )/1000+"秒).");
				}
			}
		}else if(hasFeature(companyId, CPConstant.FEATURE_IM_NOTIFICATION)&&(gtalkClient!=null)){	
			long chatDuration = ( System.currentTimeMillis() - user.getPickupTime() )/1000;
			Iterator it = companyInfo.getIMAccounts().iterator();
			while(it.hasNext()){
				IMAccount imAccount = (IMAccount)it.next();
				gtalkClient.send(imAccount.getImAccount(), name+" 退出对话. 接听时长"+chatDuration+" 秒");
			}
		}
		// send message to chat IM
		sendChatMessageToIM(companyInfo, name, message);
		// remove pickup agents
		companyInfo.removePickupAgents(name);
	}
	
	/**
	 * Linear scan by exact name; returns null for an unknown company or name.
	 */
	public static User getUser(int companyId, String name){
		User user=null;
		CompanyInfo companyInfo=allCompany.get(companyId);
		if(companyInfo==null)
			return null;
		List<User> userList=companyInfo.getAllCustomer();
		for(int i=0;i<userList.size();i++){
			user=userList.get(i);
			if(user.getName().equals(name))
				return user;
		}
		return null;
	}
	
	/**
	 * The message is silently dropped when no such user exists.
	 */
	public static void addUserMessage(int companyId,String name,Message message){
		User user=Util.getUser(companyId,name);
		if(user!=null)
			user.addMessage(message);
	}
	
	/**
	 * Reuses one prepared statement for each Message and links every row to the session through id
	 * = seqno; record_id is null so the database assigns it. An exception ends the loop, so later
	 * records in the list are not written.
	 */
	public static void saveRecord(String name,long seqno,List records) {
		Connection con=null;
		PreparedStatement pstmt=null;
		String sql="insert into chat_record (record_id,id,from_name,to_name,content,send_time) values(null,?,?,?,?,?)";
		try {
			con=DBUtil.getConnection();
			pstmt=con.prepareStatement(sql);
			for(int i=0;i<records.size();i++){
				Message record=(Message)records.get(i);
				pstmt.setLong(1, seqno);
				pstmt.setString(2,record.getFrom());
				pstmt.setString(3,record.getTo());
				pstmt.setString(4, record.getMessage());
				pstmt.setTimestamp(5, new Timestamp(record.getTime()));
				pstmt.executeUpdate();
			}
		} catch (Exception e) {
			log.error("save chat record error",e);
		}finally{
			DBUtil.release(con,pstmt);
		}
	}
	
	/**
	 * Handles an operator leaving. It logs a duty row, tells each customer it was serving, then
	 * removes the operator from the company list and queues logout events for the other ALIVESITE
	 * operators.
	 */
	public static void removeOperator(Operator operator, boolean manually){
		String operatorno=operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		// Always uses the default company given by AlivesiteConstants.COMPANY_ID.
		CompanyInfo companyInfo=getCompanyInfo();
		// Appends an 'O' entry for this operator to operator_duty with the database time.
		String sql="insert into operator_duty values(null,?,'O',now())";
		String[] params={operatorno};
		DBUtil.executeUpdate(sql, params);
		
		Enumeration en = conferences.elements();
		Conference conference;
		while(en.hasMoreElements()){
			conference = (Conference)en.nextElement();
			if(conference.getAgents().contains(operatorno))
				log.debug(operatorno+" is in conference, id="+conference.getId());
		}
		
		// For each served customer: a localized connection-lost notice goes into the record, the
		// customer queue and IM. The operator is removed from the customer's list, and the end
		// status is 7 when manually is true, otherwise 2.
		List userList=operator.getUserList();
		String name;
		for(int i=0;i<userList.size();i++){
			name=(String)userList.get(i);
			User user=companyInfo.getUser(name);
			String message=getBundleMessage(user.getLocale(), "chat.agent.connection.lost");
			Message record=new Message(AlivesiteConstants.SYSTEM_NAME,message);
			record.addTo(name);
			CompanyInfo.addRecord(name,record);
			
			Message msg=new Message(AlivesiteConstants.SYSTEM_NAME,message);
			user.addMessage(msg);
			user.getOperators().remove(operatorno);
			if(manually)
				user.setEndStatus(7);
			else
				user.setEndStatus(2);
			sendChatMessageToIM(companyInfo, name, message);
		}
		
		// The leaving operator is removed from the list inside the loop, and i-- keeps the next
		// element from being skipped. Every other logged-in ALIVESITE operator gets one LOGOUT
		// event plus one LEAVEDIALOG event per served customer.
		List<Operator> operatorList=companyInfo.getAllOperator();
		
		AgentInfo agentInfo;
		for(int i=0;i<operatorList.size();i++){
			operator=operatorList.get(i);
			if(operator.hasLogin()){
				log.debug("try notice "+operator.getOperatorno());
				if(operatorno.equals(operator.getOperatorno())){
					operatorList.remove(operator);
					i--;
					log.debug("it's "+operatorno+" itself exit");
				}else if(operator.getClientType() == Operator.ALIVESITE_CLIENT){
					agentInfo=new AgentInfo(AlivesiteConstants.AGENTINFO_LOGOUT);
					agentInfo.setAccount(operatorno);
					agentInfo.setOperatorName(operatorName);
					operator.addAgentInfo(agentInfo);
					for(int j=0;j<userList.size();j++){
						name=(String)userList.get(j);
						agentInfo=new AgentInfo(AlivesiteConstants.AGENTINFO_LEAVEDIALOG);
						agentInfo.setAccount(operatorno);
						agentInfo.setOperatorName(operatorName);
						agentInfo.setName(name);
						operator.addAgentInfo(agentInfo);
					}
				}
			}
		}
		
	}
	
	/**
	 * Looks up the operator by number in the default company only.
	 */
	public static Operator getOperator(String operatorno){
		CompanyInfo companyInfo=getCompanyInfo();
		return companyInfo.getOperator(operatorno);
	}
	
	/**
	 * Matches on display name rather than operator number; returns null for a null name or a null
	 * company id.
	 */
	public static Operator getOperator(Integer companyId, String operatorName){
		if(operatorName == null)
			return null;
		Operator operator = null;
		if(companyId==null)
			return null;
		CompanyInfo companyInfo=allCompany.get(companyId);
		List<Operator> operatorList=companyInfo.getAllOperator();
		for(int i=0;i<operatorList.size();i++){
			operator=operatorList.get(i);
			if(operatorName.equals(operator.getOperatorName()))
				return operator;
		}
		return null;
	}
	
	public static String getOperatorName(String operatorno){
		if(operatorno==null)
			return null;
		Operator operator = getOperator(operatorno);
		if(operator!=null)
			return operator.getOperatorName();
		else
			return null;
	}
	
	public static void setRealPath(String path){
		realPath=path;
	}
	
	
	public static String getRealPath(){
		return realPath;
	}
	
	public static void setAvailable(int companyId, boolean active){
		CompanyInfo companyInfo = allCompany.get(companyId);
		if(companyInfo!=null)
			companyInfo.setActive(active);
	}
	
	/**
	 * True only when the company exists, lists at least one operator, and is flagged active.
	 */
	public static boolean isAvailable(int companyId){
		boolean result=false;
		CompanyInfo companyInfo=allCompany.get(companyId);
		if(companyInfo==null)
			return result;
		if(companyInfo.getAllOperator().size()>0&&companyInfo.isActive())
			result=true;
		return result;
	}
	
	/**
	 * '&' is replaced first, so the '&' in entities added by the later replacements is not escaped
	 * again.
	 */
	public static String xmlEncode(String source){
		source = source.replaceAll("&","&amp;");
		source = source.replaceAll("<","&lt;");
		source = source.replaceAll(">","&gt;");
		source = source.replaceAll("\"","&quot;");
		source = source.replaceAll("\'","&apos;");
		return source;
	}
	
	/**
	 * Recreates the map if it is null, so callers always get a usable enumeration.
	 */
	public static Enumeration<CompanyInfo> getAllCompanyInfo(){
		if(allCompany==null)
			allCompany=new Hashtable<Integer,CompanyInfo>();
		return allCompany.elements();
	}
	
	public static CompanyInfo getCompanyInfo(int companyId){
		return allCompany.get(companyId);
	}
	
	public static void addCompanyInfo(CompanyInfo companyInfo){
		allCompany.put(companyInfo.getCompanyId(), companyInfo);
	}
	
	public static List<Operator> getOperatorVector(int companyId){
		CompanyInfo companyInfo=allCompany.get(companyId);
		if(companyInfo!=null)
			return companyInfo.getAllOperator();
		else
			return null;
	}
	
	public static List<User> getUserVector(int companyId){
		CompanyInfo companyInfo=allCompany.get(companyId);
		return companyInfo.getAllCustomer();
	}
	
	public static String getSite(String url){
		String site = "";
		if(url==null)
			return site;
		int index = url.indexOf("www");
		int last;
		if(index!=-1){
			last = url.indexOf(".",index+4);
			if(last!=-1)
				site = url.substring(index+4,last);
		}else if(url.startsWith("http://localhost")){
			site = "localhost";
		}else{
			int first = url.indexOf(".");
			last = url.indexOf(".",first+1);
			if(first!=-1&&last!=-1)
				site = url.substring(first+1,last);
			else if(first!=-1&&last==-1){
				index = url.indexOf("//");
				if(index!=-1&&index<first)
					site = url.substring(index+2,first);
			}
				
		}
		return site;
	}
	/**
	 * Prints the "tool.issue" bundle entry with the default locale set to English.
	 */
	public static void main(String args[]){
		Locale locale = Locale.ENGLISH;
		Locale.setDefault(locale);
		System.out.println(getBundleMessage(locale,"tool.issue"));
	}
	/**
	 * Checks for each token in the listed order and cuts at ';' or ' '. For example, "(compatible;
	 * MSIE 6.0; Windows)" gives "MSIE 6.0" because the space comes before the semicolon, and a
	 * trailing "Firefox/3.0" gives "Firefox/3.0". A null agent or one with no listed token gives
	 * an empty string.
	 */
	public static String getBrowserType(String userAgent){
		String browserType="";
		if(userAgent==null)
			return browserType;
		int index=0,fenIndex=0,kongIndex=0,bracketIndex=0;
		String maybeType[] = {"Firefox","Netscape","Opera","MSIE","KHTML"};
		for(int i=0;i<maybeType.length;i++){
			index = userAgent.indexOf(maybeType[i]);
			if(index==-1)
				continue;
			fenIndex = userAgent.indexOf(";",index);
			kongIndex = userAgent.indexOf(" ",index);		
			// This is the first '(' in the whole string, not the one after the token. It is used
			// to prefer whichever delimiter lies on the same side of that bracket as the token.
			bracketIndex = userAgent.indexOf("(");
			if(fenIndex==-1&&kongIndex!=-1)
				browserType=userAgent.substring(index,kongIndex);
			else if(fenIndex!=-1&&kongIndex==-1)
				browserType=userAgent.substring(index,fenIndex);
			else if(fenIndex!=-1&&kongIndex!=-1){
				if(fenIndex>bracketIndex&&kongIndex<bracketIndex)
					browserType=userAgent.substring(index,kongIndex);
				else if(kongIndex>bracketIndex&&fenIndex<bracketIndex)
					browserType=userAgent.substring(index,fenIndex);
				else if(fenIndex<kongIndex)
					browserType=userAgent.substring(index,kongIndex);
				else
					browserType=userAgent.substring(index,fenIndex);
			}else
				browserType = userAgent.substring(index);
			break;
		}
		
		return browserType;
	}
	
	/*
	 * type 1表示输出为xml字符，2表示输出为js字符
	 */
	public static String string2Unicode(String message,int type){
		StringBuffer sb = new StringBuffer();
		char c;
		for (int i = 0; i < message.length(); i++) {
		    c = message.charAt(i);
		    if (c <= 128){
		    	sb.append(c);
		    }else {
		        String hexString = Integer.toHexString((int) c);
		        if (hexString.length() < 4){
		            do {
		                hexString = "0" + hexString;
		            } while (hexString.length() < 4);
		        }
		        if(type==1)
		        	sb.append("&#x"+hexString+";");
		        else if(type==2)
		        	sb.append("%u"+hexString);
		    }
		}
		return sb.toString();
	}
	
	 /**
	  * Escapes the text, then wraps e-mail addresses in mailto anchors and http, https or ftp URLs
	  * in anchors with target=_blank. Returns null for null input.
	  */
	 public static String autoLink( String message ) {
		     final String URL_DELIM = "://";

		     final String[] URLS_PREFIXES = new String[] {
		       "http","https","ftp"
		     };

		     if ( message == null )
		         return null;
		        
		     // Escaping happens before any anchors are added, so the user's own markup characters
		     // become entities while the generated tags stay intact.
		     message = escapeHtmlText(message);
		     message = message.replaceAll(" www\\."," http://www.");
		     String work = message;

		     // E-mail processing

		        StringBuffer buffer = new StringBuffer();
		        int delimPos;
		        // Each '@' expands to the surrounding non-whitespace run. Finished text moves into
		        // buffer, so the '@' inside a new anchor is never scanned again.
		        while((delimPos=work.indexOf('@'))!=-1) {
		            int beginPos=0,endPos=work.length()-1;
		            for (int j=delimPos; j>=0; j--) {
		                if(Character.isWhitespace(work.charAt(j))) {
		                    beginPos = j+1;
		                    break;
		                }
		            }
		            for (int j=delimPos; j<=endPos; j++) {
		                if(Character.isWhitespace(work.charAt(j))) {
		                    endPos = j-1;
		                    break;
		            }
		        }
		        String email = work.substring(beginPos,endPos+1);
		        buffer.append(work.substring(0, beginPos))
		             .append("<a href=\"mailto:"+email+"\">")
		             .append(email)
		             .append("</a>");
		        if(endPos==work.length()) {
		            work = "";
		        } else {
		            work = work.substring(endPos+1);
		        }
		     }
		     work = buffer.toString() + work;

		     // Web, FTP processing

		        buffer = new StringBuffer();
		        // Scans backwards from "://" to whitespace to collect the scheme. prefixBuffer is
		        // built in reverse, hence StringUtils.reverse.
		        while((delimPos=work.indexOf(URL_DELIM))!=-1) {
		            int fullUrlBeginPos = delimPos;
		            int j;
		            StringBuffer prefixBuffer = new StringBuffer(10);
		            for (j=fullUrlBeginPos-1; j>=0; j--) {
		                if(Character.isWhitespace(work.charAt(j))) {
		                    fullUrlBeginPos = j+1;
		                    break;
		                }
		                fullUrlBeginPos = j;
		                prefixBuffer.append(work.charAt(j));
		            }
		            if(!ArrayUtils.contains(URLS_PREFIXES, StringUtils.reverse(prefixBuffer.toString()))) {
		                buffer.append(work.substring(0,delimPos+URL_DELIM.length()));
		                work = work.substring(delimPos+URL_DELIM.length());
		                continue;
		            }
		            int urlBeginPos = fullUrlBeginPos;

		            int urlEndPos = work.length();
		            for (j=delimPos; j<work.length(); j++) {
		                if(Character.isWhitespace(work.charAt(j))) {
		                    urlEndPos = j;
		                    break;
		                }
		            }
		            String url = work.substring(urlBeginPos, urlEndPos);
		            String urlClear = url;
		            if (url.lastIndexOf(",") == url.length() - 1 || url.lastIndexOf(".") == url.length() - 1)
		                urlClear = url.substring(0, url.length() - 1);
		            buffer.append(work.substring(0,fullUrlBeginPos))
		                // Attribute " target=_blank" added to <a> tag:
		                 .append("<a target=_blank href=\"").append(urlClear).append("\">")
		                 .append(url)
		                 .append("</a>");
		            if(urlEndPos>=work.length()) {
		                work = "";
		            } else {
		                work = work.substring(urlEndPos);
		            }
		        }
		        buffer.append(work);
		        return buffer.toString();
	    }
	 
	 /**
	  * Same entities as xmlEncode, except the apostrophe becomes &#39; instead of &apos;.
	  */
	 private static String escapeHtmlText(String source){
		 StringBuffer sb = new StringBuffer(source.length());
		 for (int i = 0; i < source.length(); i++) {
			 char c = source.charAt(i);
			 switch (c) {
			 case '&': sb.append("&amp;"); break;
			 case '<': sb.append("&lt;"); break;
			 case '>': sb.append("&gt;"); break;
			 case '"': sb.append("&quot;"); break;
			 case '\'': sb.append("&#39;"); break;
			 default: sb.append(c);
			 }
		 }
		 return sb.toString();
	 }
	 
	 /**
	  * Mails a customer transcript to the given addresses, preferring the live in-memory record.
	  * Returns false if the company is unknown, otherwise whatever MailBean.sendMail reports.
	  */
	 public static boolean sendTranscript(int companyId, String name, String emails){
		 	log.debug("send transcript email. companyId="+companyId+" emails="+emails+" name="+name);
		 	boolean result = false;
		 	if(!Util.hasFeature(companyId, CPConstant.FEATURE_EMAIL_CHATS_TO_OPERATORS)){
		 		log.debug(companyId+" has no feature of mail chats to operators");
		 		return result;
		 	}
		 	CompanyInfo companyInfo = getCompanyInfo(companyId);
		 	if(companyInfo==null)
		 		return result;
		 	List list=CompanyInfo.getChatRecord(name);
		 	String subject = name+"'s transcript";
		 	StringBuffer sb = new StringBuffer();
		 	// This local formatter uses a compact date pattern and shadows the shared sdf field.
		 	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		 	Message message;
		 	if(list!=null){
				for(int i=0;i<list.size();i++){
					message = (Message)list.get(i);
					String from = message.getFrom ();
					String time = sdf.format(new java.util.Date (message.getTime ()));
					sb.append (time).append (" ").append (from).append (": ").append (message.getMessage()).append ("<br>");
				}
				result = MailBean.sendMail (emails, null, subject, sb.toString ());
				return result;
			}
		 	// With no live record, it queries the rows of that guest name's latest session (the
		 	// highest operator_work id). send_time is used as the text the RecordSet returns.
		 	log.debug("not exist customer " + name +", send last 1 instead");
		 	String sql = "select from_name, send_time, content from chat_record where id=(select max(id) from operator_work where guest_name=?)";
			String[] param = {name};
			RecordSet rs = DBUtil.query(sql, param);
			for(int i=0;i<rs.getSize ();i++){
				String from = rs.get (i, 0);
				String time = rs.get (i, 1);
				sb.append (time).append (" ").append (from).append (": ").append (rs.get (i, 2)).append ("<br>");
			}
			result = MailBean.sendMail (emails, null, subject, sb.toString ());
			return result;
		 	
	 }
	 /**
	  * Collapses only runs of two or more spaces; tabs and newlines are kept. Null gives an empty
	  * string.
	  */
	 public static String replaceMoreEmptySpace(String source){
		 if(source==null)
				return "";
		 Pattern p = Pattern.compile(" {2,}"); 
		 Matcher m = p.matcher(source);
		 return m.replaceAll (" ");
	 }
	 
	 public static String getCompanyLogo(Integer companyId){
		String companyLogo="";
		CompanyInfo companyInfo=getCompanyInfo(companyId.intValue());
		if(companyInfo!=null)
			companyLogo=companyInfo.getCompanyLogo();
		return companyLogo;
	}
	
	/**
	 * Decides whether to show a proactive welcome. The company must accept chats, and this IP must
	 * not have started a chat within the timeout. companyId is either a plain number or
	 * "company_sub"; anything else gives false.
	 */
	public static boolean needWelcome(String companyId,String ip){
		log.debug("check welcome, companyId="+companyId);
		boolean result=true;
		boolean available=false;
		int icompanyId=0;
		if(GenericValidator.isInt(companyId)){
			icompanyId=Integer.parseInt(companyId);
			boolean hasFeature=Util.hasFeature(icompanyId, CPConstant.FEATURE_PROACTIVE_CHAT);
			if(!hasFeature){
					log.debug(companyId+" has no auto welcome feature");
					result =  false;
					return result;
			}
			if(Util.isAvailable(Integer.parseInt(companyId)))
				available = true;
		}else{
			// For "12_3", availability is asked of CheckAvailableThread for company 12 and
			// sub-company 3.
			int index = companyId.indexOf("_");
			if(index!=-1){
				String company = companyId.substring(0, index);
				String subCompany = companyId.substring(index+1);
				if(GenericValidator.isInt(company)&&GenericValidator.isInt(subCompany))
					if(CheckAvailableThread.isAvailable(Integer.parseInt(company), Integer.parseInt(subCompany))){
						icompanyId=Integer.parseInt(company);
						available = true;
					}
			}
		}
		log.debug("available="+available);
		
		if(available){
			// Looks up the arrival time of this IP's most recent session for the company.
			String sql="select comming_time from operator_work where id=(select max(id) from operator_work where companyid="+icompanyId+" and guest_ip=?)";
			String [] param={ip};
			RecordSet rs=DBUtil.query(sql, param);
			if(rs.getSize()==1){
				log.debug("this customer has been used livechat");
				java.util.Date date=rs.getDate(0, 0);

				// The timeout, in seconds, comes from the default company's parameters, not from
				// icompanyId. With 600 seconds and a visit 300 seconds ago, result is false.
				ParamForm paramForm = CPBean.getParametes(AlivesiteConstants.COMPANY_ID);
				String stimeout = paramForm.getAutoWelcomeTime();
				int timeout = AlivesiteConstants.AUTO_WELCOME_TIMEOUT;
				if(GenericValidator.isInt(stimeout))
					timeout = Integer.parseInt(stimeout);

				if((System.currentTimeMillis()-date.getTime())<(timeout*1000L)){
					result=false;
					log.debug("this customer has just used livechat, not welcome now");
				}
			}
		}
		else
			result=false;
		log.debug("welcome="+result);
		return result;
	}
	
	/**
	 * Counts non-overlapping matches, so ("aaaa", "aa") gives 2. A null argument gives 0.
	 */
	public static int getSubstringCount(String text,String substring){
		int count=0;
		if(text==null || substring == null)
			return count;
		int index = text.indexOf(substring);
		while(index!=-1){
			count++;
			index = text.indexOf(substring, index+substring.length());
		}
		return count;
	}
	
	/**
	 * Returns null, not an empty array, for null or blank input. reg is a regular expression.
	 */
	public static String[] split(String source,String reg){
		if(source==null||source.trim().length()==0)
			return null;
		String[] result = source.split(reg);
		return result;
	}
	
	public static String outputDoc(Document doc){
		XMLOutputter xmlOutput = new XMLOutputter();
		return xmlOutput.outputString(doc);
	}
	
	
	public static boolean hasFeature(int companyId, int featureId){
		return true;
	}
	
	/**
	 * Linear search of the platform plan list; returns null when no plan has the id.
	 */
	public static PlanForm getPlan(int planId){
		PlanForm form = null;
		PlatFormInfo platFormInfo = PlatFormInfo.instance();
		List planList = platFormInfo.getPlans ();
		for(int i=0;i<planList.size ();i++){
			PlanForm planForm = (PlanForm)planList.get(i);
			if(planForm.getId ()==planId){
				form = planForm;
				break;
			}
		}
		return form;
	}
	
	/**
	 * Reads the company's "autoWelcomeTime" parameter and falls back to 15 when the company is
	 * unknown or the value is not an integer.
	 */
	public static int getWelcomeTimeout(String companyIdStr){
		int companyId = ChatBean.getCompanyId (companyIdStr);
		int timeout = 15;
		CompanyInfo companyInfo = getCompanyInfo (companyId);
		if(companyInfo!=null){
			String timeoutStr = companyInfo.getParam ("autoWelcomeTime");
			if(GenericValidator.isInt (timeoutStr)){
				timeout=Integer.parseInt (timeoutStr);
			}
		}
		return timeout;
	}
	
	/**
	 * The company leaves the in-memory map even if the update fails. Returns true only when
	 * exactly one row changed.
	 */
	public static boolean disableCompany(int companyId){
		String sql = "update company set valid='N' where companyid="+companyId;
		int count = DBUtil.executeUpdate (sql);
		allCompany.remove (companyId);
		if(count==1)
			return true;
		else
			return false;
	}
	
	/**
	 * Updates the cached CompanyInfo if present, then the database row.
	 */
	public static void setCompanyValid(int companyId, String valid){
		log.debug("set "+companyId+" valid="+valid);
		CompanyInfo companyInfo = getCompanyInfo(companyId);
		if(companyInfo!=null)
			companyInfo.setValid(valid);
		String sql = "update company set valid=? where companyid="+companyId;
		String[] param = {valid};
		DBUtil.executeUpdate (sql, param);
	}
	
	/**
	 * Same pattern as setCompanyValid, for the plan id.
	 */
	public static void setCompanyPlan(int companyId, int planId){
		log.debug("set "+companyId+" planId="+planId);
		CompanyInfo companyInfo = getCompanyInfo(companyId);
		if(companyInfo!=null)
			companyInfo.setPlanId (planId);
		String sql = "update company set plan_id='"+planId+"' where companyid="+companyId;
		DBUtil.executeUpdate (sql);
	}
	
	public static void systemAlerm(String message){
		gtalkClient.send ("alerts@chat.example", message);
	}
	
	public static GTalkClient getGTalkClient(){
		return gtalkClient;
	}
	
	public static boolean invalidSite(int companyId, String url){
		return true;
	}
	
	/**
	 * Locales with country CN give "_zh_cn"; all others give an empty string.
	 */
	public static String getIN18Post(Locale locale){
		String post="";
		if("CN".equals(locale.getCountry ()))
			post="_zh_CN";
		return post.toLowerCase();
	}
	
	
	/**
	 * A null request falls back to the default locale. ResourceBundle.getString throws
	 * MissingResourceException for an unknown key.
	 */
	public static String getBundleMessage(HttpServletRequest request, String key){
		ResourceBundle rb = null;
		if(request!=null)
			rb = ResourceBundle.getBundle(BUNDLE_FILE,request.getLocale());
		else
			rb = ResourceBundle.getBundle(BUNDLE_FILE);
		return rb.getString (key);
	}
	public static String getBundleMessage(Locale locale, String key){
		ResourceBundle rb = ResourceBundle.getBundle(BUNDLE_FILE,locale);
		return rb.getString(key);
	}
	
	/**
	 * Re-reads the string's platform-default bytes in the named charset. On an unsupported charset
	 * it logs and returns the input unchanged.
	 */
	public static String encode(String str, String encode){
		byte[] temp=str.getBytes();
		try{
			str=new String(temp,encode);
		}catch(Exception e){
			log.error("db encode error: "+e);
		}
		return str;
	}
	
	public static String encode(String str){
		return encode(str,"ISO-8859-1");
	}
	
	/**
	 * Returns the first IM account with this address across all companies, in Hashtable
	 * enumeration order, or null.
	 */
	public static IMAccount getIMAccount(String imAccount) {
		
		Enumeration allCompanyInfo = getAllCompanyInfo ();
		while(allCompanyInfo.hasMoreElements ()){
			CompanyInfo companyInfo = (CompanyInfo)allCompanyInfo.nextElement ();
			log.debug ("check company id="+companyInfo.getCompanyId ()+", there are imaccounts:"+companyInfo.getIMAccounts ().size());
			Iterator it = companyInfo.getIMAccounts ().iterator ();
			while(it.hasNext ()){
				IMAccount account = (IMAccount)it.next ();
				if(account.getImAccount ().equals (imAccount)){
					return account;
				}
			}
		}
		return null;
	}
	
	/**
	 * Removes the account from the company's set when both the company and the account exist.
	 */
	public static void deleteIMAccount(int companyId, String imAccount){
		CompanyInfo companyInfo = getCompanyInfo (companyId);
		if(companyInfo!=null){
			Set imAccounts = companyInfo.getIMAccounts ();
			IMAccount account = companyInfo.getIMAccountByIMAccount (imAccount);
			if(account!=null)
				imAccounts.remove (account);
		}
	}
	
	/**
	 * Adds the account to memory only; nothing happens for an unknown company.
	 */
	public static void addIMAccount(int id, int companyId, String account, String  imAccount){
		CompanyInfo companyInfo = getCompanyInfo (companyId);
		if(companyInfo!=null){
			IMAccount newIMAccount = new IMAccount(id, companyId, account,imAccount);
			companyInfo.addIMAccount (newIMAccount);
		}
	}
	
	/**
	 * Finds the entry by agent account and replaces its IM address in memory.
	 */
	public static void updateIMAccount(int companyId, String account, String im_account){
		CompanyInfo companyInfo = getCompanyInfo (companyId);
		if(companyInfo!=null){
			IMAccount imAccount = companyInfo.getIMAccountByAgent (account);
			imAccount.setImAccount (im_account);
		}
	}
	
	/**
	 * Relays the message to the IM account of every agent who picked up this customer.
	 */
	public static void sendChatMessageToIM(CompanyInfo companyInfo, String name, String message){
		List agents = companyInfo.getPickupAgents (name);
		String agent;
		for (int i = 0; agents!=null && i < agents.size (); i++) {
			agent = (String)agents.get (i);
			IMAccount imAccount = companyInfo.getIMAccountByAgent(agent);
			getGTalkClient().send(imAccount.getImAccount(), message);
		}
	}
	
	/**
	 * Like the overload above, but skips excludeAccount, for example the agent who sent the
	 * message.
	 */
	public static void sendChatMessageToIM(CompanyInfo companyInfo, String name, String message, String excludeAccount){
		List agents = companyInfo.getPickupAgents (name);
		String agent;
		for (int i = 0; agents!=null && i < agents.size (); i++) {
			agent = (String)agents.get (i);
			if(!agent.equals (excludeAccount)){
				IMAccount imAccount = companyInfo.getIMAccountByAgent(agent);
				getGTalkClient().send(imAccount.getImAccount(), message);
			}
		}
	}
	
	/**
	 * Appends with '?' or '&' depending on whether the URL already has a query; the value is
	 * appended as given. For example, ("a.jsp", "id", "5") gives "a.jsp?id=5".
	 */
	public static String addParameter(String url, String parameterName, String parameterValue){
		if(url.indexOf("?")==-1)
			url+="?"+parameterName+"="+parameterValue;
		else 
			url+="&"+parameterName+"="+parameterValue;
		return url;
	}
	
	public static boolean isService(){
		return false;
	}
	
	/**
	 * Whitespace-only strings count as empty.
	 */
	public static boolean isEmptyOrNull(String info){
		if(info==null||info.trim().length()==0)
			return true;
		else
			return false;
	}
	
	/**
	 * The default company, keyed by AlivesiteConstants.COMPANY_ID.
	 */
	public static CompanyInfo getCompanyInfo(){
		return allCompany.get (AlivesiteConstants.COMPANY_ID);
	}
	
	/**
	 * Replaces every "${id}" placeholder. For example, ("Hi ${1}", 1, "guest") gives "Hi guest".
	 */
	public static String replaceBundleParam(String str, int id, String value){
		return str.replaceAll ("\\$\\{"+id+"\\}", value);
	}
	
	/**
	 * True only when the jdbc.DESede resource exists as a file, config key "i" is non-empty, and
	 * that value decoded with DesEncode parses as a yyyy-MM-dd date later than now. Any parse
	 * error gives false.
	 */
	public static boolean check(){

		boolean result=true;
		String classPath=Util.class.getClassLoader().getResource("com/minovel/livechat/platform/basic/jdbc.DESede").getPath();
		
		File file=new File(classPath);
		if(!file.exists())
			return false;
		
		String dateStr = Config.get("i");
		if(dateStr==null||"".equals(dateStr))
			return false;
		DesEncode de = new DesEncode();
		dateStr=de.decode(dateStr,classPath);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try{
			java.util.Date d = sdf.parse(dateStr);
			java.util.Date t = new java.util.Date ();
			if(t.before (d))
				result = true;
			else
				result = false;
		}catch(Exception e){
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Deletes the resource file that check needs, after which check returns false.
	 */
	public static void doIvalidLicense(){
		String classPath=Util.class.getClassLoader().getResource("com/minovel/livechat/platform/basic/jdbc.DESede").getPath();
		File file=new File(classPath);
		if(file.exists())
			file.delete();
	}
	
	/**
	 * Returns the first matching category name, or the fixed fallback label when no row matches.
	 */
	public static String getCategoryname(String issueId){
		String categoryname = "其它";
		
		String sql="select categoryname from issue_category where id=?";
		String[] param={issueId};
		RecordSet rs=DBUtil.query(sql, param);
		if(rs.getSize()>0)
			categoryname=rs.get(0,0);
		
		return categoryname;
	}
	
	/**
	 * Same lookup against issue_detail, with the same fallback label.
	 */
	public static String getSubCategoryname(String subIssueId){
		String subcategoryname = "其它";
		
		String sql="select detail from issue_detail where id=?";
		String[] param={subIssueId};
		RecordSet rs=DBUtil.query(sql, param);
		if(rs.getSize()>0)
			subcategoryname=rs.get(0,0);
		return subcategoryname;
	}
}

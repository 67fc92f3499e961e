/*
 * Keeps one company's live chat settings and in-memory data: operators, customers, sites, issue
 * categories with their details, shortcut groups, IM accounts, pickup agents and free-form
 * parameters. Lookups and deletes walk these collections linearly and match on ids or names. Adds
 * that belong under a parent (a category under its group, a detail under its category, a shortcut
 * under its group) look the parent up first and drop the item without notice if it is absent, so
 * parents must be loaded before children. Getters hand back the live collections rather than
 * copies. A static table of chat records is shared by every instance.
 */
package com.minovel.livechat.company;

import com.minovel.livechat.Message;
import com.minovel.livechat.Operator;
import com.minovel.livechat.User;
import com.minovel.livechat.Util;
import com.minovel.livechat.bean.IssueCategory;
import com.minovel.livechat.bean.IssueCategoryGroup;
import com.minovel.livechat.bean.IssueDetail;
import com.minovel.livechat.bean.Shortcut;
import com.minovel.livechat.bean.ShortcutGroup;
import com.minovel.livechat.hibernate.cp.hbm.Site;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class CompanyInfo {
	private int companyId;
	private String companyName;
	private String valid;
	private String autoSwitchon;
	private String switchStart;
	private String switchEnd; 
	private String lastSwitchonTime;
	private String lastSwitchoffTime; 
	/**
	 * Starts false; only setActive changes it.
	 */
	private boolean active = false;	
	private List<Operator> allOperator = new ArrayList<Operator>();
	private List<User> allCustomer = new ArrayList<User>();
	private Hashtable params = new Hashtable();
	private List issueCategoryGroups = new ArrayList();
	/**
	 * TreeSet with natural ordering, so groups must be mutually comparable, and the set's order
	 * decides the scan order in the shortcut methods below.
	 */
	private Set shortcutGroups = new TreeSet();	
	/**
	 * Static, so one map from name to a list of Message entries is shared by all companies rather
	 * than held per company.
	 */
	private static Hashtable chatRecord = new Hashtable();	
	private String companyLogo;
	private int planId;
	private List notices = new ArrayList();
	private List siteList = new ArrayList();
	private Locale locale;
	/**
	 * Maps a customer name to the list of agents set for it; getPickupAgents returns null for a
	 * name with none.
	 */
	private Hashtable gtalkPickups = new Hashtable();
	/**
	 * Ordered by IMAccount.compareTo, agent first and then account name, so the lookups below see
	 * accounts in that order.
	 */
	private Set imAccounts = new TreeSet();
	private GmailAccount gmailAccount;
	
	
	/**
	 * Sets only the identity and switch fields; collections start empty, locale and Gmail account
	 * stay null and active stays false until set.
	 */
	public CompanyInfo(int companyId, String companyName, String valid, String autoSwitchon, String switchStart, String switchEnd){
		this.companyId = companyId;
		this.companyName = companyName;
		this.valid = valid;
		this.autoSwitchon = autoSwitchon;
		this.switchStart = switchStart;
		this.switchEnd = switchEnd;	
	}
	
	public String getAutoSwitchon(){
		return autoSwitchon;
	}
	
	public int getCompanyId(){
		return companyId;
	}
	
	public String getCompanyName(){
		// Returns an empty string instead of null so callers can concatenate it, as the warning in
		// getDefaultIssueCategoryGroup does.
		return companyName == null ? "" : companyName;
	}
	
	public String getSwitchEnd(){
		return switchEnd;
	}
	
	public String getSwitchStart(){
		return switchStart;
	}
	
	public String getValid(){
		return valid;
	}		
	
	public String getLastSwitchonTime() {
		return lastSwitchonTime;
	}

	public void setLastSwitchonTime(String lastSwitchonTime) {
		this.lastSwitchonTime = lastSwitchonTime;
	}

	public String getLastSwitchoffTime() {
		return lastSwitchoffTime;
	}

	public void setLastSwitchoffTime(String lastSwitchoffTime) {
		this.lastSwitchoffTime = lastSwitchoffTime;
	}

	public void setValid(String valid){
		this.valid = valid;
	}
	
	public void setAutoSwitchon(String autoSwitchon){
		this.autoSwitchon = autoSwitchon;
	}
	
	public void setCompanyName(String companyName){
		this.companyName = companyName;
	}
		
	public void setSwitchEnd(String switchEnd){		
		this.switchEnd = switchEnd;
	}
	
	public void setSwitchStart(String switchStart){
		this.switchStart = switchStart;
	}
	
	public boolean isActive(){
		return active;
	}
	
	public void setActive(boolean active){
		this.active = active;
	}
	
	public List<Operator> getAllOperator(){
		return allOperator;
	}
	
	public void addOperator(Operator operator){
		allOperator.add(operator);
	}
	
	public List<User> getAllCustomer() {
		return allCustomer;
	}

	public void addUser(User user){
		allCustomer.add(user);
	}
	
	/**
	 * Synchronized on the class so two threads adding under a new name cannot both create a list
	 * and lose a record; the first record for a name creates its list.
	 */
	public static synchronized void addRecord(String name, Message record){
		List list = (List)chatRecord.get(name);
		if (list == null){
			list = new ArrayList();
			chatRecord.put(name, list);
		}
		list.add(record);
	}
	
	/**
	 * Returns the stored list itself, or null if nothing was added under that name or it was
	 * removed.
	 */
	public static List getChatRecord(String name){		
		return (List)chatRecord.get(name);
	}
	
	public static void removeChatRecord(String name){
		chatRecord.remove(name);
	}
	
	public void putParam(String param, String paramValue){
		params.put(param, paramValue);
	}
	
	/**
	 * Returns null when the parameter was never put; Hashtable rejects null keys and values, so
	 * putParam with a null argument throws NullPointerException.
	 */
	public String getParam(String param){
		Object o = params.get(param);
		if (o != null){
			return (String)o;
		}else{
			return null;
		}
	}
	
	public void addIssueCategoryGroup(IssueCategoryGroup issueCategoryGroup){
		issueCategoryGroups.add(issueCategoryGroup);
	}
	
	public List getIssueCategoryGroups(){
		return issueCategoryGroups;
	}
	
	/**
	 * Marks the group with the given id as default and clears every other one. For example, ids 1,
	 * 2, 3 with groupId 2 give flags N, Y, N. An id that matches no group leaves all flags N,
	 * after which getDefaultIssueCategoryGroup returns null.
	 */
	public void setDefaultIssueCategoryGroups(int groupId){
		for ( int i = 0; i < issueCategoryGroups.size(); i++ ){
			IssueCategoryGroup group = (IssueCategoryGroup)issueCategoryGroups.get(i);
			if (group.getId() == groupId)				
				group.setIsDefault("Y");
			else
				group.setIsDefault("N");
		}
	}
	
	/**
	 * Returns the first group flagged Y in list order, and logs a warning and returns null when
	 * none is.
	 */
	public IssueCategoryGroup getDefaultIssueCategoryGroup(){
		for ( int i = 0; i < issueCategoryGroups.size(); i++ ){
			IssueCategoryGroup group = (IssueCategoryGroup)issueCategoryGroups.get(i);
			if ("Y".equals(group.getIsDefault())){
				return group;
			}
		}
		Util.log.warn(getCompanyName() + " doesn't set default issueCategoryGroup," + getCompanyId());
		return null;
	}
	
	public IssueCategoryGroup getIssueCategoryGroup(int groupId){
		for ( int i = 0; i < issueCategoryGroups.size(); i++ ){
			IssueCategoryGroup group = (IssueCategoryGroup)issueCategoryGroups.get(i);
			if (group.getId() == groupId)
				return group;
		}	
		return null;
	}
	
	/**
	 * The category goes into the group named by its own group id; if that group is not loaded yet,
	 * the category is dropped without notice.
	 */
	public void addIssueCategory(IssueCategory issueCategory){
		int groupid = issueCategory.getGroupid();
		IssueCategoryGroup group = getIssueCategoryGroup(groupid);
		if (group != null){
			group.getIssueCategory().add(issueCategory);
		}
	}
	
	/**
	 * Scans every group's categories and returns the first with a matching id, or null.
	 */
	public IssueCategory getIssueCategory(int issueCategoryId){
		for (int i = 0; i < issueCategoryGroups.size(); i++) {
			IssueCategoryGroup group = (IssueCategoryGroup) issueCategoryGroups.get(i);
			List issueCategories = group.getIssueCategory();
			for (int j = 0; j < issueCategories.size(); j++) {
				IssueCategory category = (IssueCategory) issueCategories.get(j);
				if (category.getId() == issueCategoryId)
					return category;
			}
		}
		return null;
	}
	
	/**
	 * Builds a fresh list on each call, so adding to or removing from it changes no group, though
	 * the categories in it are the same objects.
	 */
	public List getAllIssueCategories(){
		List issueCategories = new ArrayList();
		for (int i = 0; i < issueCategoryGroups.size(); i++) {
			IssueCategoryGroup group = (IssueCategoryGroup) issueCategoryGroups.get(i);
			issueCategories.addAll(group.getIssueCategory());
		}
		return issueCategories;
	}
	
	public Site getSite(String sitename){
		List siteList = getSiteList();
		for (int i = 0; i < siteList.size(); i++) {
			Site site = (Site)siteList.get(i);
			if (site.getSite().indexOf(sitename) != -1){				
				return site;
			}
		}		
		return null;
	}
	
	public Site getSite(int siteId){
		List siteList = getSiteList();
		for (int i = 0; i < siteList.size(); i++){
			Site site = (Site)siteList.get(i);
			if (site.getId().intValue() == siteId)
				return site;
		}
		return null;
		
	}
	
	/**
	 * Copies only the issue category group id from the given site onto the cached site with the
	 * same id; other fields stay as they are, and an unknown id does nothing.
	 */
	public void modifySite(Site site){
		int id = site.getId().intValue();
		Site companySite = getSite(id);
		if (companySite != null){
			companySite.setIssueCategoryGroupId(site.getIssueCategoryGroupId());
		}
	}
	
	/**
	 * A null site or a group id of 0 selects the default group. If no group is found, a new empty
	 * list comes back; otherwise the group's own list is returned, so changes to it change the
	 * group. For example, a site with group id 5 where no group 5 exists gives an empty list.
	 */
	public List getIssueCategories(Site site){
		int issueCategoryGroupId = 0;
		if (site != null)
			issueCategoryGroupId = site.getIssueCategoryGroupId();
		IssueCategoryGroup issueCategoryGroup = null;
		if (issueCategoryGroupId == 0)
			issueCategoryGroup = getDefaultIssueCategoryGroup();
		else
			issueCategoryGroup = getIssueCategoryGroup(issueCategoryGroupId);
		if (issueCategoryGroup == null)
			return new ArrayList();
		else
			return issueCategoryGroup.getIssueCategory();
	}
	
	/**
	 * Removes the matching group together with its categories; no match does nothing.
	 */
	public void deleteIssueCategoryGroup(int groupId){
		IssueCategoryGroup group = getIssueCategoryGroup(groupId);
		if (group != null)
			issueCategoryGroups.remove(group);
	}
	
	/**
	 * Finds the category first, then its group from the category's group id, and removes it there;
	 * a missing category or group leaves everything unchanged.
	 */
	public void deleteIssueCategory(int issueCategoryId){
		IssueCategory issueCategory = getIssueCategory(issueCategoryId);
		if (issueCategory != null){
			IssueCategoryGroup group = getIssueCategoryGroup(issueCategory.getGroupid());
			if (group != null)
				group.getIssueCategory().remove(issueCategory);
		}
	}
	
	/**
	 * Searches only the top-level details of each category, not their sub-issues, so
	 * getIssueDetail can find an id that this method cannot delete.
	 */
	public void deleteIssueDetail(int id){
		for (int i = 0; i < issueCategoryGroups.size(); i++) {
			IssueCategoryGroup group = (IssueCategoryGroup) issueCategoryGroups.get(i);
			List issueCategories = group.getIssueCategory();
			for (int j = 0; j < issueCategories.size(); j++) {
				IssueCategory issueCategory = (IssueCategory) issueCategories.get(j);
				Set issueDetails = issueCategory.getIssueDetails();
				Iterator issueIt = issueDetails.iterator();
				while (issueIt.hasNext()){
					IssueDetail issueDetail = (IssueDetail)issueIt.next();
					if (issueDetail.getId() == id){
						// Returning right after the remove means the iterator is never advanced
						// over the changed set.
						issueDetails.remove(issueDetail);
						return;
					}
				}
			}
		}
	}		
	
	/**
	 * Checks each top-level detail and then its direct sub-issues, one level deep, and returns the
	 * first id match or null.
	 */
	public IssueDetail getIssueDetail(int id){
		for (int i = 0; i < issueCategoryGroups.size(); i++) {
			IssueCategoryGroup group = (IssueCategoryGroup) issueCategoryGroups.get(i);
			List issueCategories = group.getIssueCategory();
			for (int j = 0; j < issueCategories.size(); j++) {
				IssueCategory issueCategory = (IssueCategory) issueCategories.get(j);
				Set issueDetails = issueCategory.getIssueDetails();
				Iterator issueIt = issueDetails.iterator();
				while (issueIt.hasNext()){
					IssueDetail issueDetail = (IssueDetail)issueIt.next();					
					if (issueDetail.getId() == id){
						return issueDetail;
					}else{
						Set subIssues = issueDetail.getSubIssues();
						Iterator subIt = subIssues.iterator();
						while (subIt.hasNext()){
							IssueDetail subIssue = (IssueDetail)subIt.next();
							if(subIssue.getId() == id){
								return subIssue;
							}
						}						
					}
				}
			}
		}	
		return null;
	}
	
	/**
	 * Uses the detail's issue id as the category id; a detail whose category is not loaded is
	 * dropped.
	 */
	public void addIssueDetail(IssueDetail issueDetail){
		int issueCategoryId = issueDetail.getIssueId();
		IssueCategory issueCategory = getIssueCategory(issueCategoryId);
		if (issueCategory != null){
			issueCategory.getIssueDetails().add(issueDetail);
		}
	}
	
	public Set getShortcutGroups(){
		return shortcutGroups;
	}
	
	public void addShortcutGroup(ShortcutGroup group){
		shortcutGroups.add(group);
	}
	
	/**
	 * Removes the first shortcut with the id and returns at once, so the iterator is not used
	 * after the set changes; no match does nothing.
	 */
	public void deleteShortcut(int shortcutId){
		Iterator it = shortcutGroups.iterator();
		while (it.hasNext()){
			ShortcutGroup group = (ShortcutGroup)it.next();
			Set shortcuts = group.getShortcuts();
			Iterator shortcutIt = shortcuts.iterator();
			while (shortcutIt.hasNext()){
				Shortcut shortcut = (Shortcut)shortcutIt.next();
				if (shortcut.getShortcutId() == shortcutId){
					shortcuts.remove(shortcut);
					return;
				}
			}				
		}		
	}
	
	public Shortcut getShortcut(int shortcutId){
		Shortcut shortcut = null;
		Set shortcutGroups = getShortcutGroups();
		Iterator it = shortcutGroups.iterator();
		while (it.hasNext()) {
			ShortcutGroup group = (ShortcutGroup) it.next();
			Set shortcuts = group.getShortcuts();
			Iterator shortcutIt = shortcuts.iterator();
			while (shortcutIt.hasNext()){
				Shortcut ashortcut = (Shortcut) shortcutIt.next();
				if (ashortcut.getShortcutId() == shortcutId){
					shortcut = ashortcut;
					// This break leaves only the inner loop, and the outer loop goes on through
					// later groups. If two groups hold the same shortcut id, the one in the later
					// group is returned.
					break;
				}
			}		
		}
		return shortcut;
	}
	
	/**
	 * Adds the shortcut to the first group whose id equals the shortcut's group id; with no such
	 * group the shortcut is dropped.
	 */
	public void addShortcut(Shortcut shortcut){
		Set shortcutGroups = getShortcutGroups();
		Iterator it = shortcutGroups.iterator();
		while (it.hasNext()){
			ShortcutGroup group = (ShortcutGroup)it.next();
			if (group.getGroupId() == shortcut.getGroupId()){
				group.addShortcut(shortcut);
				break;
			}
		}
	}

	public String getCompanyLogo() {
		return companyLogo;
	}

	public void setCompanyLogo(String companyLogo) {
		this.companyLogo = companyLogo;
	}

	public int getPlanId() {
		return planId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

	public List getSiteList() {
		return siteList;
	}

	public void setSiteList(List siteList) {
		this.siteList = siteList;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;		
	}
	
	public Locale getLocale(){
		return locale;
	}
	
	/**
	 * Splits at the first underscore into language and country. For example, zh_CN gives
	 * Locale(zh, CN), and en_US_POSIX gives language en and country US_POSIX. A null value, or one
	 * with no underscore such as en, leaves the locale unchanged.
	 */
	public void setLocale(String language){
		Util.log.debug("set company's language=" + language);
		if (language != null){
			int index = language.indexOf("_");
			if (index != -1){
				String lan = language.substring(0, index);
				String con = language.substring(index + 1);
				Locale locale = new Locale(lan, con);
				setLocale(locale);
			}
		}
	}
	
	public List getPickupAgents(String customerName){
		return (List)gtalkPickups.get(customerName);
	}
	
	public void setPickupAgents(String customerName, List agents){
		Util.log.debug("set pickup agents");
		gtalkPickups.put(customerName, agents);
	}
	
	public void removePickupAgents(String customerName){
		Util.log.debug("remove pickup agents, " + customerName);
		gtalkPickups.remove(customerName);
	}
	
	/**
	 * Replaces the set reference, so a later addIMAccount adds to the set passed here.
	 */
	public void setIMAccounts(Set accounts){
		imAccounts = accounts;
	}
	
	public Set getIMAccounts(){		
		return imAccounts;
	}
	
	public void addIMAccount(IMAccount imAccount){
		imAccounts.add(imAccount);
	}
	
	/**
	 * Returns the first account in agent order whose agent equals the argument, or null.
	 */
	public IMAccount getIMAccountByAgent(String agent){
		Iterator it = imAccounts.iterator();
		while (it.hasNext()){
			IMAccount imAccount = (IMAccount)it.next();
			if (imAccount.getAgent().equals(agent))
				return imAccount;
		}
		return null;
	}
	
	public IMAccount getIMAccountByIMAccount(String account){
		Iterator it = imAccounts.iterator();
		while(it.hasNext()){
			IMAccount imAccount = (IMAccount)it.next();
			if (imAccount.getImAccount().equals(account)){
				return imAccount;
			}
		}
		return null;
	}

	public List getNotices() {
		return notices;
	}

	public void setNotices(List notices) {
		this.notices = notices;
	}

	public GmailAccount getGmailAccount() {
		return gmailAccount;
	}

	public void setGmailAccount(GmailAccount gmailAccount) {
		this.gmailAccount = gmailAccount;
	}
	
	/**
	 * Matches the account against each operator's number and returns the first match, or null.
	 */
	public Operator getOperator(String account) {
		Iterator iterator = allOperator.iterator();
		while (iterator.hasNext()) {
			Operator operator = (Operator) iterator.next();
			if (operator.getOperatorno().equals(account)) {
				return operator;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first customer whose name equals the argument, or null.
	 */
	public User getUser(String name) {
		Iterator iterator = allCustomer.iterator();
		while (iterator.hasNext()) {
			User user = (User) iterator.next();
			if (user.getName().equals(name)) {
				return user;
			}
		}
		return null;
	}
}

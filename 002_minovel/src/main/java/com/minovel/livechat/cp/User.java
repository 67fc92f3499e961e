/*
 * Holds the logged-in control-panel user: account, company, role, locale settings and the current
 * menu position. Apart from isRoot, which compares the status with CPConstant.CP_ROOT_SECURITY,
 * every member only stores or returns its value.
 */
package com.minovel.livechat.cp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The control-panel user kept in the session under "user". status is 1 for an administrator, 2
 * for an agent and CPConstant.CP_ROOT_SECURITY for the system administrator.
 */
public class User {
	private String account;
	private String password;
	private String name;
	private int companyId;
	private int status;
	private Locale locale;
	private String timeLocal;
	/**
	 * Starts as an empty list, so getMenus returns a list until setMenus replaces it, possibly
	 * with null.
	 */
	private List menus = new ArrayList();
	/**
	 * menuId and subMenuId are plain ints and stay 0 until they are set.
	 */
	private int menuId;
	private int subMenuId;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassowrd(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Only a status exactly equal to CPConstant.CP_ROOT_SECURITY counts as root.
	 */
	public boolean isRoot() {
		return status == CPConstant.CP_ROOT_SECURITY;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String getTimeLocal() {
		return timeLocal;
	}

	public void setTimeLocal(String timeLocal) {
		this.timeLocal = timeLocal;
	}

	public List getMenus() {
		return menus;
	}

	public void setMenus(List menus) {
		this.menus = menus;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public int getSubMenuId() {
		return subMenuId;
	}

	public void setSubMenuId(int subMenuId) {
		this.subMenuId = subMenuId;
	}
}

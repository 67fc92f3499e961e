/*
 * Plain bean for one entry under a Menu, with the same fields as Menu but no list of its own, so
 * the nesting stops at one level.
 */
package com.minovel.livechat.cp.form;

public class SubMenu {
	private int id;
	private String menuName;
	private String menuUrl;
	private String description;
	private int flag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenuUrl() {
		return menuUrl;
	}

	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}

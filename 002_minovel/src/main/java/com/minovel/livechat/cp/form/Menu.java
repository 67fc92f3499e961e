/*
 * Plain bean for one top menu entry, holding its name, URL, description, int flag and a list of
 * entries below it.
 */
package com.minovel.livechat.cp.form;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a top menu; submenus holds its SubMenu entries.
 */
public class Menu {
	private int id;
	private String menuName;
	private String menuUrl;
	private String description;
	private int flag;
	/**
	 * Created empty with the object and has no setter, so callers fill it through getSubmenus().
	 * The list is raw, so nothing checks the element type and readers must cast.
	 */
	private List submenus = new ArrayList();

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

	public List getSubmenus() {
		return submenus;
	}
}

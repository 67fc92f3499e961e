package com.minovel.livechat.bean;

import java.util.Set;
import java.util.TreeSet;

/**
 * A group of shortcuts. Groups sort by name, then by id, so two groups of the same name are both
 * kept; the shortcuts sort by their text.
 */
public class ShortcutGroup implements Comparable {
	private int groupId;
	private String groupname;
	private Set shortcuts = new TreeSet();

	public int getGroupId() {
		return this.groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupname() {
		return this.groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public Set getShortcuts() {
		return this.shortcuts;
	}

	public void addShortcut(Shortcut shortcut) {
		this.shortcuts.add(shortcut);
	}

	public int compareTo(Object obj) {
		ShortcutGroup group = (ShortcutGroup) obj;
		int result = getGroupname().compareTo(group.getGroupname());
		if (result == 0) {
			result = getGroupId() - group.getGroupId();
		}
		return result;
	}
}

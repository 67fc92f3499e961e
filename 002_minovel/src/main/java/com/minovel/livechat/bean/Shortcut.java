/*
 * A stored shortcut text with its id and group, ordered by the text.
 */
package com.minovel.livechat.bean;

public class Shortcut implements Comparable {
	private int shortcutId;
	private int groupId;
	private String shortcut;

	public String getShortcut() {
		return this.shortcut;
	}

	public void setShortcut(String shortcut) {
		this.shortcut = shortcut;
	}

	public int getGroupId() {
		return this.groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getShortcutId() {
		return this.shortcutId;
	}

	public void setShortcutId(int shortcutId) {
		this.shortcutId = shortcutId;
	}

	/**
	 * Compares shortcut text lexicographically; a non-Shortcut argument throws ClassCastException
	 * and a null text throws NullPointerException.
	 */
	public int compareTo(Object obj) {
		Shortcut shortcut = (Shortcut) obj;
		return getShortcut().compareTo(shortcut.getShortcut());
	}
}

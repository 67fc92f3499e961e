/*
 * Plain bean holding the id and name of one mail accessory; it does not extend ActionForm.
 */
package com.minovel.livechat.mail;

public class AccessoryForm {
	private int id;
	private String accessoryName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccessoryName() {
		return accessoryName;
	}

	public void setAccessoryName(String accessoryName) {
		this.accessoryName = accessoryName;
	}
}

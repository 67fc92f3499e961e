/*
 * Struts form bean holding only a plan id, which reads 0 until set.
 */
package com.minovel.livechat.cp.form;

import org.apache.struts.action.ActionForm;

public class PlanForm extends ActionForm {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}

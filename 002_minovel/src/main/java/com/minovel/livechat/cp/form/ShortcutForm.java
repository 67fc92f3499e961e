/*
 * Struts form bean for one shortcut entry with its own id and group id; validate() rejects only a
 * blank shortcut text and leaves both ids unchecked.
 */
package com.minovel.livechat.cp.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class ShortcutForm extends ActionForm 
{
	private int shortcutId;
	private int groupId;
	private String shortcut;
	
	public String getShortcut() {
		return shortcut;
	}
	public void setShortcut(String shortcut) {
		this.shortcut = shortcut;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public int getShortcutId() {
		return shortcutId;
	}
	public void setShortcutId(int shortcutId) {
		this.shortcutId = shortcutId;
	}
    
    /**
     * GenericValidator.isBlankOrNull counts null, empty and whitespace-only text as blank, so "
     * " adds a null.input error keyed "shortcut", while any visible text passes; a non-empty
     * ActionErrors makes Struts skip the action.
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) 
    {
        ActionErrors errors = new ActionErrors();

        if (GenericValidator.isBlankOrNull(shortcut))
            errors.add("shortcut", new ActionMessage("null.input", "Shortcut")); 
        
        return errors;
    }
}

/*
 * Struts form bean holding an auto-switch flag and start and end times split into hour and minute
 * ints; it has no validate override, so no range or order check is made on the times.
 */
package com.minovel.livechat.cp.form;

import org.apache.struts.action.ActionForm;

public class SwitchForm extends ActionForm 
{
	/**
	 * Kept as a String, so its value is passed on exactly as submitted rather than parsed into a
	 * boolean.
	 */
	private String autoSwitch;
	/**
	 * Every time part is an int, so one that is never set stays 0; with none set, start and end
	 * both read as 00:00.
	 */
	private int switchStartHour;
	private int switchStartMinute;
	private int switchEndHour;
	private int switchEndMinute;

	public String getAutoSwitch() {
		return autoSwitch;
	}
	public void setAutoSwitch(String autoSwitch) {
		this.autoSwitch = autoSwitch;
	}
	public int getSwitchEndHour() {
		return switchEndHour;
	}
	public void setSwitchEndHour(int switchEndHour) {
		this.switchEndHour = switchEndHour;
	}
	public int getSwitchEndMinute() {
		return switchEndMinute;
	}
	public void setSwitchEndMinute(int switchEndMinute) {
		this.switchEndMinute = switchEndMinute;
	}
	public int getSwitchStartHour() {
		return switchStartHour;
	}
	public void setSwitchStartHour(int switchStartHour) {
		this.switchStartHour = switchStartHour;
	}
	public int getSwitchStartMinute() {
		return switchStartMinute;
	}
	public void setSwitchStartMinute(int switchStartMinute) {
		this.switchStartMinute = switchStartMinute;
	}
}

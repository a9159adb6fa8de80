/*
 * Wraps one SMS text string with a plain getter and setter.
 */
package com.cyrero.movebond.data.entity.tmp;

public class Sms_List {

	String sms;

	public void setSms(String sms) {
		this.sms = sms;
	}

	public String getSms() {
		return sms;
	}
}

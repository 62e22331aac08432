/*
 * Serializable holder for an enabled flag, a label and an optional detail. Neither constructor
 * sets detail, so it stays null unless assigned directly.
 */
package com.ixvozo.wifiassist.util;

import java.io.Serializable;

public class PhoneState implements Serializable {
	public boolean enabled;
	public String label;
	public String detail;
	
	public PhoneState() {
		this.enabled = false;
		this.label = null;
		this.detail = null;
	}
	
	public PhoneState(boolean enabled, String label) {
		this.enabled = enabled;
		this.label = label;
		this.detail = null;
	}
	
	@Override
	public String toString() {
		// For example, enabled with label "LTE" prints "PhoneState(enabled, LTE)". detail is not
		// included.
		return String.format("PhoneState(%s, %s)",
				enabled ? "enabled" : "disabled",
				label);
	}
}

/*
 * Keeps a phone number in one lazily created instance that lives as long as the process, so every
 * caller of getArgumentInfo reads the same value.
 */
package com.fenrarix.newybb.db;

public class ArgumentInfo {
	private static ArgumentInfo info;

	private String phonenumber;

	public static ArgumentInfo getArgumentInfo() {
		if (info == null) {
			info = new ArgumentInfo();
		}
		return info;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}
}

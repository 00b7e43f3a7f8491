/*
 * Keeps the merchant's name, finish type, id and user type in one lazily created instance shared
 * across the process. The id can be set but has no getter, and every field stays null until set.
 */
package com.fenrarix.newybb.db;

public class Mearchan {
	private static Mearchan info;

	private String business_name;
	private String finishtype;
	private String id;
	private String user_type;

	public static Mearchan getMearchan() {
		if (info == null) {
			info = new Mearchan();
		}
		return info;
	}

	public String getBusiness_name() {
		return business_name;
	}

	public String getFinishtype() {
		return finishtype;
	}

	public void setBusiness_name(String business_name) {
		this.business_name = business_name;
	}

	public void setFinishtype(String finishtype) {
		this.finishtype = finishtype;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_type() {
		return user_type;
	}
}

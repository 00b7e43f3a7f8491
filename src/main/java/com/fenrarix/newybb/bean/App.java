/*
 * Holds one home-grid app as a plain bean. AppDao stores its id, name, order and selection as
 * text, and never stores the icon resource id.
 */
package com.fenrarix.newybb.bean;

/**
 * 首页宫格中的一个应用
 */
public class App {
	private int id;
	private String appName;
	private int orderId;
	/**
	 * Boxed, so getSelected returns null before any setSelected call. AppDao's String.valueOf then
	 * writes the text "null".
	 */
	private Integer selected;
	private int appIcomResId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public Integer getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getAppIcomResId() {
		return appIcomResId;
	}

	public void setAppIcomResId(int appIcomResId) {
		this.appIcomResId = appIcomResId;
	}
}

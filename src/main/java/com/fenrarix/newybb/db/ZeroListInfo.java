/*
 * A page of trade records with its summary: a success flag, message, total count and total amount
 * as strings, and the list of ZeroInfo entries.
 */
package com.fenrarix.newybb.db;

import java.util.List;

public class ZeroListInfo {
	private boolean flag;
	private int length;
	private String msg;
	private String respCode;
	private String total;
	private String totalAmount;
	private List<ZeroInfo> mTradeList;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public List<ZeroInfo> getmTradeList() {
		return mTradeList;
	}

	/**
	 * The list reference is stored as given, not copied, so changes the caller makes to it later
	 * are seen through getmTradeList.
	 */
	public void setmTradeList(List<ZeroInfo> mTradeList) {
		this.mTradeList = mTradeList;
	}
}

/*
 * One trade record of the kind ZeroListInfo lists: amount, asn, record time, trade id and status
 * are stored as strings, and csMethod is the only int.
 */
package com.fenrarix.newybb.db;

public class ZeroInfo {
	private String amount;
	private String asn;
	/**
	 * Reads 0 when never set, while the String fields read null.
	 */
	private int csMethod;
	private String isResearch;
	private String recordTime;
	private String tradeId;
	private String tradeStatus;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAsn() {
		return asn;
	}

	public void setAsn(String asn) {
		this.asn = asn;
	}

	public int getCsMethod() {
		return csMethod;
	}

	public void setCsMethod(int csMethod) {
		this.csMethod = csMethod;
	}

	public String getIsResearch() {
		return isResearch;
	}

	public void setIsResearch(String isResearch) {
		this.isResearch = isResearch;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	/**
	 * tradeStatus has a setter but no getter here, so it cannot be read back through this class.
	 */
	public void setTradeStatus(String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}
}

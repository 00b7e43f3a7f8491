/*
 * Carries a card transaction's fields: amount, asn, data55, PSAM number, trade id and oldTradeId,
 * the t8a and t91 strings, plus flag, message and response code. data55, psamNo and respCode can
 * only be set, while the rest have getters as well. All values except the flag are stored as
 * strings, exactly as given.
 */
package com.fenrarix.newybb.db;

public class DealInfo {
	private String amount;
	private String asn;
	private String data55;
	/**
	 * Defaults to false until setFlag is called; nothing here derives it from respCode.
	 */
	private boolean flag;
	private String msg;
	private String oldTradeId;
	private String psamNo;
	private String respCode;
	private String t8aStr;
	private String t91Str;
	private String tradeId;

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

	public void setData55(String data55) {
		this.data55 = data55;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOldTradeId() {
		return oldTradeId;
	}

	public void setOldTradeId(String oldTradeId) {
		this.oldTradeId = oldTradeId;
	}

	public void setPsamNo(String psamNo) {
		this.psamNo = psamNo;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getT8aStr() {
		return t8aStr;
	}

	public void setT8aStr(String t8aStr) {
		this.t8aStr = t8aStr;
	}

	public String getT91Str() {
		return t91Str;
	}

	public void setT91Str(String t91Str) {
		this.t91Str = t91Str;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}
}

/*
 * Reply to a write-back request: the message, response code and trade id can all be set, but only
 * the response code is readable.
 */
package com.fenrarix.newybb.db;

public class WriteBackInfo {
	private String msg;
	private String respCode;
	private String tradeId;

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}
}

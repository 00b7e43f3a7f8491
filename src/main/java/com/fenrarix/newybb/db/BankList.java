/*
 * Holds a bank-list response: a flag, a message, a response code and a list of SpinnerType
 * entries. Only the flag has a getter.
 */
package com.fenrarix.newybb.db;

import java.util.List;

public class BankList {
	private boolean flag;
	private String msg;
	private String respCode;
	private List<SpinnerType> mList;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setmList(List<SpinnerType> mList) {
		this.mList = mList;
	}
}

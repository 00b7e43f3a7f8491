/*
 * Holds the outcome of an upload request: the success flag and message can be read back, while the
 * id, response code and type can only be set.
 */
package com.fenrarix.newybb.db;

public class UploadResult {
	private boolean flag;
	private String id;
	private String msg;
	private String respCode;
	private String type;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setType(String type) {
		this.type = type;
	}
}

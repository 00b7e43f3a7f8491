/*
 * Carries a photo response's flag, message, photo string and response code. The class has setters
 * only and no getters.
 */
package com.fenrarix.newybb.db;

public class BitmapResult {
	private boolean flag;
	private String msg;
	private String photoStr;
	private String respCode;

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setPhotoStr(String photoStr) {
		this.photoStr = photoStr;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
}

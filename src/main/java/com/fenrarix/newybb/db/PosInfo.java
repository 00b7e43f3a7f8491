/*
 * Keeps one shared instance holding the terminal serial as text. Any increment is left to callers,
 * since setPosSn stores whatever string it receives.
 */
package com.fenrarix.newybb.db;

public class PosInfo {
	private static PosInfo info;

	/** 终端流水号，收款时从"0"起，每笔成功的交易后加一 */
	private String posSn = "0";

	public static PosInfo getPosInfo() {
		if (info == null) {
			info = new PosInfo();
		}
		return info;
	}

	public String getPosSn() {
		return posSn;
	}

	public void setPosSn(String posSn) {
		this.posSn = posSn;
	}
}

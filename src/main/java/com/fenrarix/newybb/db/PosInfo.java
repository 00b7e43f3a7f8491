package com.fenrarix.newybb.db;

public class PosInfo {
	private static PosInfo info;

	private String posSn;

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

/*
 * Shared singleton holding a version check result: the APK name, an update string, the version
 * code, and the flag and mustUp booleans. getInfo creates it lazily on first use. Unlike UserInfo
 * it has no method to reset it, so its values persist until overwritten.
 */
package com.fenrarix.newybb.db;

public class VersionInfo {
	private static VersionInfo info;

	private String apkname;
	private String checkFaceComp;
	private boolean flag;
	private boolean mustUp;
	private String update;
	private String verCode;

	public static VersionInfo getInfo() {
		if (info == null) {
			info = new VersionInfo();
		}
		return info;
	}

	public String getApkname() {
		return apkname;
	}

	public void setApkname(String apkname) {
		this.apkname = apkname;
	}

	public void setCheckFaceComp(String checkFaceComp) {
		this.checkFaceComp = checkFaceComp;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isMustUp() {
		return mustUp;
	}

	public void setMustUp(boolean mustUp) {
		this.mustUp = mustUp;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}
}

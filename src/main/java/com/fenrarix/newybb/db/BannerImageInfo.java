/*
 * Holds the banner image list in one lazily created shared instance. The list stays null until
 * setList is called, and each entry is a string map.
 */
package com.fenrarix.newybb.db;

import java.util.List;
import java.util.Map;

public class BannerImageInfo {
	private static BannerImageInfo info;

	private List<Map<String,String>> list;

	public static BannerImageInfo getInfo() {
		if (info == null) {
			info = new BannerImageInfo();
		}
		return info;
	}

	public List<Map<String,String>> getList() {
		return list;
	}

	public void setList(List<Map<String,String>> list) {
		this.list = list;
	}
}

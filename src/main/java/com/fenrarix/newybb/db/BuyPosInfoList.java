/*
 * Keeps the shop's state in static fields shared by the whole process: the product list, the
 * delivery address and the current order. clearBuyposInfos empties the one list object in place.
 * clearBuyadd instead replaces the address with a fresh empty object, so a caller still holding
 * the old address no longer sees the current one.
 */
package com.fenrarix.newybb.db;

import java.util.ArrayList;
import java.util.List;

/**
 * 机具商城：商品列表、收货地址与当前订单
 */
public class BuyPosInfoList {
	private static List<BuyPosInfo> buyposInfos = new ArrayList<BuyPosInfo>();
	private static BuyPosAdd buyPosAdd = new BuyPosAdd();
	/**
	 * Null until setBuyPosOrder is first called.
	 */
	private static BuyPosOrder buyPosOrder;

	public static List<BuyPosInfo> getBuyposInfos() {
		return buyposInfos;
	}

	public static void clearBuyposInfos() {
		buyposInfos.clear();
	}

	public static BuyPosAdd getBuyPosAdd() {
		return buyPosAdd;
	}

	public static void clearBuyadd() {
		buyPosAdd = new BuyPosAdd();
	}

	public static BuyPosOrder getBuyPosOrder() {
		return buyPosOrder;
	}

	public static void setBuyPosOrder(BuyPosOrder order) {
		buyPosOrder = order;
	}

	/** 收货地址 */
	public static class BuyPosAdd {
		private String addrHint;
		private String address;
		private String name;
		private String phone;

		public String getAddrHint() {
			return addrHint;
		}

		public void setAddrHint(String addrHint) {
			this.addrHint = addrHint;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}
	}
}

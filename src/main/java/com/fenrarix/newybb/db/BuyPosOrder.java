package com.fenrarix.newybb.db;

/**
 * Holds one shop order as plain strings plus an int status, and serves as the current order kept
 * by BuyPosInfoList. Money, count and time stay strings, so any arithmetic or formatting is left
 * to callers.
 */
public class BuyPosOrder {
	private String address;
	private String id;
	private String money;
	private String name;
	private String num;
	private String phone;
	/**
	 * Defaults to 0 until setStatus is called; this class gives no meaning to particular values.
	 */
	private int status;
	private String time;
	private String type;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

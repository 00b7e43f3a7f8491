/*
 * Keeps the repayment flow's fields in one lazily created shared instance, so each page reads what
 * an earlier page set. There is no reset method, so values from an earlier repayment remain until
 * overwritten. Amount, fee and total are strings, and nothing here computes combined from money
 * and poundage.
 */
package com.fenrarix.newybb.db;

import java.util.Map;

/**
 * 信用卡还款的流水：填写页记下卡号、姓名、金额，查询额度后补上手续费、银行与额度应答，确认页算出合计
 */
public class TradeInfo {
	private static TradeInfo info;

	private String card;
	private String name;
	private String money;
	private String poundage;
	private String bankName;
	private String combined;
	/**
	 * Holds extra response fields as a map, set by reference and null until setAddMap is called.
	 */
	private Map<String, String> addMap;

	public static TradeInfo getTradeInfo() {
		if (info == null) {
			info = new TradeInfo();
		}
		return info;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPoundage() {
		return poundage;
	}

	public void setPoundage(String poundage) {
		this.poundage = poundage;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCombined() {
		return combined;
	}

	public void setCombined(String combined) {
		this.combined = combined;
	}

	public Map<String, String> getAddMap() {
		return addMap;
	}

	public void setAddMap(Map<String, String> addMap) {
		this.addMap = addMap;
	}
}

/*
 * Gathers one card trade's data in a lazily created shared instance: amount, card and trade type
 * codes, encrypted tracks, ic55DataStr, iccardnum, KSN and trade id. cleanTradeMsg discards the
 * instance, so the next getTradeMsg starts with null strings and zero ints. Any caller still
 * holding the old object no longer shares state with the rest.
 */
package com.fenrarix.newybb.db;

import java.util.ArrayList;

public class TradeMsg {
	private static TradeMsg info;

	private String amount;
	/**
	 * card_type and trade_type are ints that default to 0; this class gives their values no
	 * meaning.
	 */
	private int card_type;
	private String encTracks;
	private String feeType;
	private String ic55DataStr;
	private String iccardnum;
	private String ksn;
	private String tradeId;
	private int trade_type;
	/**
	 * Null until setmArrayList is called; the list is held by reference, not copied.
	 */
	private ArrayList<String> mArrayList;

	public static TradeMsg getTradeMsg() {
		if (info == null) {
			info = new TradeMsg();
		}
		return info;
	}

	public static void cleanTradeMsg() {
		info = null;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public int getCard_type() {
		return card_type;
	}

	public void setCard_type(int card_type) {
		this.card_type = card_type;
	}

	public String getEncTracks() {
		return encTracks;
	}

	public void setEncTracks(String encTracks) {
		this.encTracks = encTracks;
	}

	public String getFeeType() {
		return feeType;
	}

	public String getIc55DataStr() {
		return ic55DataStr;
	}

	public void setIc55DataStr(String ic55DataStr) {
		this.ic55DataStr = ic55DataStr;
	}

	public String getIccardnum() {
		return iccardnum;
	}

	public void setIccardnum(String iccardnum) {
		this.iccardnum = iccardnum;
	}

	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public int getTrade_type() {
		return trade_type;
	}

	public void setTrade_type(int trade_type) {
		this.trade_type = trade_type;
	}

	public ArrayList<String> getmArrayList() {
		return mArrayList;
	}

	public void setmArrayList(ArrayList<String> mArrayList) {
		this.mArrayList = mArrayList;
	}
}

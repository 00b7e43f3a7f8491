/*
 * Serves both as a lazily created shared instance and as a plain row object. getInfo returns the
 * one shared instance, while mylist holds further MyMearcher objects, each with its own fields.
 * All values are strings, including counts and amounts, so parsing and totals happen outside this
 * class. max can be set but has no getter.
 */
package com.fenrarix.newybb.db;

import java.util.ArrayList;

public class MyMearcher {
	/**
	 * Only getInfo creates this; calling new MyMearcher() directly still gives separate row
	 * objects.
	 */
	private static MyMearcher info;

	private String exmsg;
	/**
	 * The hig, mid and low pairs are six independent strings; the class relates them in no way.
	 */
	private String higNum1;
	private String higNum2;
	private String lowNum1;
	private String lowNum2;
	private String max;
	private String mearcher_type;
	private String midNum1;
	private String midNum2;
	private String mobile;
	private String msg;
	/**
	 * Null until setMylist is called. Its entries are independent of the shared instance unless a
	 * caller puts that instance in the list.
	 */
	private ArrayList<MyMearcher> mylist;
	private String name;
	private String num;
	private String numtrade;
	private String prname;
	private String prtelNo;
	private String registerTime;
	/**
	 * respCode, msg and exmsg sit beside the data fields, so one object can carry both a response
	 * status and its data.
	 */
	private String respCode;
	private String statDate;
	private String status;
	/**
	 * Amounts stay text, so numeric comparison or summing needs parsing first.
	 */
	private String txAmount;
	private String userlevel;

	/**
	 * There is no reset method, so the shared instance keeps its values until each field is
	 * overwritten.
	 */
	public static MyMearcher getInfo() {
		if (info == null) {
			info = new MyMearcher();
		}
		return info;
	}

	public String getExmsg() {
		return exmsg;
	}

	public void setExmsg(String exmsg) {
		this.exmsg = exmsg;
	}

	public String getHigNum1() {
		return higNum1;
	}

	public void setHigNum1(String higNum1) {
		this.higNum1 = higNum1;
	}

	public String getHigNum2() {
		return higNum2;
	}

	public void setHigNum2(String higNum2) {
		this.higNum2 = higNum2;
	}

	public String getLowNum1() {
		return lowNum1;
	}

	public void setLowNum1(String lowNum1) {
		this.lowNum1 = lowNum1;
	}

	public String getLowNum2() {
		return lowNum2;
	}

	public void setLowNum2(String lowNum2) {
		this.lowNum2 = lowNum2;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getMearcher_type() {
		return mearcher_type;
	}

	public void setMearcher_type(String mearcher_type) {
		this.mearcher_type = mearcher_type;
	}

	public String getMidNum1() {
		return midNum1;
	}

	public void setMidNum1(String midNum1) {
		this.midNum1 = midNum1;
	}

	public String getMidNum2() {
		return midNum2;
	}

	public void setMidNum2(String midNum2) {
		this.midNum2 = midNum2;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public ArrayList<MyMearcher> getMylist() {
		return mylist;
	}

	public void setMylist(ArrayList<MyMearcher> mylist) {
		this.mylist = mylist;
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

	public String getNumtrade() {
		return numtrade;
	}

	public void setNumtrade(String numtrade) {
		this.numtrade = numtrade;
	}

	public String getPrname() {
		return prname;
	}

	public void setPrname(String prname) {
		this.prname = prname;
	}

	public String getPrtelNo() {
		return prtelNo;
	}

	public void setPrtelNo(String prtelNo) {
		this.prtelNo = prtelNo;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getStatDate() {
		return statDate;
	}

	public void setStatDate(String statDate) {
		this.statDate = statDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTxAmount() {
		return txAmount;
	}

	public void setTxAmount(String txAmount) {
		this.txAmount = txAmount;
	}

	public String getUserlevel() {
		return userlevel;
	}

	public void setUserlevel(String userlevel) {
		this.userlevel = userlevel;
	}
}

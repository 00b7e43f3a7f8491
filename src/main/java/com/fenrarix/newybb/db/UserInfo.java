/*
 * Process-wide holder for the signed-in merchant's profile: agent contact details, bank account,
 * fee and limit strings, last settlement fields, operator identity, authentication flags and the
 * telNo and macKey pair. getInfo lazily creates one shared instance that every caller reads and
 * writes, and ClearInfo discards it so the next getInfo starts from defaults.
 * BuyCardOneFragment.get and CashierListFrament.getRecords read getTelNo and getMacKey from it to
 * sign requests, so both must be set before any of those requests is sent. Many fields have only a
 * setter, so what is written to them cannot be read back through this class.
 */
package com.fenrarix.newybb.db;

import java.util.List;

public class UserInfo {
	/**
	 * The one shared instance; null before the first getInfo and again after ClearInfo.
	 */
	private static UserInfo info;

	private String agentAddress;
	private String agentName;
	private String agentQQ;
	private String agentTelNo;
	private String agentWebsite;
	private String alifee;
	/**
	 * On a fresh instance the booleans start false and the int fields start at 0. An instance made
	 * after ClearInfo therefore reports no authentication and a rate of 0 until they are set.
	 */
	private boolean authMobile;
	private boolean authSettlement;
	private String backcode;
	private String bankAcc;
	private String bankAccName;
	private String bankName;
	private int currentRate;
	private String dayAmount;
	/**
	 * Both lists are stored as the references handed to their setters and stay null until set.
	 */
	private List<String> feeKeyList;
	private List<String> feeValueList;
	/**
	 * flag_sanji_sell and flag_weixin are kept as strings, not booleans, so any test of them is a
	 * text comparison.
	 */
	private String flag_sanji_sell;
	private String flag_weixin;
	private String idno;
	private String lastSettle_amount;
	private String lastSettle_id;
	private String lastSettle_recordTime;
	private String lastSettle_remark;
	private String lastSettle_status;
	/**
	 * In BuyCardOneFragment.get this is appended after telNo and all parameter values before MD5;
	 * in CashierListFrament.getRecords it comes straight after telNo. If it is null, Java
	 * concatenation puts the text "null" into the signed string.
	 */
	private String macKey;
	private String maxAmount;
	private String merchantId;
	private String merchantName;
	private String monthAmount;
	private boolean needUpdate;
	private String oper;
	private String operId;
	private String operMobile;
	private String p2pAppKey;
	private String posFee;
	private String posTopFee;
	private String qpayFee;
	private int realTime;
	private boolean support4rate;
	private String t0Amount;
	private String t0CardId;
	private String t0CheckAmount;
	private String t0MangenticAmount;
	private String t0Name;
	private String t100;
	private String t200;
	private String t300;
	private String t50;
	private String t500;
	/**
	 * Sent as the telNo parameter and used as the start of every signed string; new
	 * StringBuilder(telNo) in BuyCardOneFragment.get throws NullPointerException while it is still
	 * null.
	 */
	private String telNo;
	private String wxFee;

	/**
	 * Creates the instance on first call and returns that same object on every later call until
	 * ClearInfo, so a value set through one getInfo() result is visible through all others.
	 */
	public static UserInfo getInfo() {
		if (info == null) {
			info = new UserInfo();
		}
		return info;
	}

	/**
	 * Only drops the static reference. Code still holding the old object keeps its values, while
	 * the next getInfo builds an empty one whose getTelNo and getMacKey return null.
	 */
	public static void ClearInfo() {
		info = null;
	}

	public String getAgentAddress() {
		return agentAddress;
	}

	public void setAgentAddress(String agentAddress) {
		this.agentAddress = agentAddress;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getAgentQQ() {
		return agentQQ;
	}

	public void setAgentQQ(String agentQQ) {
		this.agentQQ = agentQQ;
	}

	public String getAgentTelNo() {
		return agentTelNo;
	}

	public void setAgentTelNo(String agentTelNo) {
		this.agentTelNo = agentTelNo;
	}

	public String getAgentWebsite() {
		return agentWebsite;
	}

	public void setAgentWebsite(String agentWebsite) {
		this.agentWebsite = agentWebsite;
	}

	public void setAlifee(String alifee) {
		this.alifee = alifee;
	}

	public boolean isAuthMobile() {
		return authMobile;
	}

	public void setAuthMobile(boolean authMobile) {
		this.authMobile = authMobile;
	}

	public boolean isAuthSettlement() {
		return authSettlement;
	}

	public void setAuthSettlement(boolean authSettlement) {
		this.authSettlement = authSettlement;
	}

	public void setBackcode(String backcode) {
		this.backcode = backcode;
	}

	public void setBankAcc(String bankAcc) {
		this.bankAcc = bankAcc;
	}

	public String getBankAccName() {
		return bankAccName;
	}

	public void setBankAccName(String bankAccName) {
		this.bankAccName = bankAccName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setCurrentRate(int currentRate) {
		this.currentRate = currentRate;
	}

	public void setDayAmount(String dayAmount) {
		this.dayAmount = dayAmount;
	}

	public void setFeeKeyList(List<String> feeKeyList) {
		this.feeKeyList = feeKeyList;
	}

	public void setFeeValueList(List<String> feeValueList) {
		this.feeValueList = feeValueList;
	}

	public String getFlag_sanji_sell() {
		return flag_sanji_sell;
	}

	public void setFlag_sanji_sell(String flag_sanji_sell) {
		this.flag_sanji_sell = flag_sanji_sell;
	}

	public String getFlag_weixin() {
		return flag_weixin;
	}

	public void setFlag_weixin(String flag_weixin) {
		this.flag_weixin = flag_weixin;
	}

	public String getIdno() {
		return idno;
	}

	public void setIdno(String idno) {
		this.idno = idno;
	}

	public void setLastSettle_amount(String lastSettle_amount) {
		this.lastSettle_amount = lastSettle_amount;
	}

	public void setLastSettle_id(String lastSettle_id) {
		this.lastSettle_id = lastSettle_id;
	}

	public void setLastSettle_recordTime(String lastSettle_recordTime) {
		this.lastSettle_recordTime = lastSettle_recordTime;
	}

	public void setLastSettle_remark(String lastSettle_remark) {
		this.lastSettle_remark = lastSettle_remark;
	}

	public void setLastSettle_status(String lastSettle_status) {
		this.lastSettle_status = lastSettle_status;
	}

	public String getMacKey() {
		return macKey;
	}

	public void setMacKey(String macKey) {
		this.macKey = macKey;
	}

	public void setMaxAmount(String maxAmount) {
		this.maxAmount = maxAmount;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMonthAmount(String monthAmount) {
		this.monthAmount = monthAmount;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	public String getOperId() {
		return operId;
	}

	public void setOperId(String operId) {
		this.operId = operId;
	}

	public String getOperMobile() {
		return operMobile;
	}

	public void setOperMobile(String operMobile) {
		this.operMobile = operMobile;
	}

	public void setP2pAppKey(String p2pAppKey) {
		this.p2pAppKey = p2pAppKey;
	}

	public void setPosFee(String posFee) {
		this.posFee = posFee;
	}

	public void setPosTopFee(String posTopFee) {
		this.posTopFee = posTopFee;
	}

	public void setQpayFee(String qpayFee) {
		this.qpayFee = qpayFee;
	}

	public int getRealTime() {
		return realTime;
	}

	public void setRealTime(int realTime) {
		this.realTime = realTime;
	}

	public boolean isSupport4rate() {
		return support4rate;
	}

	public void setSupport4rate(boolean support4rate) {
		this.support4rate = support4rate;
	}

	public void setT0Amount(String t0Amount) {
		this.t0Amount = t0Amount;
	}

	public void setT0CardId(String t0CardId) {
		this.t0CardId = t0CardId;
	}

	public void setT0CheckAmount(String t0CheckAmount) {
		this.t0CheckAmount = t0CheckAmount;
	}

	public void setT0MangenticAmount(String t0MangenticAmount) {
		this.t0MangenticAmount = t0MangenticAmount;
	}

	public String getT0Name() {
		return t0Name;
	}

	public void setT0Name(String t0Name) {
		this.t0Name = t0Name;
	}

	public String getT100() {
		return t100;
	}

	public void setT100(String t100) {
		this.t100 = t100;
	}

	public String getT200() {
		return t200;
	}

	public void setT200(String t200) {
		this.t200 = t200;
	}

	public String getT300() {
		return t300;
	}

	public void setT300(String t300) {
		this.t300 = t300;
	}

	public String getT50() {
		return t50;
	}

	public void setT50(String t50) {
		this.t50 = t50;
	}

	public String getT500() {
		return t500;
	}

	public void setT500(String t500) {
		this.t500 = t500;
	}

	public String getTelNo() {
		return telNo;
	}

	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}

	public void setWxFee(String wxFee) {
		this.wxFee = wxFee;
	}
}

/*
 * Gathers a quick payment's inputs step by step in one lazily created shared instance: amount,
 * card number, holder name and ID, CVV, expiry, phone and several flags. cleanQuickInfo drops the
 * reference, so the next getInfo starts a fresh object with every field null. A caller still
 * holding the old object keeps writing to one that no later getInfo returns.
 */
package com.fenrarix.newybb.db;

public class QuickInfo {
	private static QuickInfo info;

	/**
	 * Amounts are kept as strings; the class does no parsing or validation.
	 */
	private String amount;
	private String cardHolderId;
	private String cardHolderName;
	private String cardUserName;
	private String chargeAmount;
	private String chargephone;
	private String cvv;
	private String expiredDate;
	private String idType;
	private String pan;
	/**
	 * phone_flag and quickpayflag are free-form strings; this class gives no value of them a
	 * meaning.
	 */
	private String phone_flag;
	private String qpay_fromlist;
	private String quickpayflag;
	private String type;
	/**
	 * visiArray, cardUserName and qpay_fromlist have setters only. setVisiArray keeps the caller's
	 * array, so later changes to that array show here.
	 */
	private boolean[] visiArray;

	public static QuickInfo getInfo() {
		if (info == null) {
			info = new QuickInfo();
		}
		return info;
	}

	public static void cleanQuickInfo() {
		info = null;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCardHolderId() {
		return cardHolderId;
	}

	public void setCardHolderId(String cardHolderId) {
		this.cardHolderId = cardHolderId;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public void setCardUserName(String cardUserName) {
		this.cardUserName = cardUserName;
	}

	public String getChargeAmount() {
		return chargeAmount;
	}

	public void setChargeAmount(String chargeAmount) {
		this.chargeAmount = chargeAmount;
	}

	public String getChargephone() {
		return chargephone;
	}

	public void setChargephone(String chargephone) {
		this.chargephone = chargephone;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getPhone_flag() {
		return phone_flag;
	}

	public void setPhone_flag(String phone_flag) {
		this.phone_flag = phone_flag;
	}

	public void setQpay_fromlist(String qpay_fromlist) {
		this.qpay_fromlist = qpay_fromlist;
	}

	public String getQuickpayflag() {
		return quickpayflag;
	}

	public void setQuickpayflag(String quickpayflag) {
		this.quickpayflag = quickpayflag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVisiArray(boolean[] visiArray) {
		this.visiArray = visiArray;
	}
}

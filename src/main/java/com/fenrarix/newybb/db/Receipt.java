/*
 * Holds one transaction record: amount and fee, asn, auth code, batch and terminal numbers,
 * merchant, issuer, record time, status and an image string, plus flag, msg and respCode. Every
 * value except flag is a string, so parsing amounts or times is left to callers. batchNo, eftNo,
 * eftSn, fee and respCode have setters only, so they can be filled in but not read back through
 * this class.
 */
package com.fenrarix.newybb.db;

public class Receipt {
	private String amount;
	private String asn;
	private String authCode;
	private String batchNo;
	private String eftNo;
	private String eftSn;
	private String fee;
	/**
	 * Defaults to false until setFlag is called; nothing here sets it from respCode.
	 */
	private boolean flag;
	private String id;
	/**
	 * Holds a string, not a decoded bitmap; this class does no decoding.
	 */
	private String image;
	private String issuer;
	private String merchantId;
	private String merchantName;
	private String msg;
	private String posNo;
	private String recordTime;
	/**
	 * Kept as text rather than a boolean, so callers must compare strings.
	 */
	private String research;
	private String respCode;
	private String thirdSerialNo;
	private String tradeStatus;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAsn() {
		return asn;
	}

	public void setAsn(String asn) {
		this.asn = asn;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setEftNo(String eftNo) {
		this.eftNo = eftNo;
	}

	public void setEftSn(String eftSn) {
		this.eftSn = eftSn;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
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

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getPosNo() {
		return posNo;
	}

	public void setPosNo(String posNo) {
		this.posNo = posNo;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public String getResearch() {
		return research;
	}

	public void setResearch(String research) {
		this.research = research;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getThirdSerialNo() {
		return thirdSerialNo;
	}

	public void setThirdSerialNo(String thirdSerialNo) {
		this.thirdSerialNo = thirdSerialNo;
	}

	public String getTradeStatus() {
		return tradeStatus;
	}

	public void setTradeStatus(String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}
}

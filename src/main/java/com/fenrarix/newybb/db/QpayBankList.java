/*
 * Describes one quick-pay card: bank, card number, type, CVV2, expiry, holder name and ID number.
 * The same type also serves as a response that lists such cards in cardlist, with qpaybanklistCode
 * and qpaybanklistmsg. All values are strings, and idnoType and telNo can be set but not read
 * back.
 */
package com.fenrarix.newybb.db;

import java.util.ArrayList;

public class QpayBankList {
	private String bank;
	private String bankNumber;
	private String cardType;
	/**
	 * Each entry is itself a QpayBankList; the list is null until setCardlist is called.
	 */
	private ArrayList<QpayBankList> cardlist;
	/**
	 * cvv2 and expireDate are stored exactly as given, with no format check.
	 */
	private String cvv2;
	private String expireDate;
	private String idno;
	private String idnoType;
	private String name;
	/**
	 * Stays null on objects that only describe a card, unless a caller sets it.
	 */
	private String qpaybanklistCode;
	private String qpaybanklistmsg;
	private String telNo;

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBankNumber() {
		return bankNumber;
	}

	public void setBankNumber(String bankNumber) {
		this.bankNumber = bankNumber;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public ArrayList<QpayBankList> getCardlist() {
		return cardlist;
	}

	public void setCardlist(ArrayList<QpayBankList> cardlist) {
		this.cardlist = cardlist;
	}

	public String getCvv2() {
		return cvv2;
	}

	public void setCvv2(String cvv2) {
		this.cvv2 = cvv2;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getIdno() {
		return idno;
	}

	public void setIdno(String idno) {
		this.idno = idno;
	}

	public void setIdnoType(String idnoType) {
		this.idnoType = idnoType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQpaybanklistCode() {
		return qpaybanklistCode;
	}

	public void setQpaybanklistCode(String qpaybanklistCode) {
		this.qpaybanklistCode = qpaybanklistCode;
	}

	public String getQpaybanklistmsg() {
		return qpaybanklistmsg;
	}

	public void setQpaybanklistmsg(String qpaybanklistmsg) {
		this.qpaybanklistmsg = qpaybanklistmsg;
	}

	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}
}

/*
 * Feed holding Tencent Pay bank groups in the order they were added, with lookups that pick the
 * debit or the credit group by its type value.
 */
package com.calrevex.xml.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 腾讯支付银行类型列表
 * 
 */
public class TencentPayBankTypeFeed extends Feed {
	private final String debitTypeName = "DEBIT";//借记卡
	private final String creditTypeName = "CREDIT";//信用卡
	private List<TencentPayBankType> bankTypes;

	public List<TencentPayBankType> getBankTypes() {
		return bankTypes;
	}

	public void setBankTypes(List<TencentPayBankType> bankTypes) {
		this.bankTypes = bankTypes;
	}

	/**
	 * Starts with an empty list so adding and lookups work before any setter runs; setBankTypes
	 * may replace it, including with null.
	 */
	public TencentPayBankTypeFeed() {
		bankTypes = new ArrayList<TencentPayBankType>();
	}

	public void addTencentPayBankType(TencentPayBankType bankType) {
		bankTypes.add(bankType);
	}

	/**
	 * Returns the first group whose typeval matches DEBIT ignoring case, so "debit" also matches;
	 * returns null when none matches, and a group with a null typeval never matches.
	 */
	public TencentPayBankType getDebitBanks() {
		for (TencentPayBankType bankType : bankTypes) {
			if (debitTypeName.equalsIgnoreCase(bankType.getTypeval())) {
				return bankType;
			}
		}

		return null;
	}

	/**
	 * Same scan as getDebitBanks but for CREDIT; when several groups match, only the first is
	 * returned.
	 */
	public TencentPayBankType getCreditBanks() {
		for (TencentPayBankType bankType : bankTypes) {
			if (creditTypeName.equalsIgnoreCase(bankType.getTypeval())) {
				return bankType;
			}
		}

		return null;
	}
}

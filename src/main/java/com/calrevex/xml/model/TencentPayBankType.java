/*
 * Serializable group of banks under one type value; the bank list is null until setBanks assigns
 * it.
 */
package com.calrevex.xml.model;

import java.io.Serializable;
import java.util.List;

/**
 * 腾讯支付银行类型
 * 
 */
public class TencentPayBankType implements Serializable {
	private String typeval;
	private List<Bank> banks;

	public String getTypeval() {
		return typeval;
	}

	public void setTypeval(String typeval) {
		this.typeval = typeval;
	}

	public List<Bank> getBanks() {
		return banks;
	}

	public void setBanks(List<Bank> banks) {
		this.banks = banks;
	}
}

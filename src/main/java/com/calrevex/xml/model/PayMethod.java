/*
 * Describes one payment method with a list of sub-methods; addItem appends to that list and keeps
 * its own count.
 */
package com.calrevex.xml.model;

import com.calrevex.util.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class PayMethod implements Serializable {
 
	private String payDesc;
	private String payName;
	private String payAlias;
	private boolean recomand = false;	
	private int subPayMethodCount;
	public String iconflag;
	public List<SubPayMethod> subList;
	public List<SubPayMethod> getSubList() {
		return subList;
	}
	
	/**
	 * The count tracks only calls here. setSubList swaps the list but leaves subPayMethodCount
	 * unchanged, and adding directly to the public subList is not counted.
	 */
	public int addItem(SubPayMethod subPayMethod){
		subList.add(subPayMethod);
		subPayMethodCount++;
		return subPayMethodCount;
	}
	
	/**
	 * Returns the same list as getSubList.
	 */
	public List<SubPayMethod> getSubPayMethodList() {
		return subList;
	}
	
	public int getSubPayMethodCount(){
		return subPayMethodCount;
	}
	public void setSubList(List<SubPayMethod> subList) {
		this.subList = subList;
	}
	
	public String getPayDesc() {
		return payDesc;
	}
	public void setPayDesc(String payDesc) {
		this.payDesc = payDesc;
	}
	public String getPayName() {
		return payName;
	}
	public void setPayName(String payName) {
		this.payName = payName;
	}
	public String getPayAlias() {
		return payAlias;
	}
	public void setPayAlias(String payAlias) {
		this.payAlias = payAlias;
	}
	
	public PayMethod() {
		subList = new Vector<SubPayMethod>(0);
	}
	
	public void setRecomand(boolean b){
		recomand = b;
	}
	public boolean getRecomand(){
		return recomand;
	}
	/**
	 * Case-sensitive: an alias "alipay" qualifies, "ALIPAY" does not, and a blank alias never
	 * does.
	 */
	public boolean isAliPayMethod(){
		return StringUtils.isNotBlank(payAlias) && payAlias.contains("ali");
	}
	public void setIconFlag(String iconflag) {
		this.iconflag = iconflag;
	}
}

/*
 * Discount option with title, description and id, plus isenable and cancelable flags kept as
 * "true" or "false" strings; the public isPoint and usedDiscountId start as false and null.
 */
package com.calrevex.xml.model;

public class Discount {
	private String title; // 优惠内容
	private String description ;//说明
	private String isenable;//是否有效(true/false) 
	private String id;//优惠id
	private String cancelable;//订单取消,是否退回该优惠（true/false）
	public boolean isPoint = false;
	public String usedDiscountId;//当前订单使用的卡券id
	public String getCancelable() {
		return cancelable;
	}
	public void setCancelable(String cancelable) {
		this.cancelable = cancelable;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIsenable() {
		return isenable;
	}
	public void setIsenable(String isenable) {
		this.isenable = isenable;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}

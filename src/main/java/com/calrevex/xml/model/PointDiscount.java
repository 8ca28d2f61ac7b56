/*
 * Bean for one points discount: title, description, ids, a point range and enable and cancel
 * flags. Each is held as an unparsed String with a getter and setter, and all start null.
 */
package com.calrevex.xml.model;

public class PointDiscount {
	private String title;
	/**
	 * isenable and cancelable are strings, so callers compare text rather than booleans.
	 */
	private String isenable;
	/**
	 * minpoint and maxpoint stay text; any numeric comparison needs parsing by the caller.
	 */
	private String minpoint;
	private String maxpoint;
	private String id;
	private String description;
	private String cancelable;
	private String useDiscountId;
	public String getUseDiscountId() {
		return useDiscountId;
	}
	public void setUseDiscountId(String useDiscountId) {
		this.useDiscountId = useDiscountId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIsenable() {
		return isenable;
	}
	public void setIsenable(String isenable) {
		this.isenable = isenable;
	}
	public String getMinpoint() {
		return minpoint;
	}
	public void setMinpoint(String minpoint) {
		this.minpoint = minpoint;
	}
	public String getMaxpoint() {
		return maxpoint;
	}
	public void setMaxpoint(String maxpoint) {
		this.maxpoint = maxpoint;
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
	public String getCancelable() {
		return cancelable;
	}
	public void setCancelable(String cancelable) {
		this.cancelable = cancelable;
	}
	
}

/*
 * Plain serializable record of one product; every field is a string that starts empty, including
 * both prices and the purchase limit.
 */
package com.calrevex.xml.model;

import java.io.Serializable;

public class Goods implements Serializable {
	public String goodsId = "";
	public String goodsName = "";
	public String shortName = "";
	public String logo = "";
	public String description = "";
	public String oriPrice = "";
	public String unitPrice = "";
	public String maxBuy = "";
	public String summary = "";
	public String relatedid = "";
	public String formInput = "";
}

/*
 * Feed holding the result, code and error strings of a discount cancellation.
 */
package com.calrevex.xml.model;

/**取消优惠服务
 */
public class CancelDiscountFeed extends Feed {

		public String result;
		
		public String code;
		
		public String error;
}

/*
 * Immutable result holder built only through its two factories: a success carries a value and an
 * empty message, and a failure carries a message and a null value.
 */
package com.calrevex.util;

/**
 * 带返回值的结果：成功时携带retval，失败时携带msg
 */
public class ErrorCode<T> {

	private final boolean success;
	private final String msg;
	private final T retval;

	private ErrorCode(boolean success, String msg, T retval) {
		this.success = success;
		this.msg = msg;
		this.retval = retval;
	}

	public static <T> ErrorCode<T> getSuccessReturn(T retval) {
		return new ErrorCode<T>(true, "", retval);
	}

	public static <T> ErrorCode<T> getFailure(String msg) {
		return new ErrorCode<T>(false, msg, null);
	}

	public boolean isSuccess() {
		return success;
	}

	public T getRetval() {
		return retval;
	}
}

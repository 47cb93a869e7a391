/*
 * Checked exception that wraps a cause and carries a numeric code, which the catcher reads through
 * getCode to choose its handling.
 */
package com.lorririx.smart.common.exception;

/**
 * An error with a code of its own, such as 555 when the server is updating.
 */
public class CustomException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public CustomException(int code, Exception cause) {
		super(cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

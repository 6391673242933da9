/*
 * Unchecked exception that carries a numeric state code beside its message; the cause-only
 * constructor leaves the state at 0.
 */
package com.lc.ibps.base.core.exception;

/**
 * 基础异常，带状态码
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private int state;

	public BaseException(int state, String message) {
		super(message);
		this.state = state;
	}

	public BaseException(Throwable cause) {
		super(cause);
	}

	public int getState() {
		return state;
	}

}

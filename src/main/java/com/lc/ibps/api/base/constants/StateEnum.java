/*
 * Holds system status codes with English texts; its single constant pairs code 6000001 with a
 * missing Spring Environment.
 */
package com.lc.ibps.api.base.constants;

/**
 * 系统状态码
 */
public enum StateEnum {

	ERROR_SYSTEM_ENVIRONMENT_NUll(6000001, "The Spring Environment is not set.");

	private final int code;

	private final String text;

	private StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

}

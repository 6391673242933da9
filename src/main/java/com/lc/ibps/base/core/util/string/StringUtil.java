package com.lc.ibps.base.core.util.string;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * Joins the parts as text.
	 */
	public static String build(Object... parts) {
		StringBuilder builder = new StringBuilder();
		for (Object part : parts) {
			// A null part is appended as the text "null"; a null parts array throws.
			builder.append(part);
		}
		return builder.toString();
	}

}

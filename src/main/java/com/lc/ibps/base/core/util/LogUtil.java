package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

/**
 * 日志工具类
 */
public class LogUtil {

	/**
	 * Sets this thread's MDC to the context, or clears it when there is none.
	 */
	public static void setMDC(Map<String, String> context) {
		// Clearing on null keeps an earlier task's MDC from staying on this thread.
		if (context == null) {
			MDC.clear();
		} else {
			MDC.setContextMap(context);
		}
	}

}

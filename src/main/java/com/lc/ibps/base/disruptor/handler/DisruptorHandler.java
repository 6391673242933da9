/*
 * Shared dispatch for the disruptor consumers. It puts the model's context into the logging MDC
 * and runs the event as a function when execution and input are set, or else as a reflective
 * method call. When neither is set it warns and clears the event.
 */
package com.lc.ibps.base.disruptor.handler;

import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.disruptor.event.DisruptorEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * disruptor匹配对象并进行处理
 */
public abstract class DisruptorHandler<T> {
	
	private static Logger LOGGER = LoggerFactory.getLogger(DisruptorHandler.class);
	
	protected abstract String getName();
	
	protected void execute(DisruptorEvent<T> event) {
		// Set before the debug lines so they carry the publisher's context.
		LogUtil.setMDC(event.getInnerModel().getContext());
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Handle {} event<{}>.", getName(), event.getInnerModel().getId());
			LOGGER.debug("Disruptor execute: execution {}, executionInput {}, source {}, handler {}, method {}.", 
					event.getInnerModel().getExecution(),
					event.getInnerModel().getExecutionInput(),
					event.getInnerModel().getSources(), 
					event.getInnerModel().getHandler(), 
					event.getInnerModel().getMethod());
		}
		
		if (event.validateFunction()) {
			event.execute();
		} else if (event.validateMethod()) {
			event.invoke();
		} else {
			if(LOGGER.isWarnEnabled()) {
				LOGGER.warn("Illegal disruptor event<{}>, no handler, also no execution.", event.getClass().getName());
			}
			event.clear();
		}
	}
}

/*
 * Adapts the shared DisruptorHandler logic to a worker-pool WorkHandler, where the pool hands each
 * event to only one worker.
 */
package com.lc.ibps.base.disruptor.handler;

import com.lc.ibps.base.disruptor.event.DisruptorEvent;
import com.lmax.disruptor.WorkHandler;

/**
 * 工作池处理器，每个事件只由其中一个处理
 */
public class DisruptorWorkHandler<T> extends DisruptorHandler<T> implements WorkHandler<DisruptorEvent<T>> {

	@Override
	public void onEvent(DisruptorEvent<T> event) throws Exception {
		execute(event);
	}

	@Override
	protected String getName() {
		return "WorkHandler";
	}

}

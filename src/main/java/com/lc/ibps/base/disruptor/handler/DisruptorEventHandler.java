/*
 * Adapts the shared DisruptorHandler logic to a Disruptor EventHandler, where each such handler
 * sees every event in sequence order; getName labels it.
 */
package com.lc.ibps.base.disruptor.handler;

import com.lc.ibps.base.disruptor.event.DisruptorEvent;
import com.lmax.disruptor.EventHandler;

/**
 * 事件处理器，按顺序处理每个事件
 */
public class DisruptorEventHandler<T> extends DisruptorHandler<T> implements EventHandler<DisruptorEvent<T>> {

	@Override
	public void onEvent(DisruptorEvent<T> event, long sequence, boolean endOfBatch) throws Exception {
		execute(event);
	}

	@Override
	protected String getName() {
		return "EventHandler";
	}

}

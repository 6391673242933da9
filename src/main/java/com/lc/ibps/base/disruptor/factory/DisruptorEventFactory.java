/*
 * Supplies empty DisruptorEvent objects that the Disruptor uses to prefill and then reuse its ring
 * buffer slots.
 */
package com.lc.ibps.base.disruptor.factory;

import com.lc.ibps.base.disruptor.event.DisruptorEvent;
import com.lmax.disruptor.EventFactory;

/**
 * 事件工厂，为环形队列预先创建事件
 */
public class DisruptorEventFactory implements EventFactory<DisruptorEvent> {

	@Override
	public DisruptorEvent newInstance() {
		return new DisruptorEvent();
	}

}

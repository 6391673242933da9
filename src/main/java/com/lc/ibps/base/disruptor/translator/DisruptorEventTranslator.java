/*
 * Fills a ring buffer event either with the published model itself or, when isCopy is set, with a
 * copy of its non-null properties.
 */
package com.lc.ibps.base.disruptor.translator;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.disruptor.event.DisruptorEvent;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.EventTranslatorOneArg;

/**
 * 事件转换器
 */
public class DisruptorEventTranslator implements EventTranslatorOneArg<DisruptorEvent, DisruptorModel> {

	@Override
	public void translateTo(DisruptorEvent event, long sequence, DisruptorModel disruptorModel) {
		// DisruptorEvent.clear nulls the model's fields after handling, so without a copy the
		// caller's own object is emptied.
		if(disruptorModel.isCopy()) {
			DisruptorModel copy = new DisruptorModel();
			BeanUtils.copyNotNullProperties(copy, disruptorModel);
			//避免覆盖原对象
			event.setInnerModel(copy);
		}else {
			event.setInnerModel(disruptorModel);
		}
	}

}

/*
 * Turns a configured name into an LMAX Disruptor WaitStrategy, which sets how consumer threads
 * wait when no event is ready.
 */
package com.lc.ibps.base.core.helper;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.BusySpinWaitStrategy;
import com.lmax.disruptor.LiteBlockingWaitStrategy;
import com.lmax.disruptor.LiteTimeoutBlockingWaitStrategy;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.TimeoutBlockingWaitStrategy;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.YieldingWaitStrategy;

import java.util.concurrent.TimeUnit;

/**
 * disruptor辅助类
 */
public class DisruptorHelper {

	/**
	 * Maps a wait strategy name to its strategy; a name it does not know gets the blocking one.
	 */
	public static WaitStrategy createWaitStrategy(String strategy, long timeout, TimeUnit unit) {
		// Switching on a null name throws NullPointerException, and matching is case-sensitive, so
		// "Sleeping" falls through to the blocking default.
		switch (strategy) {
			case "liteBlocking":
				return new LiteBlockingWaitStrategy();
			case "sleeping":
				return new SleepingWaitStrategy();
			case "yielding":
				return new YieldingWaitStrategy();
			case "busySpin":
				return new BusySpinWaitStrategy();
			case "timeoutBlocking":
				// Only the two timeout strategies use timeout and unit; every other branch ignores
				// them.
				return new TimeoutBlockingWaitStrategy(timeout, unit);
			case "liteTimeoutBlocking":
				return new LiteTimeoutBlockingWaitStrategy(timeout, unit);
			default:
				return new BlockingWaitStrategy();
		}
	}

}

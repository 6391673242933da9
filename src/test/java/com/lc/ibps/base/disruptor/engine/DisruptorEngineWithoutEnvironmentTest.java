package com.lc.ibps.base.disruptor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;

import org.junit.Test;

/**
 * Runs in its own JVM (surefire's reuseForks is false), where no engine was given an Environment.
 */
public class DisruptorEngineWithoutEnvironmentTest {

	@Test
	public void startWithoutEnvironmentFails() {
		try {
			// Fails only if no engine in this JVM has received an Environment, hence the separate
			// fork.
			new DisruptorEngine(null).start();
			fail("an engine without an Environment started");
		} catch (BaseException e) {
			// The exception's state carries the StateEnum code, 6000001.
			assertEquals(StateEnum.ERROR_SYSTEM_ENVIRONMENT_NUll.getCode(), e.getState());
		}
	}

}

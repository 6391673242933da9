/*
 * Runs published models asynchronously on an LMAX Disruptor ring buffer. The Spring Environment
 * given to the constructor is kept in a static field, and start reads the buffer size, consumer
 * mode and wait strategy from it. publishEvent starts the engine with those settings on first use,
 * then hands each model to DisruptorEventTranslator to fill a reused slot. destroy shuts the ring
 * down when the container disposes the bean.
 */
package com.lc.ibps.base.disruptor.engine;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.helper.DisruptorHelper;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.disruptor.event.DisruptorEvent;
import com.lc.ibps.base.disruptor.factory.DisruptorEventFactory;
import com.lc.ibps.base.disruptor.handler.DisruptorEventHandler;
import com.lc.ibps.base.disruptor.handler.DisruptorWorkHandler;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.disruptor.translator.DisruptorEventTranslator;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.core.env.Environment;

/**
 * 异步任务引擎
 */
public class DisruptorEngine implements DisposableBean {

	private static final Logger logger = LoggerFactory.getLogger(DisruptorEngine.class);

	/**
	 * Set only by the first constructor call that receives a non-null argument, so every later
	 * engine shares that first environment.
	 */
	private static Environment env;
	
	private Disruptor<DisruptorEvent> disruptor;
	
	public DisruptorEngine(Environment env) {
		if(DisruptorEngine.env==null) DisruptorEngine.env=env;
		
		if(logger.isDebugEnabled()){
			logger.debug("DisruptorEngine initial.");
		}
	}
	
	/**
	 * Throws BaseException until some engine has been constructed with an environment;
	 * isDisruptorInvoke fails the same way.
	 */
	private static Environment getEnv() {
		if(env==null) throw new BaseException(StateEnum.ERROR_SYSTEM_ENVIRONMENT_NUll.getCode(),
				StateEnum.ERROR_SYSTEM_ENVIRONMENT_NUll.getText());
		return env;
	}
	
	public DisruptorEngine start() {
		return start(false);
	}
	
	public DisruptorEngine start(boolean queueEnabled) {
		if(logger.isDebugEnabled()){
			logger.debug("DisruptorEngine start.");
		}
		
		// Defaults are a 128-slot ring, 16 workers in a worker pool, and the strategy named
		// blocking with a timeout of 3 seconds; a non-numeric value makes valueOf throw
		// NumberFormatException.
		int bufferSize = Integer.valueOf(getEnv().getProperty("disruptor.bufferSize", "128"));
		int consumerSize = Integer.valueOf(getEnv().getProperty("disruptor.consumerSize", "16"));
		boolean isWorkHandler = Boolean.valueOf(getEnv().getProperty("disruptor.isWorkHandler", "true"));
		
		String waitStrategyStr = getEnv().getProperty("disruptor.waitStrategy.strategy", "blocking");
		long waitStrategyTimeout = Long.valueOf(getEnv().getProperty("disruptor.waitStrategy.timeout", "3"));
		TimeUnit waitStrategyTimeUnit = TimeUnit.SECONDS;
		WaitStrategy waitStrategy = DisruptorHelper.createWaitStrategy(waitStrategyStr, waitStrategyTimeout, waitStrategyTimeUnit);
		
		start(queueEnabled, bufferSize, consumerSize, isWorkHandler, waitStrategy);
		
		return this;
	}
	
	public void start(boolean queueEnabled, int bufferSize, int consumerSize, boolean isWorkHandler, WaitStrategy waitStrategy) {
		// The Disruptor needs a power-of-two bufferSize, as 128 is. MULTI lets several threads
		// publish at once.
		disruptor = new  Disruptor<DisruptorEvent>(
				new DisruptorEventFactory(),
				bufferSize,
				new ThreadFactory() {
					// Starts at 1 so consumer threads are numbered 1, 2, 3 in creation order.
					private AtomicInteger index = new AtomicInteger(1);
					@Override
					public Thread newThread(Runnable r) {
						return new Thread(null, r, StringUtil.build("disruptor-thread-", index.getAndIncrement()));
					}
				},
				ProducerType.MULTI,
				waitStrategy);
		if(isWorkHandler){
			// In the pool each event goes to exactly one worker, so with the default 16 up to 16
			// events run in parallel.
			disruptor.handleEventsWithWorkerPool(getWorkConsumers(consumerSize));
		}else{
			// Otherwise one handler sees every event in sequence order on a single thread.
			disruptor.handleEventsWith(getDefaultConsumers(1));
		}
		// Handler exceptions, such as the BaseException that DisruptorEvent throws, are swallowed
		// so consumer threads go on to later events.
		disruptor.setDefaultExceptionHandler(new IgnoreExceptionHandler());
		disruptor.start();
	}
	
	protected DisruptorWorkHandler[] getWorkConsumers(int consumerSize){
		DisruptorWorkHandler[] consumers = new DisruptorWorkHandler[consumerSize];
		for(int i=0;i<consumerSize;i++){
			consumers[i] = new DisruptorWorkHandler<>();
		}
		
		return consumers;
	}
	
	protected DisruptorEventHandler[] getDefaultConsumers(int consumerSize){
		DisruptorEventHandler[] consumers = new DisruptorEventHandler[consumerSize];
		for(int i=0;i<1;i++){
			consumers[i] = new DisruptorEventHandler<>();
		}
		
		return consumers;
	}
	
	/**
	 * Starts the engine with default settings on first use; concurrent first calls start it
	 * only once.
	 */
	public void publishEvent(DisruptorModel model) {
		synchronized(this) {
			if(null == disruptor) {
				start();
			}
		}
		
		// publishEvent claims the next sequence, lets the translator fill that slot and publishes
		// it; when the ring is full it waits for a slot to free up.
		RingBuffer<DisruptorEvent> ringBuffer = disruptor.getRingBuffer();
		ringBuffer.publishEvent(new DisruptorEventTranslator(), model);
	}
	
	@Override
	public void destroy() throws Exception {
		// the disruptor is started lazily and may never have been created
		if(null != disruptor) {
			disruptor.shutdown();
		}
	}
	
	public static boolean isDisruptorInvoke() {
		return getEnv().getProperty("disruptor.invoke.enabled", Boolean.class, true);
	}

}

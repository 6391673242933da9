/*
 * Tests DisruptorEngine against a StandardEnvironment whose first property source is a mutable
 * map, so each test puts disruptor.* settings before the engine starts and the @After hook
 * destroys the engine and clears them. Events are function or handler-method models that record
 * their inputs and consumer threads in synchronized collections. Assertions check event count and
 * order, thread naming and number, copy semantics, fault isolation, MDC propagation, shutdown and
 * the start-up race.
 */
package com.lc.ibps.base.disruptor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lc.ibps.base.disruptor.model.DisruptorModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.slf4j.MDC;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;

public class DisruptorEngineTest {

	/**
	 * Static and shared by all tests, so the clear in destroy is what keeps one test's settings
	 * from reaching the next.
	 */
	private static final Map<String, Object> settings = new HashMap<>();

	private static final StandardEnvironment environment = new StandardEnvironment();

	static {
		// addFirst gives these entries precedence over system properties and environment variables
		// with the same names.
		environment.getPropertySources().addFirst(new MapPropertySource("test", settings));
	}

	/**
	 * JUnit 4 builds a new instance per test method, so each test gets its own engine.
	 */
	private final DisruptorEngine engine = new DisruptorEngine(environment);

	/**
	 * Written from consumer threads, hence the synchronized wrappers; a set of threads counts
	 * distinct consumers.
	 */
	private final List<Object> seen = Collections.synchronizedList(new ArrayList<>());

	private final Set<Thread> threads = Collections.synchronizedSet(new HashSet<>());

	@After
	public void destroy() throws Exception {
		// Several tests already call destroy themselves, so it runs twice there.
		engine.destroy();
		settings.clear();
	}

	private static <T> DisruptorModel<T> function(Function<T, ?> execution, T input) {
		DisruptorModel<T> model = new DisruptorModel<>();
		model.setExecution(execution);
		model.setExecutionInput(input);
		return model;
	}

	/**
	 * An event that takes the given time, then records its input and its thread.
	 */
	private DisruptorModel<Integer> record(int input, long millis) {
		return function(i -> {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// Function cannot throw the checked InterruptedException, so it is wrapped.
				throw new IllegalStateException(e);
			}
			threads.add(Thread.currentThread());
			// Returns the add result only because a Function must return something.
			return seen.add(i);
		}, input);
	}

	/**
	 * Publishes one more event and waits until it has run: a single handler halted by destroy
	 * before its thread runs would drop the events.
	 */
	private void awaitHandled() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// With one in-order handler, the latch firing means every event published before it has
		// run.
		engine.publishEvent(function(input -> { done.countDown(); return null; }, 0));
		// The five-second bound turns a stalled engine into a failure rather than a hang.
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	private void assertConsumerThreads(int most) {
		// most is an upper bound, since a pool may leave some consumers idle.
		assertTrue(threads.size() <= most);
		for (Thread thread : threads) {
			// The pattern, matching e.g. disruptor-thread-0, shows events ran on the engine's
			// threads, not the test thread.
			assertTrue(thread.getName().matches("disruptor-thread-\\d+"));
		}
	}

	@Test
	public void startsWorkerPoolOfConsumerSize() throws Exception {
		// Settings are given as strings; two consumers allow at most two distinct threads.
		settings.put("disruptor.consumerSize", "2");
		engine.start();
		for (int i = 0; i < 20; i++) {
			engine.publishEvent(record(i, 5));
		}
		// No latch: destroy is expected to let all 20 events run, so seen holds 20.
		engine.destroy();
		assertEquals(20, seen.size());
		assertConsumerThreads(2);
	}

	@Test
	public void singleHandlerTakesEveryEventInOrder() throws Exception {
		settings.put("disruptor.isWorkHandler", "false");
		engine.start();
		for (int i = 0; i < 20; i++) {
			engine.publishEvent(record(i, 0));
		}
		awaitHandled();
		for (int i = 0; i < 20; i++) {
			// Event 0 must land at index 0 through event 19 at index 19, proving publishing order
			// was kept.
			assertEquals(i, seen.get(i));
		}
		assertConsumerThreads(1);
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesBufferSizeNotPowerOfTwo() {
		// 100 is not a power of two (64 and 128 are), which a Disruptor ring buffer needs.
		settings.put("disruptor.bufferSize", "100");
		engine.start();
	}

	@Test
	public void timeoutWaitStrategyRunsEventsAfterTimeout() throws Exception {
		settings.put("disruptor.waitStrategy.strategy", "timeoutBlocking");
		settings.put("disruptor.waitStrategy.timeout", "1");
		engine.start();
		// The idle sleep makes consumers wait with no events before awaitHandled publishes one.
		Thread.sleep(1500);
		awaitHandled();
	}

	@Test
	public void publishStartsEngineAndAppliesFunctionOnce() throws Exception {
		// No start call here: the first publish has to start the engine.
		engine.publishEvent(record(7, 0));
		engine.destroy();
		assertEquals(Arrays.asList(7), seen);
		assertConsumerThreads(1);
	}

	@Test
	public void concurrentFirstPublishesStartOneEngine() throws Exception {
		// The barrier releases all four producers together so their first publishes race to start
		// the engine.
		CyclicBarrier barrier = new CyclicBarrier(4);
		List<Thread> producers = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			DisruptorModel<Integer> model = record(i, 0);
			producers.add(new Thread(() -> {
				try {
					barrier.await();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				engine.publishEvent(model);
			}));
			producers.get(i).start();
		}
		for (Thread producer : producers) {
			producer.join();
		}
		engine.destroy();
		assertEquals(4, seen.size());
		// Scans every live thread by prefix: a second engine started by the race would leave
		// consumer threads alive after destroy.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("disruptor-thread-")) {
				thread.join(5000);
				assertFalse(thread.isAlive());
			}
		}
	}

	/**
	 * Non-static so it can write to this test's collections.
	 */
	public class Handler {

		public void handle(String word, Integer count) {
			threads.add(Thread.currentThread());
			seen.add(word + count);
		}

	}

	private DisruptorModel<Object> call(String method, Object... sources) {
		DisruptorModel<Object> model = new DisruptorModel<>();
		model.setHandler(new Handler());
		model.setMethod(method);
		model.setSources(sources);
		return model;
	}

	@Test
	public void invokesHandlerMethodByName() throws Exception {
		// The engine finds handle by name and passes the sources, so "a" and 2 give "a2".
		engine.publishEvent(call("handle", "a", 2));
		engine.destroy();
		assertEquals(Arrays.asList("a2"), seen);
		assertConsumerThreads(1);
	}

	@Test
	public void copyModeKeepsCallersModelAndPlainModeClearsIt() throws Exception {
		DisruptorModel<Integer> copied = record(1, 0);
		copied.setCopy(true);
		DisruptorModel<Integer> plain = record(2, 0);
		engine.publishEvent(copied);
		engine.publishEvent(plain);
		engine.destroy();
		assertEquals(2, seen.size());
		// The copied model still holds input 1.
		assertEquals(Integer.valueOf(1), copied.getExecutionInput());
		// The plain model's execution and input are null after handling.
		assertNull(plain.getExecution());
		assertNull(plain.getExecutionInput());
	}

	@Test
	public void faultyEventsDoNotStopEngine() throws Exception {
		settings.put("disruptor.isWorkHandler", "false");
		// A throwing function, a method Handler lacks and an empty model; awaitHandled then proves
		// a later event still runs.
		engine.publishEvent(function(input -> { throw new IllegalStateException("failed"); }, 0));
		engine.publishEvent(call("missing", "a"));
		engine.publishEvent(new DisruptorModel<>());
		awaitHandled();
	}

	@Test
	public void producersMdcIsSetWhileItsEventIsHandled() throws Exception {
		settings.put("disruptor.isWorkHandler", "false");
		MDC.put("user", "alice");
		// Built while user is set, so this model captures "alice".
		DisruptorModel<String> withContext = function(key -> seen.add(MDC.get(key)), "user");
		// Cleared before publishing, so the value must come from the model, not the publishing
		// thread.
		MDC.clear();
		engine.publishEvent(withContext);
		// This model captures an empty MDC, so its event sees null and does not inherit the
		// previous event's context.
		engine.publishEvent(function(key -> seen.add(MDC.get(key)), "user"));
		awaitHandled();
		assertEquals(Arrays.asList("alice", null), seen);
	}

	@Test
	public void destroyLetsPublishedEventsFinishAndStopsThreads() throws Exception {
		// Destroying an engine that never started must not throw.
		new DisruptorEngine(environment).destroy();
		for (int i = 0; i < 5; i++) {
			// Each event sleeps 50 ms, so events are still pending at destroy; seen reaching 5
			// shows destroy let them finish.
			engine.publishEvent(record(i, 50));
		}
		engine.destroy();
		assertEquals(5, seen.size());
		for (Thread thread : threads) {
			thread.join(5000);
			assertFalse(thread.isAlive());
		}
	}

	@Test
	public void invokeSwitchReadsSetting() {
		// With no setting the switch reads true; putting "false" in the shared map turns it off.
		assertTrue(DisruptorEngine.isDisruptorInvoke());
		settings.put("disruptor.invoke.enabled", "false");
		assertFalse(DisruptorEngine.isDisruptorInvoke());
	}

}

/*
 * Shows the engine run as a Spring bean: each command-line word is published twice, once as a
 * function that prints it in upper case and once as a call to Handler.reverse by name. Every print
 * shows the consumer thread's name and the requestId from the MDC, showing that the producer's
 * context reaches the consumer. For the argument "abc" it prints "ABC" and "cba".
 */
package com.lc.ibps.base.disruptor;

import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;

import org.slf4j.MDC;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * 示例：作为Spring bean运行引擎，每个参数发布一个函数事件和一个方法事件
 */
public class DisruptorExample {

	public static void main(String[] args) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// Registering the class lets Spring build the engine on refresh, and close later runs its
		// destruction.
		context.registerBean(DisruptorEngine.class);
		context.refresh();
		DisruptorEngine engine = context.getBean(DisruptorEngine.class);
		// Set before any model is built, so each model captures requestId when created.
		MDC.put("requestId", "example-request");

		for (String word : args) {
			DisruptorModel<String> function = new DisruptorModel<>();
			function.setExecution(input -> print("function", input.toUpperCase()));
			function.setExecutionInput(word);
			engine.publishEvent(function);

			DisruptorModel<String> method = new DisruptorModel<>();
			method.setHandler(new Handler());
			method.setMethod("reverse");
			method.setSources(new Object[] { word });
			// Copy mode leaves this caller-side model intact after it is handled.
			method.setCopy(true);
			engine.publishEvent(method);
		}

		// closing the context destroys the engine once the published events have run
		context.close();
		System.out.println("Disruptor engine stopped.");
	}

	private static String print(String kind, String result) {
		System.out.println(Thread.currentThread().getName() + " " + kind + ": " + result + " (requestId " + MDC.get("requestId") + ")");
		return result;
	}

	public static class Handler {

		public void reverse(String word) {
			print("method", new StringBuilder(word).reverse().toString());
		}

	}

}

/*
 * Describes one asynchronous task: either a function with its input, or a handler object with a
 * method name and the arguments to call it with. A new model gets a random id and a copy of the
 * creating thread's MDC, so logging context travels with the task to the consumer thread. The
 * tests show that after handling, a plain model has execution and input set to null, while a
 * copied one keeps them.
 */
package com.lc.ibps.base.disruptor.model;

import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.slf4j.MDC;

/**
 * 异步任务模型：函数及其输入，或处理对象、方法名及参数
 */
public class DisruptorModel<T> {

	/**
	 * A fresh random UUID per instance, so two models share an id only if setId makes them.
	 */
	private String id = UUID.randomUUID().toString();

	/**
	 * 是否复制模型，复制后处理完不会清空原对象
	 */
	private boolean copy;

	private Function<T, ?> execution;

	private T executionInput;

	private Object handler;

	private String method;

	private Object[] sources;

	/**
	 * The MDC of the thread that creates the model, set on the consumer thread while it is handled.
	 */
	private Map<String, String> context = MDC.getCopyOfContextMap();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isCopy() {
		return copy;
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}

	public Function<T, ?> getExecution() {
		return execution;
	}

	public void setExecution(Function<T, ?> execution) {
		this.execution = execution;
	}

	public T getExecutionInput() {
		return executionInput;
	}

	public void setExecutionInput(T executionInput) {
		this.executionInput = executionInput;
	}

	public Object getHandler() {
		return handler;
	}

	public void setHandler(Object handler) {
		this.handler = handler;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Object[] getSources() {
		return sources;
	}

	public void setSources(Object[] sources) {
		this.sources = sources;
	}

	public Map<String, String> getContext() {
		return context;
	}

	public void setContext(Map<String, String> context) {
		this.context = context;
	}

}

/*
 * Holds one DisruptorModel in a reused ring buffer slot and runs it in one of two ways: as a
 * function applied to its input, or as a named method called reflectively on a handler object.
 * DisruptorHandler chooses between them with validateFunction and then validateMethod, and both
 * paths end in clear.
 */
package com.lc.ibps.base.disruptor.event;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.disruptor.model.DisruptorModel;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Objects;

import org.springframework.util.ReflectionUtils;

/**
 * 封装内部事件模型
 */
public class DisruptorEvent<T> implements Serializable{

	private static final long serialVersionUID = 5650198225565445151L;
	
	private DisruptorModel<T> innerModel;

	public DisruptorModel<T> getInnerModel() {
		return innerModel;
	}

	public void setInnerModel(DisruptorModel<T> innerModel) {
			this.innerModel = innerModel;
	}
	
	public boolean validateFunction() {
		if (innerModel != null && innerModel.getExecution() != null && innerModel.getExecutionInput() != null) {
			return true;
		}
		
		return false;
	}
	
	public void execute() {
		try {
			// A failure is rethrown as BaseException, and the finally block clears the model even
			// then, so the slot does not keep these objects alive.
			innerModel.getExecution().apply(innerModel.getExecutionInput());
		} catch (Exception e) {
			throw new BaseException(e);
		}finally{
			clear();
		}
	}
	
	public boolean validateMethod() {
		if (innerModel != null && innerModel.getHandler() != null && innerModel.getMethod() != null) {
			return true;
		}
		
		return false;
	}

	public void invoke() {
		try {
			// Parameter types are taken from the arguments' runtime classes, with Object for a
			// null argument. findMethod needs an exact match, so an ArrayList argument will not
			// find a method declared with List.
			Class<?>[] cls = null;
			if (innerModel.getSources() == null) {
				cls = new Class<?>[0];
			} else {
				cls = new Class<?>[innerModel.getSources().length];
				for (int i = 0; i < cls.length; i++) {
					if (innerModel.getSources()[i] == null) {
						cls[i] = Object.class;
					} else {
						cls[i] = innerModel.getSources()[i].getClass();
					}
				}
			}

			Method method = ReflectionUtils.findMethod(innerModel.getHandler().getClass(), innerModel.getMethod(),
					cls);

			ReflectionUtils.invokeMethod(method, innerModel.getHandler(), innerModel.getSources());
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			clear();
		}
		
	}
	
	/**
	 * 每处理完方法后，将相应对象置为null以回收内存
	 */
	public void clear(){
		if (Objects.nonNull(innerModel)){
			innerModel.setExecution(null);
			innerModel.setExecutionInput(null);
			innerModel.setHandler(null);
			innerModel.setMethod(null);
			innerModel.setSources(null);
			innerModel.setContext(null);
		}
	}
	
}

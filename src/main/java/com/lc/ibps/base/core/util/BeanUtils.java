/*
 * Copies bean properties while skipping nulls, so a partly filled object can update another
 * without wiping its values.
 */
package com.lc.ibps.base.core.util;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * bean工具类
 */
public class BeanUtils {

	/**
	 * Copies each property of orig whose value is not null onto dest.
	 */
	public static void copyNotNullProperties(Object dest, Object orig) {
		BeanWrapper source = new BeanWrapperImpl(orig);
		List<String> nullProperties = new ArrayList<>();
		for (PropertyDescriptor descriptor : source.getPropertyDescriptors()) {
			// Every readable property is checked, including class from getClass, which is never
			// null and so is not excluded.
			if (source.getPropertyValue(descriptor.getName()) == null) {
				nullProperties.add(descriptor.getName());
			}
		}
		// Spring's copyProperties skips the collected names.
		org.springframework.beans.BeanUtils.copyProperties(orig, dest, nullProperties.toArray(new String[0]));
	}

}

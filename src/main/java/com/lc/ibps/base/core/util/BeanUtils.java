/*
 * Tests objects for emptiness: null, zero-length text, and empty collections or maps count as
 * empty.
 */
package com.lc.ibps.base.core.util;

import java.util.Collection;
import java.util.Map;

/**
 * 对象工具
 *
 */
public class BeanUtils {

	/**
	 * null、空字符串、集合或Map
	 */
	public static boolean isEmpty(Object o) {
		if(null == o) {
			return true;
		}
		if(o instanceof CharSequence) {
			return ((CharSequence) o).length() == 0;
		}
		if(o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if(o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		// Every other type, including empty arrays and the number zero, counts as not empty.
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}

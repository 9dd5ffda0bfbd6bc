package com.jallavia.hollyhock.cache.definition;

import java.io.Serializable;

/**
 * genericEquals is a structural comparison. An implementation's equals may check more, as
 * IndexDefinition's equals adds the name and range column.
 */
public interface Definition extends Serializable {

	/**
	 * 获取名称
	 * 
	 * @return
	 */
	String getName();

	/**
	 * 泛化判断相等
	 * 
	 * @param target
	 * @return
	 */
	boolean genericEquals(Definition target);
}

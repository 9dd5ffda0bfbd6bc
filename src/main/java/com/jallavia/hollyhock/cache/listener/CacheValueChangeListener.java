package com.jallavia.hollyhock.cache.listener;

import com.jallavia.hollyhock.cache.processor.CrudKeyValueDataChangeListener;

/**
 * cache数据变化的监听器
 * 
 */
public interface CacheValueChangeListener<CacheDTO> extends
		CrudKeyValueDataChangeListener<CacheDTO> {
	

}

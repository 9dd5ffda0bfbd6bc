/*
 * Registers a parser that turns the "cache" element of this XML namespace into CacheDefinitionImpl
 * bean definitions. A static duplicate-class check runs once when the class loads.
 */
package com.jallavia.hollyhock.cache.spring.schema;

import com.alibaba.dubbo.common.Version;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class CacheNamespaceHandler extends NamespaceHandlerSupport {

	static {
		Version.checkDuplicate(CacheNamespaceHandler.class);
	}
	
	@Override
    public void init() {
        registerBeanDefinitionParser("cache", new CacheBeanDefinitionParser(CacheDefinitionImpl.class, true));
    }

}

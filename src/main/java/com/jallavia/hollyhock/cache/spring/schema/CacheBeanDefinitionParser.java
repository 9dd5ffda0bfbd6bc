/*
 * Turns a cache XML element into a Spring bean definition of the configured bean class. parse
 * loads the cache type class, picks the cache name and reserves it in XMLDefinitionHolder;
 * ElementReader then builds a CacheDefinitionImpl with the annotation reader's loaders, fed by
 * attribute maps that attributes() builds from child elements. The resulting columns, indexes,
 * primary key, loader and eviction policy are copied into the bean's property values with optional
 * flags, and the bean is registered under its id when one is given or required.
 */
package com.jallavia.hollyhock.cache.spring.schema;

import static com.jallavia.hollyhock.cache.definition.reader.EnhancedCacheReader.*;

import com.jallavia.hollyhock.cache.common.Constants;
import com.jallavia.hollyhock.cache.core.IndexMode;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.EvictionPolicyDefinition;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;
import com.jallavia.hollyhock.cache.definition.reader.AnnotationReader;
import com.jallavia.hollyhock.cache.definition.reader.XMLDefinitionHolder;

import java.util.Arrays;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

/**
 * 把 cache 元素解析为缓存定义 bean; 列由缓存类的字段得出, 与注解的规则相同
 */
public class CacheBeanDefinitionParser implements BeanDefinitionParser {

	private final Class<?> beanClass;

	/**
	 * When true, an element with no id is still registered, under the cache name plus the
	 * definition bean name suffix.
	 */
	private final boolean required;

	public CacheBeanDefinitionParser(Class<?> beanClass, boolean required) {
		this.beanClass = beanClass;
		this.required = required;
	}

	@Override
	public BeanDefinition parse(Element element, ParserContext parserContext) {
		String cacheTypeName = element.getAttribute(KEY_CACHE_TYPE);
		Class<?> cacheType;
		try {
			// The class is loaded with the reader context's bean class loader; a failure aborts
			// the whole parse as IllegalStateException.
			cacheType = ClassUtils.forName(cacheTypeName, parserContext.getReaderContext().getBeanClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("can not load cacheType【" + cacheTypeName + "】", e);
		}
		// A missing or blank name attribute falls back to the type's fully qualified class name.
		String name = StringUtils.hasText(element.getAttribute(KEY_NAME)) ? element.getAttribute(KEY_NAME) : cacheTypeName;
		// add returns false for a name already reserved, so two elements with the same name, or
		// the same type and no name, fail the parse.
		if (!XMLDefinitionHolder.add(name)) {
			throw new IllegalStateException("Duplicate cache name【" + name + "】");
		}
		CacheDefinitionImpl<?> definition = new ElementReader().read(element, cacheType, name);

		RootBeanDefinition beanDefinition = new RootBeanDefinition(beanClass);
		MutablePropertyValues values = beanDefinition.getPropertyValues();
		values.add(KEY_NAME, name);
		values.add(KEY_CACHE_TYPE, cacheType);
		values.add(KEY_CACHE_TYPE_NAME, cacheTypeName);
		values.add("columns", definition.getColumns());
		values.add(KEY_INDEXS, definition.getIndexs());
		values.add(KEY_PRIMARY_KEY, definition.getPrimaryKey());
		values.add(KEY_DATA_LOADER, definition.getDataLoader());
		values.add(KEY_EVICTION_POLICY, definition.getEvictionPolicy());
		// These flags are copied as raw strings only when present; absent ones leave the property
		// unset, and Spring converts present ones to the property type.
		for (String key : new String[] { KEY_ENTIRE_LOAD, KEY_ENABLED_LOCAL_CACHE, KEY_ENABLED_L2CACHE }) {
			if (element.hasAttribute(key)) {
				values.add(key, element.getAttribute(key));
			}
		}
		if (element.hasAttribute(KEY_LOCAL_CACHE_VALUE_CHANGE_LISTENERS)) {
			// The list is split on commas with tokens trimmed and empty ones dropped, so "a, b,,c"
			// becomes [a, b, c].
			values.add(KEY_LOCAL_CACHE_VALUE_CHANGE_LISTENERS, Arrays.asList(StringUtils.tokenizeToStringArray(
					element.getAttribute(KEY_LOCAL_CACHE_VALUE_CHANGE_LISTENERS), ",")));
		}
		if (element.hasAttribute(KEY_APPLICATIONINFO_REF)) {
			// Stored as a reference to another bean by name, resolved when this bean is created
			// rather than at parse time.
			values.add(KEY_APPLICATIONINFO, new RuntimeBeanReference(element.getAttribute(KEY_APPLICATIONINFO_REF)));
		}

		String id = element.getAttribute("id");
		// With no id and required false, the definition is returned to the caller but not
		// registered.
		if (!StringUtils.hasText(id) && required) {
			id = name + Constants.CACHE_DEFINITION_BEAN_NAME_SUFFIX;
		}
		if (StringUtils.hasText(id)) {
			// An id already in the registry fails the parse instead of overriding the existing
			// bean.
			if (parserContext.getRegistry().containsBeanDefinition(id)) {
				throw new IllegalStateException("Duplicate spring bean id " + id);
			}
			parserContext.getRegistry().registerBeanDefinition(id, beanDefinition);
		}
		return beanDefinition;
	}

	/**
	 * 元素的属性(缺省值依次跟在名称后), 形如注解的属性
	 */
	private static AnnotationAttributes attributes(Element element, String... namesAndDefaults) {
		AnnotationAttributes attributes = new AnnotationAttributes();
		// Names and defaults come in pairs, read two at a time; for attributes(el, "name", "",
		// "columns", X) on an element with only name="pk" the result is {name=pk, columns=X}, and
		// a null element yields every default, which covers an absent child element.
		for (int i = 0; i < namesAndDefaults.length; i += 2) {
			String name = namesAndDefaults[i];
			attributes.put(name, element != null && element.hasAttribute(name) ? element.getAttribute(name)
					: namesAndDefaults[i + 1]);
		}
		return attributes;
	}

	/**
	 * 用注解读取器的规则读取 cache 元素
	 */
	@SuppressWarnings("deprecation")
	private static class ElementReader extends AnnotationReader {

		/**
		 * Follows the annotation reader's steps in order: columns, primary key, indexes, data
		 * loader, eviction policy, with XML attributes standing in for annotation attributes.
		 */
		CacheDefinitionImpl<?> read(Element element, Class<?> cacheType, String name) {
			CacheDefinitionImpl<?> definition = CacheDefinitionImpl.newInstance(cacheType, name);
			loadColumn(definition);
			// With no primary-key child, the loader gets an empty name and the null-column marker
			// as columns.
			loadPK(definition, attributes(DomUtils.getChildElementByTagName(element, KEY_PRIMARY_KEY),
					KEY_NAME, "", KEY_COLUMNS, Constants.DEFAULT_COLUMN_NULL_NAME));
			Element indexs = DomUtils.getChildElementByTagName(element, KEY_INDEXS);
			if (indexs != null) {
				// i counts every index element as its position and advances even for elements that
				// yield no index definition.
				int i = 0;
				for (Element index : DomUtils.getChildElementsByTagName(indexs, KEY_INDEX)) {
					AnnotationAttributes attributes = attributes(index, KEY_NAME, "", KEY_COLUMNS,
							Constants.DEFAULT_COLUMN_NULL_NAME);
					AnnotationAttributes rangeColumn = new AnnotationAttributes();
					// The range column is nested as its own attribute map, as an annotation member
					// would be, defaulting to the null-column marker.
					rangeColumn.put(KEY_NAME, index.hasAttribute(KEY_RANGE_COLUMN) ? index.getAttribute(KEY_RANGE_COLUMN)
							: Constants.DEFAULT_COLUMN_NULL_NAME);
					attributes.put(KEY_RANGE_COLUMN, rangeColumn);
					IndexDefinition indexDefinition = createIndexDefinition(i++, attributes, definition);
					if (indexDefinition != null) {
						if (index.hasAttribute(KEY_INDEX_MODE)) {
							// An explicit index-mode attribute replaces whatever mode
							// createIndexDefinition set.
							indexDefinition.setIndexMode(IndexMode.getCacheIndexMode(index.getAttribute(KEY_INDEX_MODE)));
						}
						definition.putIndexDefinition(indexDefinition);
					}
				}
			}
			loadDataLoader(definition, attributes(DomUtils.getChildElementByTagName(element, KEY_DATA_LOADER),
					KEY_LOADER_INTERFACE, Constants.DEFAULT_DATALOADER_NULL_INTERFACE));
			Element evictionPolicy = DomUtils.getChildElementByTagName(element, KEY_EVICTION_POLICY);
			loadEvictionPolicy(definition, attributes(evictionPolicy, KEY_POLICY_TYPE,
					Constants.DEFAULT_EVICTION_POLICY_NULL_NAME));
			EvictionPolicyDefinition policyDefinition = definition.getEvictionPolicy();
			if (policyDefinition != null) {
				if (evictionPolicy.hasAttribute(KEY_EXPIRE_TIME)) {
					// The expire time must be a whole number; Long.valueOf throws
					// NumberFormatException otherwise.
					policyDefinition.setExpireTime(Long.valueOf(evictionPolicy.getAttribute(KEY_EXPIRE_TIME)));
				}
				if (evictionPolicy.hasAttribute(KEY_PROPERTIES)) {
					// Takes comma-separated key=value pairs, so "a=1, b=2" gives properties a=1
					// and b=2.
					policyDefinition.setProperties(StringUtils.splitArrayElementsIntoProperties(
							StringUtils.tokenizeToStringArray(evictionPolicy.getAttribute(KEY_PROPERTIES), ","), "="));
				}
			}
			return definition;
		}
	}
}

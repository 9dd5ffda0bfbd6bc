/*
 * Base for definitions that holds the name returned by getName; it is given at construction or
 * through setName, and is null otherwise.
 */
package com.jallavia.hollyhock.cache.definition;

/**
 * 定义抽象类
 */
public abstract class AbstractDefinition implements Definition {

	private static final long serialVersionUID = -2861427582135634052L;
	/**
	 * 名称
	 */
	private String name;

	public AbstractDefinition() {
	}

	public AbstractDefinition(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

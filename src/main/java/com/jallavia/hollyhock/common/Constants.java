package com.jallavia.hollyhock.common;

/**
 * 常量
 *
 */
public abstract class Constants {
	
	/**
	 * 配置文件所在目录
	 */
	public static final String HOLLYHOCK_PROPERTIES_KEY = "hollyhock.properties";

}

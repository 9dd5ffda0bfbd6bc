/*
 * JPA-annotated row of the sys_queue_configs table, keyed by the queue config code, holding a name
 * server address and a properties text, plus comments, an enabled flag and audit fields for
 * version, creator and update dates. It only stores values through getters and setters, and
 * without equals or hashCode two rows with the same code are distinct objects in sets and maps.
 */
package com.jallavia.hollyhock.mq.dto;

import java.io.Serializable;

import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 队列配置(名称服务地址及属性)
 */
@Table(name = "sys_queue_configs")
public class SysQueueConfigs implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 队列配置代码
	 */
	@Id
	private String queueConfigCode;

	/**
	 * 名称服务地址
	 */
	private String namesrvaddr;

	/**
	 * 配置属性(properties 文件内容)
	 */
	private String properties;

	/**
	 * 备注
	 */
	private String comments;

	/**
	 * 启用状态
	 */
	private String enabledFlag;

	/**
	 * 最后更新版本号
	 */
	private Long lastUpdateVersion;

	/**
	 * 创建日期
	 */
	private String creationDate;

	/**
	 * 创建人
	 */
	private Long createdBy;

	/**
	 * 最后更新日期
	 */
	private String lastUpdateDate;

	/**
	 * 最后更新人
	 */
	private Long lastUpdatedBy;

	public String getQueueConfigCode() {
		return queueConfigCode;
	}

	public void setQueueConfigCode(String queueConfigCode) {
		this.queueConfigCode = queueConfigCode;
	}

	public String getNamesrvaddr() {
		return namesrvaddr;
	}

	public void setNamesrvaddr(String namesrvaddr) {
		this.namesrvaddr = namesrvaddr;
	}

	/**
	 * The properties are kept as one raw string; this class neither parses nor checks them.
	 */
	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getEnabledFlag() {
		return enabledFlag;
	}

	public void setEnabledFlag(String enabledFlag) {
		this.enabledFlag = enabledFlag;
	}

	/**
	 * The version is a boxed Long and stays null until set, so arithmetic on it needs a null
	 * check.
	 */
	public Long getLastUpdateVersion() {
		return lastUpdateVersion;
	}

	public void setLastUpdateVersion(Long lastUpdateVersion) {
		this.lastUpdateVersion = lastUpdateVersion;
	}

	/**
	 * Dates are plain strings with no parsing or format check here.
	 */
	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public Long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public Long getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(Long lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}
}

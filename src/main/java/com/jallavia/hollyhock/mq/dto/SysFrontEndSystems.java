/*
 * JPA-annotated row of the sys_front_end_systems table, keyed by the front-end system code,
 * holding an external system code, URL, comments, enabled flag and audit fields for version,
 * creator and update dates. It only stores values through getters and setters, and without equals
 * or hashCode two rows with the same code are still distinct objects in sets and maps.
 */
package com.jallavia.hollyhock.mq.dto;

import java.io.Serializable;

import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 前端系统
 */
@Table(name = "sys_front_end_systems")
public class SysFrontEndSystems implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 前端系统代码
	 */
	@Id
	private String frontEndSystemCode;

	/**
	 * 第三方系统代码
	 */
	private String externalSystemCode;

	/**
	 * 地址
	 */
	private String url;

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

	public String getFrontEndSystemCode() {
		return frontEndSystemCode;
	}

	public void setFrontEndSystemCode(String frontEndSystemCode) {
		this.frontEndSystemCode = frontEndSystemCode;
	}

	public String getExternalSystemCode() {
		return externalSystemCode;
	}

	public void setExternalSystemCode(String externalSystemCode) {
		this.externalSystemCode = externalSystemCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * The enabled flag is a free string; no value is checked or enforced here.
	 */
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
	 * Dates are kept as plain strings; nothing here parses them or checks their format.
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

/*
 * Describes one queue handle definition: a code, a description, an enabled flag, a timeout, the
 * interface, bean and implementation names for the handle, its factory and its provider, a
 * properties string and audit columns. The class carries no @Table annotation. equals and hashCode
 * look only at queueHandleCode, so records with the same code count as one in sets and maps
 * whatever their other fields hold. queueCode is @Transient, so the mapping skips it.
 */
package com.jallavia.hollyhock.mq.dto;

import java.io.Serializable;

import javax.persistence.Transient;

/**
 * 队列接口处理类定义表
 * 
 *
 */
public class SysQueueHandles implements Serializable {
	/**
	 * 队列接口处理代码
	 */
	private String queueHandleCode;

	/**
	 * 队列接口处理描述
	 */
	private String queueHandleDesc;
	/**
	 * 启用状态
	 */
	private String enabledFlag;

	/**
	 * 队列接口超时时间
	 */
	private Integer handleTimeout;

	/**
	 * 接口处理级类
	 */
	private String handleInterface;

	/**
	 * 接口处理实现类Bean名称
	 */
	private String handleBeanName;

	/**
	 * 接口处理实现类
	 */
	private String handleImplements;

	/**
	 * 接口处理工厂接口
	 */
	private String handleFactoryInterface;

	/**
	 * 接口处理工厂Bean名称
	 */
	private String handleFactoryBeanName;

	/**
	 * 接口处理工厂实现类
	 */
	private String handleFactoryImplements;

	/**
	 * 接口处理提供者接口类
	 */
	private String handleProviderInterface;

	/**
	 * 备注
	 */
	private String comments;

	/**
	 * 属性配置
	 */
	private String properties;

	/**
	 * The audit fields start here; none of them appears in equals, hashCode or toString.
	 */
	private Long lastUpdateVersion;
	
	private String creationDate;
	
	private Long createdBy;
	
	private String lastUpdateDate;
	
	private Long lastUpdatedBy;
	
	@Transient
    private String queueCode;

	/**
	 * javax.persistence.Transient is not the Java transient keyword, so queueCode and the audit
	 * fields are still written by Java serialization along with the rest.
	 */
	private static final long serialVersionUID = 1L;

	public Long getLastUpdateVersion() {
		return lastUpdateVersion;
	}

	public void setLastUpdateVersion(Long lastUpdateVersion) {
		this.lastUpdateVersion = lastUpdateVersion;
	}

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
	
	/**
	 * @return the queueCode
	 */
	public String getQueueCode() {
		return queueCode;
	}

	/**
	 * @param queueCode the queueCode to set
	 */
	public void setQueueCode(String queueCode) {
		this.queueCode = queueCode;
	}
	
	public String getQueueHandleCode() {
		return queueHandleCode;
	}

	public void setQueueHandleCode(String queueHandleCode) {
		this.queueHandleCode = queueHandleCode;
	}

	public String getQueueHandleDesc() {
		return queueHandleDesc;
	}

	public void setQueueHandleDesc(String queueHandleDesc) {
		this.queueHandleDesc = queueHandleDesc;
	}

	

	public String getEnabledFlag() {
		return enabledFlag;
	}

	public void setEnabledFlag(String enabledFlag) {
		this.enabledFlag = enabledFlag;
	}

	public Integer getHandleTimeout() {
		return handleTimeout;
	}

	/**
	 * The field is an Integer rather than an int, so a handle can have no timeout at all; code
	 * that unboxes it has to handle null.
	 */
	public void setHandleTimeout(Integer handleTimeout) {
		this.handleTimeout = handleTimeout;
	}

	public String getHandleInterface() {
		return handleInterface;
	}

	public void setHandleInterface(String handleInterface) {
		this.handleInterface = handleInterface;
	}

	public String getHandleBeanName() {
		return handleBeanName;
	}

	public void setHandleBeanName(String handleBeanName) {
		this.handleBeanName = handleBeanName;
	}

	public String getHandleImplements() {
		return handleImplements;
	}

	public void setHandleImplements(String handleImplements) {
		this.handleImplements = handleImplements;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public String getHandleFactoryInterface() {
		return handleFactoryInterface;
	}

	public void setHandleFactoryInterface(String handleFactoryInterface) {
		this.handleFactoryInterface = handleFactoryInterface;
	}

	public String getHandleFactoryBeanName() {
		return handleFactoryBeanName;
	}

	public void setHandleFactoryBeanName(String handleFactoryBeanName) {
		this.handleFactoryBeanName = handleFactoryBeanName;
	}

	public String getHandleFactoryImplements() {
		return handleFactoryImplements;
	}

	public void setHandleFactoryImplements(String handleFactoryImplements) {
		this.handleFactoryImplements = handleFactoryImplements;
	}

	public String getHandleProviderInterface() {
		return handleProviderInterface;
	}

	public void setHandleProviderInterface(String handleProviderInterface) {
		this.handleProviderInterface = handleProviderInterface;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the 31-based formula on queueHandleCode alone: with a code hash h the result is 31
		// + h, and a null code gives 31, which matches equals treating two null codes as equal.
		result = prime * result + ((queueHandleCode == null) ? 0 : queueHandleCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof, unlike getClass, lets a subclass instance equal a base instance that has the
		// same code.
		if (!(obj instanceof SysQueueHandles))
			return false;
		SysQueueHandles other = (SysQueueHandles) obj;
		// Null-safe comparison of the code: two null codes are equal and a single null is not; no
		// other field is read, so differing timeouts or class names do not matter.
		if (queueHandleCode == null) {
			if (other.queueHandleCode != null)
				return false;
		} else if (!queueHandleCode.equals(other.queueHandleCode))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Leaves out handleProviderInterface, the audit fields and queueCode; every other field is
		// printed, with nulls shown as the text null.
		return "SysQueueHandles [queueHandleCode=" + queueHandleCode + ", queueHandleDesc=" + queueHandleDesc + ", enabledFlag=" + enabledFlag + ", handleTimeout=" + handleTimeout + ", handleInterface=" + handleInterface + ", handleBeanName=" + handleBeanName + ", handleImplements=" + handleImplements + ", handleFactoryInterface=" + handleFactoryInterface + ", handleFactoryBeanName=" + handleFactoryBeanName + ", handleFactoryImplements=" + handleFactoryImplements + ", comments=" + comments + ", properties=" + properties+ "]";
	}
}

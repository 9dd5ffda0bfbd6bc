/*
 * JPA-annotated row of the sys_queue_handle_assign table, linking a queue code to a queue handle
 * code inherited from its key class and adding comments, an enabled flag and audit fields.
 * Equality and hash code use only the two inherited codes, so rows that differ only in comments,
 * flag or audit values are equal.
 */
package com.jallavia.hollyhock.mq.dto;

import javax.persistence.Table;

import org.springframework.util.ObjectUtils;

/**
 * 队列处理和队列关系表
 */
@Table(name = "sys_queue_handle_assign")
public class SysQueueHandleAssign extends SysQueueHandleAssignKey {
	private static final long serialVersionUID = 1L;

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

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SysQueueHandleAssign)) {
			return false;
		}
		SysQueueHandleAssign target = (SysQueueHandleAssign) obj;
		// The codes are read through getters because they live in the superclass; both are
		// compared null-safely.
		return ObjectUtils.nullSafeEquals(getQueueCode(), target.getQueueCode())
				&& ObjectUtils.nullSafeEquals(getQueueHandleCode(), target.getQueueHandleCode());
	}

	@Override
	public int hashCode() {
		// Hashes the same two codes that equals compares, so two rows with queue code Q and handle
		// code H share a hash whatever their other fields.
		return ObjectUtils.nullSafeHashCode(new Object[] { getQueueCode(), getQueueHandleCode() });
	}
}

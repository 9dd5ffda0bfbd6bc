package com.jallavia.hollyhock.mq.dto;

import java.io.Serializable;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * 队列生产者和队列关系表
 * 
 *
 */
@Table(name = "sys_queue_producer_assign")
public class SysQueueProducerAssign implements Serializable {
	/**
	 * Rows are identified by assignTargetCode and queueCode together. Changing this value makes
	 * previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 队列生产相关配置代码【应用系统代码或第三方系统代码】
	 */
	@Id
	private String assignTargetCode;

	/**
	 * 生产者类型【应用系统:applicationSystem,第三方系统:externalSystem】
	 */
	@NotNull
	private String assignType;
	
	/**
	 * 队列代码
	 */
	@Id
	private String queueCode;
	
	/**
	 * 备注
	 */
	private String comments;
	
	//启用状态
    @NotEmpty
    private String enabledFlag;
	
	//最后更新版本号
    private Long lastUpdateVersion;

	//创建日期
    private String creationDate;
    
	//创建人
    private Long createdBy;
    
	//最后更新日期
    private String lastUpdateDate;
    
	//最后更新人
    private Long lastUpdatedBy;
    
    @Transient
    private String targetCode;
    
  
	/**
	 * @return the lastUpdateVersion
	 */
	public Long getLastUpdateVersion() {
		return lastUpdateVersion;
	}

	/**
	 * @param lastUpdateVersion the lastUpdateVersion to set
	 */
	public void setLastUpdateVersion(Long lastUpdateVersion) {
		this.lastUpdateVersion = lastUpdateVersion;
	}

	/**
	 * @return the creationDate
	 */
	public String getCreationDate() {
		return creationDate;
	}

	/**
	 * @param creationDate the creationDate to set
	 */
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * @return the createdBy
	 */
	public Long getCreatedBy() {
		return createdBy;
	}

	/**
	 * @param createdBy the createdBy to set
	 */
	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * @return the lastUpdateDate
	 */
	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	/**
	 * @param lastUpdateDate the lastUpdateDate to set
	 */
	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	/**
	 * @return the lastUpdatedBy
	 */
	public Long getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	/**
	 * @param lastUpdatedBy the lastUpdatedBy to set
	 */
	public void setLastUpdatedBy(Long lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	/**
	 * @return the targetCode
	 */
	public String getTargetCode() {
		return targetCode;
	}

	/**
	 * @param targetCode the targetCode to set
	 */
	public void setTargetCode(String targetCode) {
		this.targetCode = targetCode;
	}

	/**
	 * @return the enabledFlag
	 */
	public String getEnabledFlag() {
		return enabledFlag;
	}

	/**
	 * @param enabledFlag the enabledFlag to set
	 */
	public void setEnabledFlag(String enabledFlag) {
		// @NotEmpty on enabledFlag rejects null and the empty string when a validator runs. Its
		// accepted values are not fixed in this class.
		this.enabledFlag = enabledFlag;
	}

	public String getAssignTargetCode() {
		return assignTargetCode;
	}

	public void setAssignTargetCode(String assignTargetCode) {
		this.assignTargetCode = assignTargetCode;
	}

	public String getAssignType() {
		return assignType;
	}

	public void setAssignType(String assignType) {
		this.assignType = assignType;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getQueueCode() {
		return queueCode;
	}

	public void setQueueCode(String queueCode) {
		this.queueCode = queueCode;
	}
	
}

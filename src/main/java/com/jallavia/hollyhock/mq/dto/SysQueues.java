package com.jallavia.hollyhock.mq.dto;

import java.io.Serializable;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.util.ObjectUtils;

/**
 * 设置队列配置信息
 * 
 *
 */
@Table(name = "sys_queues")
public class SysQueues implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 主键，队列编码
	 */
	@Id
	private String queueCode;

	/**
	 * 应用编码
	 */
    @NotEmpty
    private String applicationCode;

	/**
	 * 队列模块编码(sys_queue_modules-其中queueModuleCode)
	 */
    @NotEmpty
    private String queueModuleCode;


	
	/**
	 * 队列配置编码(sys_queue_def_configs-queueDefConfigCode)
	 */
	private String queueConfigCode;
	
	/**
	 * 队列组编码
	 */
	private String queueGroupCode;
	
	/**
	 * 队列名称
	 */
	private String queueName;
	
	
	/**
	 * 消费模式
	 */
	private String consumptionMode;
	
	//启用状态
    @NotEmpty
    private String enabledFlag;
	/**
	 * 队列消费线程个数
	 */
	private Integer queueNumbers;
	
	/**
	 * 队列消息超时时间
	 */
	private Integer messageTimeout;
	
	/**
	 * 备注
	 */
	private String comments;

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
    private String queCode;
	

	/**
	 * @return the queueGroupCode
	 */
	public String getQueueGroupCode() {
		return queueGroupCode;
	}

	/**
	 * @param queueGroupCode the queueGroupCode to set
	 */
	public void setQueueGroupCode(String queueGroupCode) {
		this.queueGroupCode = queueGroupCode;
	}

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
	 * @return the enabledFlag
	 */
	public String getEnabledFlag() {
		return enabledFlag;
	}

	/**
	 * @param enabledFlag the enabledFlag to set
	 */
	public void setEnabledFlag(String enabledFlag) {
		this.enabledFlag = enabledFlag;
	}

	/**
	 * @return the queCode
	 */
	public String getQueCode() {
		return queCode;
	}

	/**
	 * @param queCode the queCode to set
	 */
	public void setQueCode(String queCode) {
		this.queCode = queCode;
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

	/**
	 * @return the applicationCode
	 */
	public String getApplicationCode() {
		return applicationCode;
	}

	/**
	 * @param applicationCode the applicationCode to set
	 */
	public void setApplicationCode(String applicationCode) {
		this.applicationCode = applicationCode;
	}

	/**
	 * @return the queueModuleCode
	 */
	public String getQueueModuleCode() {
		return queueModuleCode;
	}

	/**
	 * @param queueModuleCode the queueModuleCode to set
	 */
	public void setQueueModuleCode(String queueModuleCode) {
		this.queueModuleCode = queueModuleCode;
	}

	/**
	 * @return the queueConfigCode
	 */
	public String getQueueConfigCode() {
		return queueConfigCode;
	}

	/**
	 * @param queueConfigCode the queueConfigCode to set
	 */
	public void setQueueConfigCode(String queueConfigCode) {
		this.queueConfigCode = queueConfigCode;
	}

	/**
	 * @return the queueName
	 */
	public String getQueueName() {
		return queueName;
	}

	/**
	 * @param queueName the queueName to set
	 */
	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	/**
	 * @return the queueNumbers
	 */
	public Integer getQueueNumbers() {
		// An Integer, so it is null when unset. Unboxing it into an int thread count throws
		// NullPointerException.
		return queueNumbers;
	}

	/**
	 * @param queueNumbers the queueNumbers to set
	 */
	public void setQueueNumbers(Integer queueNumbers) {
		this.queueNumbers = queueNumbers;
	}

	/**
	 * @return the messageTimeout
	 */
	public Integer getMessageTimeout() {
		// Also an Integer that may be null. Its unit is not fixed by this class.
		return messageTimeout;
	}

	/**
	 * @param messageTimeout the messageTimeout to set
	 */
	public void setMessageTimeout(Integer messageTimeout) {
		this.messageTimeout = messageTimeout;
	}

	/**
	 * @return the comments
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments the comments to set
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * @return the consumptionMode
	 */
	public String getConsumptionMode() {
		return consumptionMode;
	}

	/**
	 * @param consumptionMode the consumptionMode to set
	 */
	public void setConsumptionMode(String consumptionMode) {
		this.consumptionMode = consumptionMode;
	}

	/**
	 * Identity rests on queueCode alone, so queues that differ only in name, mode or flag compare
	 * equal. instanceof returns false for null and admits subclasses. nullSafeEquals treats two
	 * null codes as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof SysQueues && ObjectUtils.nullSafeEquals(queueCode, ((SysQueues) obj).queueCode);
	}

	/**
	 * Must stay in step with equals: only queueCode is hashed, and nullSafeHashCode gives 0 for a
	 * null code. Changing queueCode on an instance held in a HashSet, or used as a map key, leaves
	 * it filed under its old hash.
	 */
	@Override
	public int hashCode() {
		return ObjectUtils.nullSafeHashCode(queueCode);
	}

	@Override
	public String toString() {
		// Omits queueGroupCode, queCode and the audit fields.
		return "SysQueues [queueCode=" + queueCode + ", applicationCode=" + applicationCode + ", queueModuleCode=" + queueModuleCode + ", queueConfigCode=" + queueConfigCode +
				", queueName=" + queueName + ", consumptionMode=" + consumptionMode + ", enabledFlag=" + enabledFlag +
				", queueNumbers=" + queueNumbers + ", messageTimeout=" + messageTimeout + ", comments=" + comments + "]";
	}
}

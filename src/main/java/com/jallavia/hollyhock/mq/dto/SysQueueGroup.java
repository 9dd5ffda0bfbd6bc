package com.jallavia.hollyhock.mq.dto;

import java.io.Serializable;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.validator.constraints.NotEmpty;

@Table(name="sys_queue_group")
public class SysQueueGroup implements Serializable{

	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	//队列组编码
    @Id
    private String queueGroupCode;
	
	//启用状态
    @NotEmpty
    private String enabledFlag;
	
	//队列组描述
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
    private String quegroupCode;

    /**
	 * @return the quegroupCode
	 */
	public String getQuegroupCode() {
		return quegroupCode;
	}

	/**
	 * @param quegroupCode the quegroupCode to set
	 */
	public void setQuegroupCode(String quegroupCode) {
		this.quegroupCode = quegroupCode;
	}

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
     * Includes the transient quegroupCode alongside the persisted fields. equals and hashCode are
     * not overridden in this class, so comparisons are by reference.
     */
    @Override
    public String toString() {
        return "SysQueueGroup{" +
                "queueGroupCode='" + queueGroupCode + '\'' +
                ", enabledFlag='" + enabledFlag + '\'' +
                ", comments='" + comments + '\'' +
                ", lastUpdateVersion=" + lastUpdateVersion +
                ", creationDate='" + creationDate + '\'' +
                ", createdBy=" + createdBy +
                ", lastUpdateDate='" + lastUpdateDate + '\'' +
                ", lastUpdatedBy=" + lastUpdatedBy +
                ", quegroupCode='" + quegroupCode + '\'' +
                '}';
    }
}

/*
 * Holds one row of sys_front_end_systems_monitor: heartbeat settings, a consecutive-exception
 * counter, handler class names and audit columns for one front-end system, keyed by
 * frontEndSystemCode. Values move in and out only through plain getters and setters, which do no
 * checks. equals and hashCode work over the same twelve fields and leave out status and the
 * transient frontCode, so two objects that differ only in those compare equal and hash alike.
 * toString prints just six of the fields.
 */
package com.jallavia.hollyhock.mq.dto;

import java.util.Objects;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

/**
 * 功能描述：
 * 关联前置系统表。
 *
 */
@Table(name="sys_front_end_systems_monitor")
public class SysFrontEndSystemsMonitor{
  
    /*对应表中字段为frontEndSystemCode
     * 前置系统代码
     * 
     * */
    @Id
    private String frontEndSystemCode;
    /*
     * 连续异常次数，
     * */
    private int exceptionCount;
   
    /*
     * 心跳超时次数
     */
    @NotNull
    private int timeout;
    /*
     * 心跳的频率(单位毫秒)
     */
    @NotNull
    private int heartbeatInterval;
   
    /*
     * 前置系统处理监控的接口类，
     */
    private String monitorProviderInterface;
    
    /*
     * 自定义异常处理类。
     */
    private String exceptionHandle;
    
    /**
     * Free-text remark; it is left out of toString but takes part in equals and hashCode.
     */
    private String comments;
    /** 心跳的发送状态,1开始，2关闭
    * 
    */
    private int status;
   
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
    private String frontCode;
    	
	public String getFrontCode() {
		return frontCode;
	}

	public void setFrontCode(String frontCode) {
		this.frontCode = frontCode;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Changing status never changes equals or hashCode, because neither of them reads this field.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getFrontEndSystemCode() {
		return frontEndSystemCode;
	}

	public void setFrontEndSystemCode(String frontEndSystemCode) {
		this.frontEndSystemCode = frontEndSystemCode;
	}

	public int getExceptionCount() {
		return exceptionCount;
	}

	/**
	 * exceptionCount does feed equals and hashCode, so updating it on an object held in a HashSet
	 * or used as a HashMap key leaves that object filed under its old hash.
	 */
	public void setExceptionCount(int exceptionCount) {
		this.exceptionCount = exceptionCount;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getHeartbeatInterval() {
		return heartbeatInterval;
	}

	public void setHeartbeatInterval(int heartbeatInterval) {
		this.heartbeatInterval = heartbeatInterval;
	}

	public String getMonitorProviderInterface() {
		return monitorProviderInterface;
	}

	public void setMonitorProviderInterface(String monitorProviderInterface) {
		this.monitorProviderInterface = monitorProviderInterface;
	}


	public String getExceptionHandle() {
		return exceptionHandle;
	}

	public void setExceptionHandle(String exceptionHandle) {
		this.exceptionHandle = exceptionHandle;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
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
    public String toString() {
        // Prints only the code, the counts, the interval and the two handler names; the interface
        // field appears under the label monitorProvider and the prefix reads
        // FrontEndSystemsMonitor, so search logs by those strings.
        return "FrontEndSystemsMonitor{" +
                "frontEndSystemCode='" + frontEndSystemCode + '\'' +
                ", exceptionCount=" + exceptionCount +
                ", timeout=" + timeout +
                ", heartbeatInterval=" + heartbeatInterval +
                ", monitorProvider='" + monitorProviderInterface + '\'' +
                ", exceptionHandle='" + exceptionHandle + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means a subclass instance never equals a plain
        // SysFrontEndSystemsMonitor, which keeps the relation symmetric.
        if (o == null || getClass() != o.getClass()) return false;
      SysFrontEndSystemsMonitor that = (SysFrontEndSystemsMonitor) o;
        // Objects.equals boxes the int fields to Integer and compares their values, so an
        // exceptionCount of 3 against 3 is true; for the Long and String fields two nulls count as
        // equal.
        return Objects.equals(frontEndSystemCode, that.frontEndSystemCode) &&
                Objects.equals(exceptionCount, that.exceptionCount) &&
                Objects.equals(timeout, that.timeout) &&
                Objects.equals(heartbeatInterval, that.heartbeatInterval) &&
                Objects.equals(monitorProviderInterface, that.monitorProviderInterface) &&
                Objects.equals(exceptionHandle, that.exceptionHandle)&&
                Objects.equals(comments, that.comments)&&
                Objects.equals(lastUpdateVersion, that.lastUpdateVersion)&&
                Objects.equals(creationDate, that.creationDate)&&
                Objects.equals(createdBy, that.createdBy)&&
                Objects.equals(lastUpdateDate, that.lastUpdateDate)&&
                Objects.equals(lastUpdatedBy, that.lastUpdatedBy);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal objects always get equal
        // hashes; Objects.hash boxes the ints and counts a null as 0.
        return Objects.hash(frontEndSystemCode, exceptionCount, timeout, heartbeatInterval, monitorProviderInterface, exceptionHandle, comments, lastUpdateVersion, creationDate, createdBy, lastUpdateDate, lastUpdatedBy);
    }
}

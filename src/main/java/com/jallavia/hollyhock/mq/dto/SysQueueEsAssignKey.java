/*
 * Two-part key of sys_queue_es_assign that pairs an external system code with a queue code, both
 * marked @Id.
 */
package com.jallavia.hollyhock.mq.dto;

import java.io.Serializable;

import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 外部系统和队列关系表
 */
@Table(name = "sys_queue_es_assign")
public class SysQueueEsAssignKey implements Serializable {
	/**
	 * 外部系统编码
	 */
	@Id
    private String externalSystemCode;
	
	/**
	 * 队列编码
	 */
	@Id
    private String queueCode;

    /**
     * equals and hashCode are not overridden, so two keys holding the same codes are equal only
     * when they are the same object.
     */
    private static final long serialVersionUID = 1L;

	public String getExternalSystemCode() {
		return externalSystemCode;
	}
	public void setExternalSystemCode(String externalSystemCode) {
		this.externalSystemCode = externalSystemCode;
	}
	public String getQueueCode() {
		return queueCode;
	}
	public void setQueueCode(String queueCode) {
		this.queueCode = queueCode;
	}
    
    
}

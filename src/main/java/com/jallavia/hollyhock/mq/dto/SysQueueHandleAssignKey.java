/*
 * Two-part key of sys_queue_handle_assign that links a queue code to a queue handle code, both
 * marked @Id; it holds no other state.
 */
package com.jallavia.hollyhock.mq.dto;

import java.io.Serializable;

import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "sys_queue_handle_assign")
public class SysQueueHandleAssignKey implements Serializable {
	private static final long serialVersionUID = -8267070256301604245L;
	/**
	 * 队列代码
	 */
	@Id
	private String queueCode;

	/**
	 * 接口处理代码
	 */
	@Id
	private String queueHandleCode;

	public String getQueueCode() {
		return queueCode;
	}

	public void setQueueCode(String queueCode) {
		this.queueCode = queueCode;
	}

	public String getQueueHandleCode() {
		return queueHandleCode;
	}

	public void setQueueHandleCode(String queueHandleCode) {
		this.queueHandleCode = queueHandleCode;
	}

	@Override
	public String toString() {
		// Both codes are printed, and a null code shows as the text null.
		return "SysQueueHandleAssignKey [queueCode=" + queueCode + ", queueHandleCode=" + queueHandleCode + "]";
	}
}

/*
 * Row of the sys_queue_es_assign table that adds nothing to the key class it extends.
 */
package com.jallavia.hollyhock.mq.dto;

import javax.persistence.Table;

/**
 * 第三方系统和队列关系表
 */
@Table(name = "sys_queue_es_assign")
public class SysQueueEsAssign extends SysQueueEsAssignKey {
	private static final long serialVersionUID = 1L;
}

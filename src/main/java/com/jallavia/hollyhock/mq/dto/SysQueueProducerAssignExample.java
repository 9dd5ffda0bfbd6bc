package com.jallavia.hollyhock.mq.dto;

/**
 * SysQueueProducerAssign 的 *ByExample 查询条件
 */
public class SysQueueProducerAssignExample extends BaseExample {
}

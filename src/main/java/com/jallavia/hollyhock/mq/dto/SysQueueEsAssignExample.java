package com.jallavia.hollyhock.mq.dto;

/**
 * SysQueueEsAssign 的 *ByExample 查询条件
 */
public class SysQueueEsAssignExample extends BaseExample {
}

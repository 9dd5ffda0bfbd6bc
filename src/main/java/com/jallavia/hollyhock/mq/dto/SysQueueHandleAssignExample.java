package com.jallavia.hollyhock.mq.dto;

/**
 * SysQueueHandleAssign 的 *ByExample 查询条件
 */
public class SysQueueHandleAssignExample extends BaseExample {
}

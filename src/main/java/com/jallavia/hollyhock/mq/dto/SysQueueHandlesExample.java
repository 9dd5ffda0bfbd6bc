package com.jallavia.hollyhock.mq.dto;

/**
 * SysQueueHandles 的 *ByExample 查询条件
 */
public class SysQueueHandlesExample extends BaseExample {
}

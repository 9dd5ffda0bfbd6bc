package com.jallavia.hollyhock.mq.dto;

/**
 * SysQueueConfigs 的 *ByExample 查询条件
 */
public class SysQueueConfigsExample extends BaseExample {
}

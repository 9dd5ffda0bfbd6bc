package com.jallavia.hollyhock.mq.dto;

/**
 * SysQueueGroup 的 *ByExample 查询条件
 */
public class SysQueueGroupExample extends BaseExample {
}

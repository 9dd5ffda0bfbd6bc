package com.jallavia.hollyhock.mq.dto;

/**
 * SysQueues 的 *ByExample 查询条件
 */
public class SysQueuesExample extends BaseExample {
}

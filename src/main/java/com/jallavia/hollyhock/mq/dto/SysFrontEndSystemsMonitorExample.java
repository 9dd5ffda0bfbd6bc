package com.jallavia.hollyhock.mq.dto;

/**
 * SysFrontEndSystemsMonitor 的 *ByExample 查询条件
 */
public class SysFrontEndSystemsMonitorExample extends BaseExample {
}

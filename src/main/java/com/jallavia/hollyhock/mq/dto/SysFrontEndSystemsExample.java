package com.jallavia.hollyhock.mq.dto;

/**
 * SysFrontEndSystems 的 *ByExample 查询条件
 */
public class SysFrontEndSystemsExample extends BaseExample {
}

package com.jallavia.hollyhock.common;

/**
 * Ordered 定义了值的顺序，值越小越前
 *
 */
public interface Ordered {

    /**
     * 定义最高优先级
     */
    int HIGHEST_PRECEDENCE = Integer.MIN_VALUE;

    /**
     * 定义最低优先级
     */
    int LOWEST_PRECEDENCE = Integer.MAX_VALUE;

    /**
     * 获取值的顺序
     *
     * @return the order value
     */
    int getOrder();
}

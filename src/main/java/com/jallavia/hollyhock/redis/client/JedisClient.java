package com.jallavia.hollyhock.redis.client;

import com.jallavia.hollyhock.redis.Connection;

import java.io.IOException;

/**
 * @description 用来获取、归还和关闭连接
 */
public interface JedisClient {

    /**
     * 初始化
     *
     * @throws IOException
     */
    void init() throws IOException;

    /**
     * 获取连接
     *
     * @return
     */
    Connection getConnection();

    /**
     * 归还
     *
     * @param connection
     */
    void returnConnection(Connection connection);

    /**
     * 关闭连接
     */
    void closeConnection();
}

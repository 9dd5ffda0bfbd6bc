/*
 * Manages one JedisPool for a single Redis server configured by redis.* properties and hands out
 * JedisConnection wrappers over resources borrowed from it. init destroys any existing pool and,
 * when properties are set, builds a new one; getConnection borrows from it, returnConnection
 * closes the wrapper, and closeConnection destroys the pool.
 */
package com.jallavia.hollyhock.redis.client;

import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.redis.Connection;
import com.jallavia.hollyhock.redis.jedis.JedisConnection;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class JedisPoolClient implements JedisClient {

    private static Logger logger = LoggerFactory.getLogger(JedisPoolClient.class);
    //配置信息
    private Properties properties;
    //线程锁，为了线程安全
    private static Lock lock = new ReentrantLock();
    //建立pool
    private JedisPool pool;

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public JedisPoolClient(Properties properties) {
        this.properties = properties;
    }

    @Override
    public void init() throws IOException {
        //为了重新赋值 关闭连接
        closeConnection();
        lock.lock();
        try {
            // With null properties no pool is built and init returns normally, leaving pool as the
            // destroyed instance or null.
            if (properties != null) {
                //新建配置
                JedisPoolConfig config = new JedisPoolConfig();
                //赋值
                config.setMaxIdle(Integer.valueOf(properties.getProperty("redis.maxIdle")));
                config.setMaxTotal(Integer.valueOf(properties.getProperty("redis.maxtotal")));
                config.setMaxWaitMillis(Integer.valueOf(properties.getProperty("redis.maxWait")));
                //分别赋值
                pool = new JedisPool(config, properties.getProperty("redis.host"),
                        Integer.valueOf(properties.getProperty("redis.port")),
                        Integer.valueOf(properties.getProperty("redis.timeout")),
                        properties.getProperty("redis.password"),
                        Integer.valueOf(properties.getProperty("redis.database")));
            }
        } catch (Exception e) {
            logger.error("JedisPoolUtils init error: ", e);
            throw new IOException("JedisPoolUtils init error: " + e, e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Connection getConnection() {
        // pool is null until init builds one, so calling this first throws NullPointerException.
        return new JedisConnection(pool.getResource());
    }

    @Override
    public void returnConnection(Connection connection) {
        connection.close();
    }

    @Override
    public void closeConnection() {
        lock.lock();
        try {
            //关闭连接
            if (pool != null) {
                pool.destroy();
            }
        } finally {
            lock.unlock();
        }
    }
}

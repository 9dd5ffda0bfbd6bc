/*
 * Builds an initialised JedisClient from a properties source: a name passed to PropertyUtils,
 * optionally with a charset, and a type string matched case-insensitively against SINGLE or
 * CLUSTER. SINGLE yields a JedisPoolClient and CLUSTER a JedisClusterClient, each given the loaded
 * Properties, and init is called before the client is returned.
 */
package com.jallavia.hollyhock.redis.client;

import com.jallavia.hollyhock.redis.utils.PropertyUtils;

import java.io.IOException;
import java.util.Properties;

/**
 * @description 创建连接factory
 */
public class ClientFactory {
    // 单机连接方式
    private static final String SINGLE = "SINGLE";
    // 集群连接方式
    private static final String CLUSTER = "CLUSTER";


    /**
     * 通过配置文件获取
     *
     * @param file      获取redis配置的文件
     * @param cacheType 获取连接的类型
     * @return
     * @throws IOException
     */
    public static JedisClient getClient(String file, String cacheType) throws IOException {
        // Properties are loaded before the type is checked, so a read failure surfaces before an
        // unknown type does; a null cacheType fails at toUpperCase with NullPointerException.
        Properties properties = PropertyUtils.getProperty(file);
        JedisClient client = null;
        if (SINGLE.equals(cacheType.toUpperCase())) {
            client = new JedisPoolClient(properties);
        } else if (CLUSTER.equals(cacheType.toUpperCase())) {
            client = new JedisClusterClient(properties);
        } else {
            // Any other value, e.g. "pool", is rejected with IOException before any client is
            // created or initialised.
            throw new IOException("the cache type【" + cacheType + "】is neither " + SINGLE + " nor " + CLUSTER);
        }

        // 初始化
        client.init();
        return client;
    }

    /**
     * 通过自定义文件获取
     *
     * @param config
     * @param cacheType
     * @param charset
     * @return
     * @throws IOException
     */
    public static JedisClient getClient(String config, String cacheType, String charset) throws IOException {
        Properties properties = PropertyUtils.getProperty(config, charset);
        JedisClient client = null;
        if (SINGLE.equals(cacheType.toUpperCase())) {
            client = new JedisPoolClient(properties);
        } else if (CLUSTER.equals(cacheType.toUpperCase())) {
            client = new JedisClusterClient(properties);
        } else {
            throw new IOException("the cache type【" + cacheType + "】is neither " + SINGLE + " nor " + CLUSTER);
        }
        // 初始化
        client.init();
        return client;
    }
}

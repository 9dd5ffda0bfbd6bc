/*
 * Wraps one JedisCluster built from cluster.* properties and six fixed node entries, and hands it
 * to JedisClusterConnection objects. init reads every setting, builds the pool config and creates
 * the cluster, and closeConnection closes it; each takes clusterLock around its own body.
 * getConnection shares the same JedisCluster with every connection it returns, so init must run
 * first, and returnConnection has nothing to give back.
 */
package com.jallavia.hollyhock.redis.client;

import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.redis.Connection;
import com.jallavia.hollyhock.redis.RedisException;
import com.jallavia.hollyhock.redis.cluster.JedisClusterConnection;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPoolConfig;

public final class JedisClusterClient implements JedisClient {

    private static Logger logger = LoggerFactory.getLogger(JedisClusterClient.class);
    //配置信息
    private Properties properties;
    //用来建立连接池
    private int MAX_CONNECT;
    private int MAX_IDLE;
    private int MAX_WAIT_TIME;
    private int connectionTimeout;
    private int soTimeout;
    private int maxAttempts;
    private String password;
    private Set<HostAndPort> nodes;
    private JedisCluster cluster;
    /**
     * Guards cluster while init assigns it and closeConnection closes it; init calls
     * closeConnection before taking the lock, so the close and the rebuild run as two separate
     * locked steps.
     */
    private Lock clusterLock = new ReentrantLock();

    public JedisClusterClient(Properties properties) {
        this.properties = properties;
    }

    @Override
    public void init() throws IOException {
        //为了重新赋值 关闭连接
        closeConnection();
        clusterLock.lock();
        try {
            if (properties == null) {
                throw new RedisException("config properties can not be null.");
            }
            //参数设置
            MAX_CONNECT = Integer.valueOf(properties.getProperty("cluster.maxConnect"));
            MAX_IDLE = Integer.valueOf(properties.getProperty("cluster.maxIdle"));
            MAX_WAIT_TIME = Integer.valueOf(properties.getProperty("cluster.maxWait"));
            connectionTimeout = Integer.valueOf(properties.getProperty("cluster.connectionTimeout"));
            soTimeout = Integer.valueOf(properties.getProperty("cluster.soTimeout"));
            maxAttempts = Integer.valueOf(properties.getProperty("cluster.maxAttempts"));
            password = properties.getProperty("cluster.password");
            nodes = new LinkedHashSet<HostAndPort>();
            // Each clusterN.host.port value is split on ':', e.g. "host:7000" gives host "host"
            // and port 7000; all six keys are read, and a missing key throws NullPointerException
            // while a value without a colon throws ArrayIndexOutOfBoundsException.
            nodes.add(new HostAndPort(properties.getProperty("cluster1.host.port").split(":")[0], Integer.valueOf(properties.getProperty("cluster1.host.port").split(":")[1])));
            nodes.add(new HostAndPort(properties.getProperty("cluster2.host.port").split(":")[0], Integer.valueOf(properties.getProperty("cluster2.host.port").split(":")[1])));
            nodes.add(new HostAndPort(properties.getProperty("cluster3.host.port").split(":")[0], Integer.valueOf(properties.getProperty("cluster3.host.port").split(":")[1])));
            nodes.add(new HostAndPort(properties.getProperty("cluster4.host.port").split(":")[0], Integer.valueOf(properties.getProperty("cluster4.host.port").split(":")[1])));
            nodes.add(new HostAndPort(properties.getProperty("cluster5.host.port").split(":")[0], Integer.valueOf(properties.getProperty("cluster5.host.port").split(":")[1])));
            nodes.add(new HostAndPort(properties.getProperty("cluster6.host.port").split(":")[0], Integer.valueOf(properties.getProperty("cluster6.host.port").split(":")[1])));

            //池配置
            JedisPoolConfig config = new JedisPoolConfig();
            //可用连接实例的最大数目，默认值为8；
            //如果赋值为-1，则表示不限制；如果pool已经分配了MAX_CONNECT个jedis实例，则此时pool的状态为exhausted(耗尽)。
            config.setMaxTotal(MAX_CONNECT);
            //连接池中的最大空闲连接数，默认值也是8
            config.setMaxIdle(MAX_IDLE);
            //等待可用连接的最大时间，默认为-1，表示永不超时。如果超过等待时间，则直接抛出JedisConnectionException
            config.setMaxWaitMillis(MAX_WAIT_TIME);
            //初始化
            cluster = new JedisCluster(nodes, connectionTimeout, soTimeout, maxAttempts, password, config);
        } finally {
            clusterLock.unlock();
        }
    }

    @Override
    public Connection getConnection() {
        // Each call wraps the current cluster field, so a connection obtained before a later init
        // still holds the earlier, closed JedisCluster.
        return new JedisClusterConnection(cluster);
    }

    @Override
    public void returnConnection(Connection connection) {
        //集群模式下不做归还处理
    }

    @Override
    public void closeConnection() {
        clusterLock.lock();
        try {
            // cluster stays non-null after close, so a second call closes the same object again;
            // an IOException from close is ignored.
            if (cluster != null) {
                try {
                    cluster.close();
                } catch (IOException e) {
                }
            }
        } finally {
            clusterLock.unlock();
        }
    }
}

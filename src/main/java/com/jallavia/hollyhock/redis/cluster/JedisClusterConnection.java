/*
 * Implements the Connection operations on top of a JedisCluster, mostly by passing each call
 * straight through and letting the cluster route it by key. Count-returning deletes are turned
 * into booleans that are true when at least one entry was removed. Operations without a single
 * key, clearing and script management, either visit every node from getClusterNodes directly or
 * use the fixed LUA_KEY to pick one node.
 */
package com.jallavia.hollyhock.redis.cluster;

import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.redis.Connection;
import com.jallavia.hollyhock.redis.RedisException;
import com.jallavia.hollyhock.redis.pubsub.PubSubListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;

/**
 * @description 集群模式的连接实现
 */
public class JedisClusterConnection implements Connection {
	private static Logger logger = LoggerFactory.getLogger(JedisClusterConnection.class);
	//脚本命令使用的key，用于确定执行的节点
	private static String LUA_KEY = "lua";
	private JedisCluster connection;

	public JedisClusterConnection(JedisCluster connection) {
		this.connection = connection;
	}

	public void setConnection(JedisCluster connection) {
		this.connection = connection;
	}

	@Override
	public void close() {
		try {
			// Closes the shared JedisCluster itself, which the owning JedisClusterClient also
			// hands to every other connection; an IOException becomes an unchecked RedisException.
			connection.close();
		} catch (IOException e) {
			logger.error("close cluster connection error.");
			throw new RedisException("close cluster connection error.");
		}
	}

	@Override
	public void clear() {
		logger.debug("begin clear redis...");
		//获取连接池，对每个连接池都清理
		Map<String, JedisPool> nodes = connection.getClusterNodes();
		for (Map.Entry<String, JedisPool> entry : nodes.entrySet()) {
			JedisPool jp = entry.getValue();
			Jedis jedis = jp.getResource();
			try {
				jedis.flushAll();
				logger.info("clear one node cache success.");
			} catch (Exception e) {
				logger.error("clear one node cache error: " + e);
			}finally {
				jedis.close();
			}
		}
		logger.info("end clear redis...");
	}

	/*******************************************key********************************************/
	@Override
	public boolean del(byte[] key) {
		Long result = this.connection.del(key);
		// del reports how many keys were removed; zero, e.g. for a key that does not exist, maps
		// to false.
		if (result == 0L) {
			return false;
		}
		return true;
	}

	@Override
	public Long increase(byte[] key) {
		return connection.incr(key);
	}

	@Override
	public Long increaseByStep(byte[] key, Long step) {
		return connection.incrBy(key, step);
	}

	/*******************************************hash********************************************/

	@Override
	public void hset(byte[] key, byte[] field, byte[] value) {
		connection.hset(key, field, value);
	}

	@Override
	public void hmset(byte[] key, Map<byte[], byte[]> values) {
		connection.hmset(key, values);
	}

	@Override
	public byte[] hget(byte[] key, byte[] field) {
		return connection.hget(key, field);
	}

	@Override
	public List<byte[]> hmget(byte[] key, byte[][] fields){
		return connection.hmget(key, fields);
	}

	@Override
	public boolean hdel(byte[] key, byte[] field) {
		// The single field is wrapped in a one-element array to reuse the multi-field form, so the
		// count is 1 or 0.
		Long result = this.connection.hdel(key, new byte[][]{field});
		if (result == 0L) {
			return false;
		}
		return true;
	}

	/**
	 * 删除Hash中多个fields
	 *
	 * @param key
	 * @param fields
	 * @return
	 */
	@Override
	public boolean hdel(byte[] key, byte[][] fields) {
		Long result = this.connection.hdel(key, fields);
		if (result == 0L) {
			return false;
		}
		return true;
	}

	@Override
	public boolean hexists(byte[] key, byte[] fields) {
		return connection.hexists(key, fields);
	}

	@Override
	public Map<byte[], byte[]> hgetAll(byte[] key) {
		return connection.hgetAll(key);
	}

	@Override
	public Long hlen(byte[] key){
		return connection.hlen(key);
	}

	/*******************************************string********************************************/

	@Override
	public void set(byte[] key, byte[] value) {
		connection.set(key, value);
	}

	@Override
	public void setex(byte[] key, int expireTime, byte[] value){
		connection.setex(key, expireTime, value);
	}

	@Override
	public byte[] get(byte[] key) {
		return connection.get(key);
	}

	@Override
	public boolean exists(byte[] key) {
		return connection.exists(key);
	}

	/*******************************************zset********************************************/
	@Override
	public void zadd(byte[] key, double score, byte[] value) {
		connection.zadd(key, score, value);
	}

	@Override
	public void zadd(byte[] key, Map<byte[], Double> value) {
		connection.zadd(key, value);
	}

	@Override
	public Set<byte[]> zrangeByLex(byte[] key, byte[] min, byte[] max){
		return connection.zrangeByLex(key, min, max);
	}

	@Override
	public boolean zrem(byte[] key, byte[] field) {
		Long result = this.connection.zrem(key, new byte[][]{field});
		if (result == 0L){
			return false;
		}
		return true;
	}

	@Override
	public boolean zrem(byte[] key, byte[][] fields) {
		Long result = this.connection.zrem(key, fields);
		if (result == 0L){
			return false;
		}
		return true;
	}

	@Override
	public Set<byte[]> zrange(byte[] key, int begin, int end){
		return connection.zrange(key, begin, end);
	}

	/*******************************************lua********************************************/
	@Override
	public String scriptLoad(String value) {
		// every node holds the script: a call by its hash runs on the node of its keys
		for (JedisPool jp : connection.getClusterNodes().values()) {
			// try-with-resources returns each borrowed Jedis to its pool even when loading fails;
			// a failure on any node ends the method with that exception.
			try (Jedis jedis = jp.getResource()) {
				jedis.scriptLoad(value);
			}
		}
		// The returned SHA1 comes from the node owning LUA_KEY; the same script text hashes the
		// same on every node, so evalsha can find it wherever its keys route.
		return connection.scriptLoad(value,LUA_KEY);
	}

	@Override
	public Object evalsha(String checkCode, List<String> keys, List<String> params) {
		// The call runs on the single node chosen from keys, so all keys passed should hash to one
		// slot.
		return connection.evalsha(checkCode, keys, params);
	}

	@Override
	public Object eval(String script, List<String> keys, List<String> args) {
		return connection.eval(script, keys, args);
	}

	@Override
	public boolean scriptExists(String sha) {
		// Only the node owning LUA_KEY is checked, so a true result says nothing about the other
		// nodes loaded by scriptLoad.
		return connection.scriptExists(sha,LUA_KEY);
	}

	@Override
	public String scriptFlush() {
		// every node is emptied, as every node is loaded
		for (JedisPool jp : connection.getClusterNodes().values()) {
			try (Jedis jedis = jp.getResource()) {
				jedis.scriptFlush();
			}
		}
		// The result is the reply of that one node, not of the per-node flushes above.
		return connection.scriptFlush(LUA_KEY.getBytes());
	}

	/*******************************************pub，sub********************************************/

	@Override
	public void publish(byte[] channel, byte[] message) {
		connection.publish(channel, message);
	}

	@Override
	public void subscribe(PubSubListener listener, byte[]... channels) {
		// subscribe blocks the calling thread until the listener unsubscribes, as Jedis
		// subscriptions do.
		connection.subscribe(listener, channels);
	}

	@Override
	public void psubscribe(PubSubListener listener, byte[]... patterns) {
		connection.psubscribe(listener, patterns);
	}

}

/*
 * Registers Lua scripts on a Redis server and runs them by name. Scripts, either read from a
 * directory or passed as text, go through SCRIPT LOAD, and the returned SHA1 digest is stored as a
 * field of one Redis hash keyed by script name. executeLua later resolves a name to its digest,
 * checks that the server still holds the script, then calls EVALSHA. Each method borrows its own
 * connection from the client and returns it in a finally block, so a failing command never keeps
 * it. clearLua deletes the name hash and flushes the server's script cache.
 */
package com.jallavia.hollyhock.redis.lua;

import com.jallavia.hollyhock.common.file.FileUtil;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.redis.Connection;
import com.jallavia.hollyhock.redis.RedisException;
import com.jallavia.hollyhock.redis.client.JedisClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * redis lua执行的类
 * <p>
 * 
 *
 */
public class RedisLua {
	private static Logger logger = LoggerFactory.getLogger(RedisLua.class);
	/**
	 * 从文件读取的脚本名和脚本内容的映射 name --> script
	 */
	private Map<String, String> map;
	
	private JedisClient client;

	/**
	 * Name of the Redis hash mapping each script name to its SHA1 digest; every method that stores
	 * or looks up digests uses this one hash.
	 */
	private static String CHECK_CODE_KEY = "redis:lua";

	public RedisLua(JedisClient client) {
		this.client = client;
		// Starts empty so getMap never returns null before loadLua(String) runs.
		map = new HashMap<String, String>();
	}

	public Map<String, String> getMap() {
		return map;
	}

	/**
	 * 取得防伪码
	 * 
	 * @param luaName 脚本名
	 * @return 防伪码
	 */
	public String getCheckCode(String luaName) {
		Connection connection = client.getConnection();
		try {
			// Field and key bytes use the platform default charset; a name that was never loaded
			// gives null, which executeLua turns into an exception.
			byte[] checkCode = connection.hget(CHECK_CODE_KEY.getBytes(), luaName.getBytes());
			return checkCode == null ? null : new String(checkCode);
		} finally {
			client.returnConnection(connection);
		}
	}

	/**
	 * 取得CHECK_CODE_KEY
	 * 
	 * @return CHECK_CODE_KEY
	 */
	public String getName() {
		return CHECK_CODE_KEY;
	}

	/**
	 * 获取加载脚本数量
	 * 
	 * @return
	 */
	public Long luaCount() {
		Connection connection = client.getConnection();
		try {
			// Counts fields in the name hash, that is, scripts registered by name, not scripts
			// held in the server's script cache.
			return connection.hlen(CHECK_CODE_KEY.getBytes());
		} finally {
			client.returnConnection(connection);
		}
	}
    
	/**
	 * @param filePath lua脚本的路，例如D:/dist
	 * @throws RedisException
	 */
	public void loadLua(String filePath) throws RedisException {
		logger.info("Loading lua script....");
		/*
		 * 将指定路径下的所有lua脚本加载进redis
		 */
        try {
			// Replaces the whole map, so scripts read on an earlier call but missing now drop out
			// of it, while their fields already in the Redis hash stay.
			map = FileUtil.readLuaFile(filePath, "");
		} catch (IOException e) {
			throw new RedisLuaException("Read lua file error:"+e.getMessage(), e);
		}
		logger.info("lua numbers : " + map.size());
		
		
		
		// byte[] keys compare by identity, so this map does not merge duplicates; uniqueness comes
		// from the String keys of map.
		Map<byte[], byte[]> shaMap = new HashMap<byte[], byte[]>();
		Connection connection = client.getConnection();
		try {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String checkCode = connection.scriptLoad(entry.getValue());
				logger.info("checkCode: " + checkCode);// 获取lura脚本的sha1防伪码

				shaMap.put(entry.getKey().getBytes(), checkCode.getBytes());
			}
			// All name-to-digest pairs are written in one HMSET only after every script has
			// loaded; if any scriptLoad throws, no name from this call is recorded.
			connection.hmset(CHECK_CODE_KEY.getBytes(), shaMap);
		} finally {
			client.returnConnection(connection);
		}
	}
	
	/**
	 * 
	 * 加载lua脚本
	 * <p>
	 * 将字符串script加载到Redis中
	 * <p>
	 * @param name script名
	 * @param script script
	 * @throws RedisLuaException
	 * <p>
	 */
	public void loadLua(String name, String script) throws RedisLuaException {
		Connection connection = client.getConnection();
		try {
			// Loading first means the hash field is only written with a digest the server
			// accepted; an existing name is overwritten.
			String checkCode = connection.scriptLoad(script);
			connection.hset(CHECK_CODE_KEY.getBytes(), name.getBytes(), checkCode.getBytes());
		} finally {
			client.returnConnection(connection);
		}
	}
	
	/**
	 * 
	 * 执行已经被加载的脚本
	 * <p>
	 * 
	 * @param luaName 脚本的名称
	 * @return 执行后反馈给脚本请求的数据，例如get 返回的就是String
	 * @throws RedisLuaException
	 *             redis异常
	 */
	public Object executeLua(String luaName, List<String> keys, List<String> params) throws RedisLuaException {
		if (luaName == null) {
			throw new RedisLuaException("parameter luaName can not be null!");
		}

		if (keys == null) {
			throw new RedisLuaException("List keys must be initialized!");
		}

		if (params == null || params.equals("")) {
			throw new RedisLuaException("List params must be initialized!");
		}

		String checkCode = getCheckCode(luaName);// 取得lua校验码

		if(checkCode == null){
			throw new RedisLuaException("Can not get checkCode，please load first or invoke function executeLuaScript()!");
		}
		// The server can lose cached scripts, for example after SCRIPT FLUSH, while the hash still
		// holds their digests, so existence is checked before EVALSHA; getCheckCode, exists and
		// the evaluation each borrow a separate connection.
		if (this.exists(checkCode)){
			Connection connection = client.getConnection();
			try {
				return connection.evalsha(checkCode, keys, params);
			} catch (Exception e) {
				logger.error("execute lua error : "+e.getMessage());
				throw new RedisLuaException(e);
			} finally {
				client.returnConnection(connection);
			}
		}else{
			throw new RedisLuaException("Lua script not loaded，please load first or invoke function executeLuaScript()!");
		}
	}
	
	
	/**
	 * 
	 * 执行redis lua脚本
	 * <p>
	 * 
	 * @param script lua脚本
	 * 例如：
	 * <p> 
	 *  "redis.call('set','phy2','1');local name=redis.call('get','phy2') redis.call('set','name',name); redis.call('incr','phy1'); return redis.call('get','phy1')";
	 *  <p>
	 * @param keys 存放key的list
	 * @param params 存放参数的list
	 * @return
	 */
	public Object executeLuaScript(String script, List<String> keys, List<String> params){
		Connection connection = client.getConnection();
		try {
			// EVAL sends the full script text on every call and neither reads nor writes the name
			// hash.
			return connection.eval(script, keys, params);
		} finally {
			client.returnConnection(connection);
		}
	}

	
	/**
	 * 
	 * 判断脚本是否存在
	 * <p>
	 * 
	 * @param checkCode 防伪码
	 * @return 如果存在，返回true；否则返回false
	 */
	public boolean exists(String checkCode) {
		Connection connection = client.getConnection();
		try {
			return connection.scriptExists(checkCode);
		} finally {
			client.returnConnection(connection);
		}
	}

	/**
	 * 
	 * 清除所对应的缓存，记得一定要清除
	 * <p>
	 *
	 * @return
	 */
	public boolean clearLua() {
		Connection connection = client.getConnection();
		try {
			// When del returns false the method returns false at once and the script cache is left
			// unflushed.
			if (!connection.del(CHECK_CODE_KEY.getBytes())) {
				return false;
			}
	
			// SCRIPT FLUSH drops every cached script on the server, including ones never recorded
			// in the name hash.
			String result = connection.scriptFlush();
			if (!result.equals("OK")) {
				return false;
			}
	
			return true;
		} finally {
			client.returnConnection(connection);
		}
	}

}

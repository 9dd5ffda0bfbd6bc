/*
 * Builds and holds one JedisClient for each application, keyed by SysApplicationInfo, as a Spring
 * bean. At startup, afterPropertiesSet builds the clients either from database rows read through
 * DataLoader or from a map of config file paths, in which each path's cache type is looked up in
 * cacheTypeMap. getClient serves lookups from that map, and destroy closes and removes every
 * client at shutdown. A single lock keeps startup and shutdown from overlapping.
 */
package com.jallavia.hollyhock.redis.manager;

import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.redis.client.ClientFactory;
import com.jallavia.hollyhock.redis.client.JedisClient;
import com.jallavia.hollyhock.redis.dto.SysApplicationCache;
import com.jallavia.hollyhock.redis.loader.DataLoader;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class ClientManager implements InitializingBean, DisposableBean {
    /**
     * Taken only by afterPropertiesSet and destroy; getClient reads the concurrent map without it.
     */
    private Lock lock = new ReentrantLock();
    private DataLoader loader;
    private Logger logger = LoggerFactory.getLogger(ClientManager.class);
    /**
     * true builds clients from DataLoader rows, false from applConfigFile.
     */
    private boolean loadConfigFromDB = false;
    /**
     * Maps a config file path to its cache type; looked up with the same path strings stored as
     * values in applConfigFile.
     */
    private Map<String,String> cacheTypeMap = new ConcurrentHashMap<String,String>();
    /**
     * Application to config file path; read only when loadConfigFromDB is false.
     */
    private Map<SysApplicationInfo, String>  applConfigFile = new ConcurrentHashMap<SysApplicationInfo, String>();
    private Map<SysApplicationInfo, JedisClient>  applClientMap = new ConcurrentHashMap<SysApplicationInfo, JedisClient>();

    public Map<SysApplicationInfo, String> getApplConfigFile() {
        return applConfigFile;
    }

    public void setApplConfigFile(Map<SysApplicationInfo, String> applConfigFile) {
        this.applConfigFile = applConfigFile;
    }

    public Map<SysApplicationInfo, JedisClient> getApplClientMap() {
        return applClientMap;
    }

    public void setApplClientMap(Map<SysApplicationInfo, JedisClient> applClientMap) {
        this.applClientMap = applClientMap;
    }
    
    public Map<String, String> getCacheTypeMap() {
		return cacheTypeMap;
	}

	public void setCacheTypeMap(Map<String, String> cacheTypeMap) {
		this.cacheTypeMap = cacheTypeMap;
	}

	public boolean getLoadConfigFromDB() {
        return loadConfigFromDB;
    }

    public void setLoadConfigFromDB(boolean loadConfigFromDB) {
        this.loadConfigFromDB = loadConfigFromDB;
    }

    public DataLoader getLoader() {
        return loader;
    }

    public void setLoader(DataLoader loader) {
        this.loader = loader;
    }

    /**
     * An unknown application throws instead of returning null; an application whose client failed
     * to build at startup is missing from the map and lands here too.
     */
    public JedisClient getClient(SysApplicationInfo info){
        if(applClientMap.containsKey(info)){
            return applClientMap.get(info);
        }else{
            throw new RuntimeException("No application info 【"+info+"】 cahce found error.");
        }
    }
    
	@Override
	public void destroy() throws Exception {
		lock.lock();
		try {
		// Null is checked because setApplClientMap can replace the map with any value.
		if(applClientMap !=null && !applClientMap.isEmpty()){
		    for(Map.Entry<SysApplicationInfo, JedisClient> entry : applClientMap.entrySet()){
		        try {
		            // A RuntimeException from one close is logged and skipped so the remaining
		            // clients still get closed.
		            entry.getValue().closeConnection();
		        } catch (RuntimeException e) {
		            logger.error("close applicationInfo 【" + entry.getKey() + "】 cache client error: ", e);
		        }
		    }
		    applClientMap.clear();
		}
		} finally {
		lock.unlock();
		}
	}

	@Override
	public void afterPropertiesSet(){
		lock.lock();
		try {
        // Clearing first makes every call rebuild from scratch; clients already in the map are
        // removed here, not closed.
        applClientMap.clear();
	    if(loadConfigFromDB){
	        List<SysApplicationCache> cacheList = loader.load();
	        if(cacheList != null && !cacheList.isEmpty()){
	            for(SysApplicationCache cache: cacheList){
	                // The key is built from product line, group and application code of the row.
	                SysApplicationInfo info = new SysApplicationInfo(cache.getProductLine(),cache.getApplicationGroup(),cache.getApplicationCode());
	                try {
                        // Only this database path passes an explicit utf-8 charset to
                        // ClientFactory.
                        applClientMap.put(info, ClientFactory.getClient(cache.getConfigInfo(), cache.getCacheType(),"utf-8"));
                    } catch (IOException e) {
                        // A failed application is logged and skipped, so startup goes on and
                        // getClient later throws for it.
                        logger.error("get applicationInfo 【 +"+info+" +】 cache client error: ",e);
                    }
	            }
	        }
	    }else{
	        // File mode needs at least one configured application, otherwise bean startup fails.
	        if (applConfigFile == null || applConfigFile.isEmpty()) {
	            throw new RuntimeException("application cache config not set.");
	        }
	        for (Map.Entry<SysApplicationInfo,String> entry : applConfigFile.entrySet())
	        {
	            String file = entry.getValue();
	            try {
                    // cacheTypeMap.get gives null for a path with no type entry, and that null is
                    // passed on as is.
                    applClientMap.put(entry.getKey(), ClientFactory.getClient(file, cacheTypeMap.get(file)));
                } catch (IOException e) {
                    logger.error("get applicationInfo 【 +"+entry.getKey()+" +】 cache client error: ",e);
                }
	        }
	    }
		} finally {
	    lock.unlock();
		}
	}

}

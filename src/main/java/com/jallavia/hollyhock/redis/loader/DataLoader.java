/*
 * Reads every application cache configuration row through the injected mapper and returns the list
 * as the mapper gave it. ClientManager calls load when it is set to build its Redis clients from
 * the database.
 */
package com.jallavia.hollyhock.redis.loader;

import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.redis.dao.SysApplicationCacheMapper;
import com.jallavia.hollyhock.redis.dto.SysApplicationCache;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class DataLoader{
	@Autowired
	private SysApplicationCacheMapper mapper;
	
	private Logger logger = LoggerFactory.getLogger(DataLoader.class);
	
	public SysApplicationCacheMapper getMapper() {
		return mapper;
	}

	public void setMapper(SysApplicationCacheMapper mapper) {
		this.mapper = mapper;
	}
	
    /**
     * No null check is made here, so the mapper must be injected before the first call.
     */
    public List<SysApplicationCache> load(){
    	List<SysApplicationCache> cacheList = mapper.getAll();
        return cacheList;
    }
}

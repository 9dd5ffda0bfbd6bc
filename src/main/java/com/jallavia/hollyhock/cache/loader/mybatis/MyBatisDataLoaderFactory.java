/*
 * Creates MyBatis data loaders for caches. It holds the default session factory, an optional
 * ordered list of other session factories and the batch size given to each loader it builds. Each
 * loader keeps a reference to this factory and reads its session factories on every reload.
 */
package com.jallavia.hollyhock.cache.loader.mybatis;

import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.loader.AbstractDataLoaderFactory;
import com.jallavia.hollyhock.cache.loader.DataLoader;

import java.util.List;

import org.apache.ibatis.session.SqlSessionFactory;

/**
 * 可配置xml的MyBatis数据加载接口的实现的工厂类
 */
public class MyBatisDataLoaderFactory extends AbstractDataLoaderFactory {
    private SqlSessionFactory defaultSqlSessionFactory;
    /**
     * Tried in list order only when the default session factory fails; it may be null or empty.
     */
    private List<SqlSessionFactory> sqlSessionFactorys;
    /**
     * Rows per cache put for loaders created afterwards.
     */
    private int quantityPerLoad = 10000;

    public int getQuantityPerLoad() {
        return quantityPerLoad;
    }

    public void setQuantityPerLoad(int quantityPerLoad) {
        this.quantityPerLoad = quantityPerLoad;
    }

    @Override
    public <CacheDTO> DataLoader<CacheDTO> getDataLoader(CacheInstance<CacheDTO> cache) {
        // Builds a new loader on every call, copying the current batch size. A later
        // `setQuantityPerLoad` here does not change loaders that already exist.
        return MyBatisDataLoader.newInstance(cache, this, this.quantityPerLoad);
    }

    public SqlSessionFactory getSqlSessionFactory() {
        return defaultSqlSessionFactory;
    }

    public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
        this.defaultSqlSessionFactory = sqlSessionFactory;
    }

    /**
     * @return the sqlSessionFactorys
     */
    public List<SqlSessionFactory> getSqlSessionFactorys() {
        return sqlSessionFactorys;
    }

    /**
     * @param sqlSessionFactorys the sqlSessionFactorys to set
     */
    public void setSqlSessionFactorys(List<SqlSessionFactory> sqlSessionFactorys) {
        this.sqlSessionFactorys = sqlSessionFactorys;
    }

}

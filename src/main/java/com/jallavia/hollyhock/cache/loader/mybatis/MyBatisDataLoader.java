/*
 * Loads a cache's rows through a MyBatis select and writes them into the cache in batches. Rows
 * arrive one at a time through a result handler, which buffers them and calls `put` on the cache
 * each time the buffer reaches `quantityPerLoad`. Any leftover rows are put after the select
 * returns. If opening a session or selecting on the default session factory fails, the same
 * statement is tried on the factory's other session factories in list order until one succeeds.
 */
package com.jallavia.hollyhock.cache.loader.mybatis;

import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.core.CacheStatusException;
import com.jallavia.hollyhock.cache.definition.DataLoaderDefinition;
import com.jallavia.hollyhock.cache.loader.CacheLoadException;
import com.jallavia.hollyhock.cache.loader.DataLoader;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.util.LinkedList;
import java.util.List;

import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.session.ResultContext;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.BeanCreationException;

/**
 * 可配置xml的MyBatis数据加载接口的实现
 * 由{@link MyBatisDataLoaderFactory}生成
 */
public class MyBatisDataLoader<CacheDTO> implements DataLoader<CacheDTO> {

    private static Logger logger = LoggerFactory.getLogger(MyBatisDataLoader.class);

    private final MyBatisDataLoaderFactory myBatisDataLoaderFactory;
    private final CacheInstance<CacheDTO> cache;
    /**
     * Set by the result handler when a batch put fails. It is a field rather than a local so the
     * anonymous handler can change it; `reload` resets it at the start of each call.
     */
    private boolean isError = false;
    private CacheLoadException handleException;
    /**
     * Batch size. For example, with 10000 and 25000 rows, two puts of 10000 happen during the
     * select and one put of 5000 happens afterwards. At zero or below, the buffer size after an
     * add never equals it, so all rows are put in a single final call.
     */
    private int quantityPerLoad;

    public static <CacheDTO> MyBatisDataLoader<CacheDTO> newInstance(final CacheInstance<CacheDTO> cache,
                                                                     final MyBatisDataLoaderFactory myBatisDataLoaderFactory,
                                                                     int quantityPerLoad) {
        return new MyBatisDataLoader<CacheDTO>(cache, myBatisDataLoaderFactory, quantityPerLoad);
    }

    /**
     * The factory reference is kept, not its session factories, so every `reload` reads the
     * factory's current default and other session factories.
     */
    protected MyBatisDataLoader(final CacheInstance<CacheDTO> cache,
                                final MyBatisDataLoaderFactory myBatisDataLoaderFactory, int quantityPerLoad) {
        this.cache = cache;
        this.myBatisDataLoaderFactory = myBatisDataLoaderFactory;
        this.quantityPerLoad = quantityPerLoad;
    }

    /**
     * Synchronized, so two reloads of the same loader never share the error flag, the stored
     * exception or the batching.
     */
    @Override
    public synchronized void reload() throws CacheLoadException, CrudException {
        isError = false;
        handleException = null;
        final List<CacheDTO> values = new LinkedList<CacheDTO>();
        // After the first failed put, later rows are ignored but the select still runs to the end;
        // the stored exception is thrown only after all sessions have closed.
        ResultHandler<CacheDTO> resultHandler = new ResultHandler<CacheDTO>() {

            @Override
            public void handleResult(ResultContext<? extends CacheDTO> resultContext) {
                if (!isError) {
                    CacheDTO value = resultContext.getResultObject();
                    values.add(value);
                    // Uses `==`, so the check fires exactly when a batch fills; the `clear` below
                    // then starts the next batch from zero.
                    if (values.size() == quantityPerLoad) {
                        try {
                            cache.put(values, false);
                        } catch (CrudException | CacheStatusException e) {
                            handleException = new CacheLoadException(e);
                            isError = true;
                        }
                        // Runs whether or not the put failed, so a failed batch is dropped and not
                        // retried with the next rows.
                        values.clear();
                    }
                }
            }
        };

        // Names the mapped statement that is executed on the default session factory and on each
        // other session factory.
        DataLoaderDefinition loadDefinition = cache.getCacheDefinition().getDataLoader();
        SqlSession sqlSession = null;

        try {
            logger.debug("begin default dataSource execute sql:" + loadDefinition.getLoaderInterface());
            sqlSession = getSqlSessionFactory().openSession();
            sqlSession.select(loadDefinition.getLoaderInterface(), resultHandler);
        } catch (BeanCreationException | IllegalArgumentException | PersistenceException e) {
            // Only the three exception types above trigger this fallback; any other exception from
            // the default session propagates unchanged.
            List<SqlSessionFactory> sqlSessionFactorys = this.myBatisDataLoaderFactory.getSqlSessionFactorys();
            logger.debug("there are " + (sqlSessionFactorys == null ? 0 : sqlSessionFactorys.size())
                    + " other dataSources.");
            if (sqlSessionFactorys == null || sqlSessionFactorys.isEmpty()) {
                // With no other session factories configured, the default source's failure is
                // rethrown as is.
                throw e;
            } else {
                int factoryCount = 0;
                for (SqlSessionFactory sqlSessionFactory : sqlSessionFactorys) {
                    factoryCount += 1;
                    SqlSession sqlSession2 = null;
                    try {
                        logger.debug("begin other dataSource execute sql:" + loadDefinition.getLoaderInterface());
                        sqlSession2 = sqlSessionFactory.openSession();
                        sqlSession2.select(loadDefinition.getLoaderInterface(), resultHandler);
                        // Stops at the first other session factory whose select completes, so
                        // later ones are never queried.
                        break;
                    } catch (BeanCreationException | IllegalArgumentException | PersistenceException e2) {
                        // The failures of the other session factories are swallowed until the last
                        // one, whose exception is the one thrown. For example, with three
                        // factories, only the third's failure escapes.
                        if (factoryCount == sqlSessionFactorys.size()) {
                            throw e2;
                        }
                    } finally {
                        // Each other session is closed inside the loop before the next factory is
                        // tried, so at most one of these is open at a time.
                        if (sqlSession2 != null) {
                            sqlSession2.close();
                        }
                    }
                }
            }
        } finally {
            if (sqlSession != null) {
                sqlSession.close();
            }
        }

        // 处理异常
        if (isError) {
            // Surfaces the batch-put failure recorded by the handler, wrapped around its
            // `CrudException` or `CacheStatusException`.
            throw handleException;
        } else if (values.size() > 0) {
            try {
                // Flushes the final partial batch, the rows left after the last full batch.
                cache.put(values, false);
            } catch (CrudException | CacheStatusException e) {
                throw new CacheLoadException(e);
            }
        }

    }

    public SqlSessionFactory getSqlSessionFactory() {
        return myBatisDataLoaderFactory.getSqlSessionFactory();
    }

    public int getQuantityPerLoad() {
        return quantityPerLoad;
    }

    /**
     * Changes only this loader's batch size; the handler reads the field on every row.
     */
    public void setQuantityPerLoad(int quantityPerLoad) {
        this.quantityPerLoad = quantityPerLoad;
    }

    @Override
    public CacheInstance<CacheDTO> getCache() {
        return cache;
    }

}

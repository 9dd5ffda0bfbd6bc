/*
 * Result of a cache lookup: the matched rows, a hit classification and any handling error.
 * getAndCheckResult expects one row and declares exceptions for a miss or for too many rows, while
 * getAndCheckResultList declares only the miss. intersect combines this holder with another one's
 * result.
 */
package com.jallavia.hollyhock.cache.core;

import com.jallavia.hollyhock.cache.executor.CacheMissedException;
import com.jallavia.hollyhock.cache.executor.CacheTooManyRowsException;

import java.util.List;

public interface ResultHolder<CacheDTO> {
    static enum HitResult {
        uninitialized, one, multiple, non, miss
    }

    Class<CacheDTO> getCacheType();

    boolean isInitialized();

    boolean isMissed();

    boolean isNon();

    HitResult getHitResult();

    void setHitResult(HitResult hitResult);

    CacheDTO getAndCheckResult() throws CacheMissedException, CacheTooManyRowsException;

    List<CacheDTO> getAndCheckResultList() throws CacheMissedException;

    List<CacheDTO> getResults();

    void intersect(ResultHolder<CacheDTO> other);

    void setHandleError(Throwable handleError);

    Throwable getHandleError();

    boolean isEntiredLoaded();
}

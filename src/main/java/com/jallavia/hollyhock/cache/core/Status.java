/*
 * Lifecycle codes of a cache as ints, ERROR -1 then NEW 0, LOADING 1 and LOADED 2, with methods to
 * read, set and check them.
 */
package com.jallavia.hollyhock.cache.core;

public interface Status {
    static final int ERROR = -1;
    static final int NEW = 0;
    static final int LOADING = 1;
    static final int LOADED = 2;

    String getStatusdescription();

    void setStatus(int status);

    int getStatus();

    void checkLoaded() throws CacheStatusException;

    boolean isLoaded();

    public boolean isLoading();

    void empty();

    void startLoading();

    void finishLoading();

    void error();


}

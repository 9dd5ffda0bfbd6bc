/*
 * Holds a cache's lifecycle state as one of the Status codes in an AtomicInteger, so a code
 * written on one thread is read by the others. The no-argument factory starts at NEW, and the int
 * factory stores any value unchecked. startLoading, finishLoading, error and empty each set a
 * single code, and checkLoaded throws CacheStatusException unless the code is LOADED.
 */
package com.jallavia.hollyhock.cache.core;

import java.util.concurrent.atomic.AtomicInteger;

public class DefaultStatus implements Status {

    private AtomicInteger status = new AtomicInteger(0);

    public static DefaultStatus newInstance() {
        return new DefaultStatus();
    }

    public static DefaultStatus newInstance(int status) {
        return new DefaultStatus(status);
    }

    private DefaultStatus() {
        status.set(NEW);
    }

    private DefaultStatus(int status) {
        this.status.set(status);
    }

    @Override
    public void setStatus(int status) {
        this.status.set(status);
    }

    @Override
    public int getStatus() {
        return status.intValue();
    }

    @Override
    public void checkLoaded() throws CacheStatusException {
        if (status.intValue() != LOADED) {
            throw new CacheStatusException(this, "check loaded error!");
        }
    }

    @Override
    public void startLoading() {
        status.set(LOADING);
    }

    @Override
    public void finishLoading() {
        status.set(LOADED);
    }

    @Override
    public String getStatusdescription() {
        return getStatusdescription(status.intValue());
    }

    /**
     * Returns null for any int outside the four codes, so toString can return null after setStatus
     * stores such a value, e.g. 5.
     */
    public static String getStatusdescription(int status) {
        switch (status) {
        case ERROR:
            return "error";
        case NEW:
            return "new";
        case LOADING:
            return "loading";
        case LOADED:
            return "loaded";
        }
        return null;
    }

    @Override
    public synchronized void empty() {
        status.set(NEW);
    }

    @Override
    public boolean isLoaded() {
        return status.intValue() == LOADED;
    }

    @Override
    public void error() {
        status.set(ERROR);
    }

    @Override
    public String toString() {
        return getStatusdescription();
    }
    @Override
    public boolean isLoading() {
        return status.intValue() == LOADING;
    }
}

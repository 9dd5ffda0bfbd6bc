/*
 * Maps the configuration strings key-pk and key-value to the two index modes and back.
 */
package com.jallavia.hollyhock.cache.core;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;

public enum IndexMode {
    keyPK, keyValue;

    private final static String KEY_PK = "key-pk";
    private final static String KEY_VALUE = "key-value";

    /**
     * Matching is exact and case-sensitive: "key-pk" gives keyPK, while "KEY-PK" throws
     * CacheUncheckedException. A null mode throws NullPointerException in the string switch.
     */
    public static IndexMode getCacheIndexMode(String mode) {
        IndexMode indexMode = null;
        switch (mode) {
        case KEY_PK:
            indexMode = keyPK;
            break;
        case KEY_VALUE:
            indexMode = keyValue;
            break;
        default:
            throw new CacheUncheckedException("can not resolve cache index mode【" + mode + "】");
        }
        return indexMode;
    }

    /**
     * A null mode throws NullPointerException in the enum switch.
     */
    public static String getIndexModeString(IndexMode mode) {
        String modeString = null;
        switch (mode) {
        case keyPK:
            modeString = KEY_PK;
            break;
        case keyValue:
            modeString = KEY_VALUE;
            break;
        default:
            break;
        }
        return modeString;
    }
}

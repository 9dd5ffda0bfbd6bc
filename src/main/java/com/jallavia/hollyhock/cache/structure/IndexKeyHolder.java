/*
 * Collects the cache key, or one key per IN combination, for a lookup on one index, and can clone
 * itself into several holders.
 */
package com.jallavia.hollyhock.cache.structure;

import java.util.List;

public interface IndexKeyHolder {

    String getIndexName();

    String getOperation();

    void setOperation(String operation);

    String getKey();

    List<String> getInKeys();

    void appendString(String str);

    void appendInStrings(String... strs);

    List<IndexKeyHolder> makeCopies(int multiple);

    List<IndexKeyHolder> makeCopies(int multiple, String operation);

}

/*
 * Turns index columns and query parameter groups into key holders, and turns cached values into
 * key strings, key-to-set maps and primary-key maps, so the index classes never build cache keys
 * themselves. The separator, null symbol and global-key flag describe how those keys are written.
 */
package com.jallavia.hollyhock.cache.structure;

import com.jallavia.hollyhock.cache.parameter.ParameterGroup;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface CacheKeyGenerator
{
    List<IndexKeyHolder> generateFromParameterGroups(String indexName, List<IndexColumn> indexColumns, Collection<ParameterGroup> parameterGroups);
    
    Map<String, Set<String>> generateKeyValueCollection(Collection<IndexValue> values);
    
    Collection<String> generateKeyCollection(Collection<IndexValue> values);
    
    <CacheDTO> Map<String, CacheDTO> generatePrimaryKeyMap(Index<CacheDTO> index, Collection<CacheDTO> values);
    
    String generateKeysName(String indexName, String indexColumnName, String... keyNames);
    
    String getKeySeparator();
    
    String getNullValueSymbol();
    
    boolean isGlobalKey();
}

/*
 * Keeps a set of cache names for each thread, created on the first call to add or clear on that
 * thread.
 */
package com.jallavia.hollyhock.cache.definition.reader;

import com.alibaba.dubbo.common.utils.ConcurrentHashSet;

import java.util.Set;

public final class XMLDefinitionHolder {
	
    /**
     * Because this is a ThreadLocal, each thread sees only the names it added itself, and
     * getXMLCacheNames returns null on a thread that has never called add or clear.
     */
    private static ThreadLocal<Set<String>> xmlCacheNames=new ThreadLocal<Set<String>>();
    
    private XMLDefinitionHolder(){}
    
    public synchronized static boolean add(String cacheName){
        Set<String> cacheNamesSet=xmlCacheNames.get();
        if(cacheNamesSet==null){
            cacheNamesSet=new ConcurrentHashSet<String>();
            xmlCacheNames.set(cacheNamesSet);
        }
        // Returns false when the name is already in the set.
        return cacheNamesSet.add(cacheName);
    }
    
    public synchronized static Set<String> getXMLCacheNames(){
        return xmlCacheNames.get();
    }
    
    public synchronized static void remove(String cacheName){
        Set<String> cacheNamesSet=xmlCacheNames.get();
        if(cacheNamesSet==null){
            return ;
        }
        cacheNamesSet.remove(cacheName);
    }
    
    /**
     * Unlike remove, clear creates the set when it is missing, so getXMLCacheNames afterwards
     * returns an empty set rather than null.
     */
    public synchronized static void clear(){
        Set<String> cacheNamesSet=xmlCacheNames.get();
        if(cacheNamesSet==null){
            cacheNamesSet=new ConcurrentHashSet<String>();
            xmlCacheNames.set(cacheNamesSet);
        }else{
            cacheNamesSet.clear();
        }
    }

}

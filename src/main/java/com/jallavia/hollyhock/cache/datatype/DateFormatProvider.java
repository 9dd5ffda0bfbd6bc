/*
 * Holds two process-wide date formats, one for general dates and one for cache range keys, and
 * hands out clones of them. The defaults are "yyyy-MM-dd HH:mm:ss" and "yyyyMMddHHmmss"; the
 * setters replace the shared instance for all later callers.
 */
package com.jallavia.hollyhock.cache.datatype;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public abstract class DateFormatProvider {
    private static final  String JAVA_DEFAULT_FORMAT="yyyy-MM-dd HH:mm:ss";
    /**
     * Fixed-width digits, so for four-digit years the string order of these keys matches time
     * order.
     */
    private static final  String CACHE_RANGE_KEY_DEFAULT_FORMAT="yyyyMMddHHmmss";
    private static final DateFormat DEFAULT_DATE_FORMAT=new SimpleDateFormat(JAVA_DEFAULT_FORMAT);    
    private static final DateFormat DEFAULT_CACHE_RANGE_KEY_FORMAT=new SimpleDateFormat(CACHE_RANGE_KEY_DEFAULT_FORMAT);
    
    
    private static  DateFormat currentDateFormat=DEFAULT_DATE_FORMAT;


    private static DateFormat currentCacheRangeKeyFormat=DEFAULT_CACHE_RANGE_KEY_FORMAT;
    
    public static  DateFormat getCurrentDateFormat(){
        // a copy each, as a DateFormat is not thread safe
        return (DateFormat) currentDateFormat.clone();
    }

    /**
     * The instance is stored as given and cloned on every later get, so a null here makes later
     * getCurrentDateFormat calls throw NullPointerException.
     */
    public static void setCurrentDateFormat(DateFormat dateFormat){
        DateFormatProvider.currentDateFormat= dateFormat;
    }
    public static void setCurrentCacheRangeKeyFormat(DateFormat dateFormat) {
        currentCacheRangeKeyFormat=dateFormat;
    }
    public static DateFormat getCurrentCacheRangeKeyFormat() {
        // Cloned on each call, like the general date format.
        return (DateFormat) currentCacheRangeKeyFormat.clone();
    }
}

/*
 * Contract for a type that converts values to and from the string form the cache uses, with or
 * without a format. The default formats are String.format patterns with zero padding.
 */
package com.jallavia.hollyhock.cache.datatype;

import java.io.Serializable;

public interface CacheDataType extends Serializable{
    /**
     * Zero padding to a fixed width makes string order match numeric order for non-negative values
     * that fit, e.g. 42 becomes "00000042" and sorts before 100 as "00000100".
     */
    public  static final String defaultIntegerCacheFormat = "%08d";
    /**
     * With %g's six significant digits, 1.5 becomes "1.50000", padded to "000000001.50000".
     */
    public  static final String defaultDoubleCacheFormat = "%015g";
    public  static final String defaultLongeCacheFormat = "%015d";
	Class<?> getJavaType();
	String convertToCacheValue(Object parameter);
	String convertToCacheValue(Object parameter,String cacheFormat);
    Object convertToOriginalValue(String parameter);
    Object convertToOriginalValue(String parameter, String cacheFormat);
}

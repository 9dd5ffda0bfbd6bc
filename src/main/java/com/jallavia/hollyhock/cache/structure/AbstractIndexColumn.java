/*
 * Reads one property from a cached object through a reflected getter and converts it to and from
 * its cache string form with a CacheDataType. Index name, ordinal number, data type and getter are
 * filled in through setters after construction. getJavaType, getColumnCacheValue and
 * convertToColumnValue need dataType to be set, and getColumnValue needs getterMethod. Columns
 * sort by ordinal number alone, but equality also checks index name, name, Java type and getter;
 * subclasses supply contains.
 */
package com.jallavia.hollyhock.cache.structure;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.datatype.CacheDataType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.util.ObjectUtils;

public abstract class AbstractIndexColumn implements IndexColumn{
    
    private String indexName;
    
    private int ordinalNumber;
    
    private String name;
    
    private CacheDataType dataType;
    
    /**
     * Called with no arguments in getColumnValue, so it must take no parameters and belong to the
     * class of the objects passed there.
     */
    private Method getterMethod;
    
    protected AbstractIndexColumn(String name)
    {
        this.name = name;
    }

    @Override
    public String getName()
    {
        return name;
    }
    
    @Override
    public Class<?> getJavaType()
    {
        return dataType.getJavaType();
    }
    
    @Override
    public int getOrdinalNumber()
    {
        return ordinalNumber;
    }
    
    public void setOrdinalNumber(int ordinalNumber)
    {
        this.ordinalNumber = ordinalNumber;
    }

    @Override
    public int compareTo(IndexColumn o2)
    {
        // Only the ordinal number decides the order: ordinals 2 and 5 give a negative result, and
        // two different columns with equal ordinals compare as 0.
        return Integer.compare(getOrdinalNumber(), o2.getOrdinalNumber());
    }
    
    @Override
    public Method getGetterMethod()
    {
        return getterMethod;
    }
    
    @Override
    public CacheDataType getDataType()
    {
        return dataType;
    }
    
    @Override
    public Object getColumnValue(Object obj)
    {
        // Null is rejected here with its own message, so the reflective call never receives it.
        if (obj == null) {
            throw new CacheUncheckedException("the object is null!");
        }
        
        Object value = null;
        try {
            // A null argument array means no arguments. IllegalArgumentException covers a target
            // of the wrong class, and InvocationTargetException wraps anything the getter itself
            // throws; all three are rethrown with the column name and the cause. A null returned
            // by the getter is passed through unchanged.
            value = getterMethod.invoke(obj, (Object[])null);
        } 
        catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
            throw new CacheUncheckedException("invoke the getter method of column["+name+"] error!", e);
        }
        return value;
    }
    
    @Override
    public String getColumnCacheValue(Object obj)
    {
        // Reads the property through the getter, then lets the data type turn it into the string
        // kept in the cache; convertToColumnValue is the reverse step.
        return dataType.convertToCacheValue(getColumnValue(obj));
    }
    
    @Override
    public Object convertToColumnValue(String cacheValue)
    {
        return dataType.convertToOriginalValue(cacheValue);
    }

    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setGetterMethod(Method getterMethod)
    {
        this.getterMethod = getterMethod;
    }

    @Override
    public String getIndexName()
    {
        return indexName;
    }

    public void setIndexName(String indexName)
    {
        this.indexName = indexName;
    }

    public void setDataType(CacheDataType dataType)
    {
        this.dataType = dataType;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof AbstractIndexColumn)) {
            return false;
        }
        
        AbstractIndexColumn target = (AbstractIndexColumn) obj;
        if (!(this.getIndexName().equals(target.getIndexName()))) {
            return false;
        }
        if (!(this.getName().equals(target.getName()))) {
            return false;
        }
        // The Java type comes from dataType, so both columns need a data type by the time they are
        // compared.
        if (!(ObjectUtils.nullSafeEquals(this.getJavaType(), target.getJavaType()))) {
            return false;
        }
        if (!(ObjectUtils.nullSafeEquals(this.getterMethod, target.getterMethod))) {
            return false;
        }
        if (ordinalNumber != target.ordinalNumber) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Mixes index name, name, data type and getter with the usual 31 multiplier; the ordinal
        // number is not part of it, and both names must be non-null.
        final int prime = 31;
        int result = 1;
        result = prime * result + getIndexName().hashCode();
        result = prime * result + getName().hashCode();
        result = prime * result + ((dataType == null) ? 0 : dataType.hashCode());
        result = prime * result + ((getterMethod == null) ? 0 : getterMethod.hashCode());
        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Produces one XML-like line ending in a newline, which the index toString methods indent
        // with a tab inside their own element.
        buf.append("<column name='").append(name).append("' ordinalNumber='").append(ordinalNumber).
                            append("' dataType='").append(dataType).append("'/>\n");
        return buf.toString();
    }
}

/*
 * Names a column and gives the Java type of its values.
 */
package com.jallavia.hollyhock.cache.structure;

public interface Column {
    String getName();

    Class<?> getJavaType();
}

/*
 * Binds SQL ARRAY values between JDBC and the cache. Values are read from result sets and callable
 * statements as java.sql.Array, set on prepared statements, and passed through convert unchanged.
 * All four cache-value conversions return null, so arrays get no string form for the cache.
 */
package com.jallavia.hollyhock.cache.datatype;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class ArrayType extends AbstractDataType implements CacheDataType {
    private static final long serialVersionUID = -2903945495255635101L;


    public Object convert(Object parameter) throws ConvertionException {
        return parameter;
    }

    public Class getJavaType() {
        return Array.class;
    }

    public Object getObject(CallableStatement stmt, int id) throws SQLException {
        return stmt.getArray(id);
    }

    public Object getObject(ResultSet rs, int id) throws SQLException {
        return rs.getArray(id);
    }

    public int getSqlType() {
        return Types.ARRAY;
    }

    public void registerParameter(CallableStatement stmt, int id) throws SQLException {
        stmt.registerOutParameter(id, Types.ARRAY);
    }

    public void setParameter(PreparedStatement stmt, int id, Object value) throws SQLException {
        // Null is written as a SQL NULL of type ARRAY; any other value must be a java.sql.Array,
        // or the cast throws ClassCastException.
        if (value == null) {
            stmt.setNull(id, Types.ARRAY);
        } else {
            stmt.setArray(id, (Array) value);
        }
    }

    @Override
    public String convertToCacheValue(Object value) {
        return null;
    }

    @Override
    public String convertToCacheValue(Object value, String format) {
        return null;
    }

    @Override
    public Object convertToOriginalValue(String value) {
        return null;
    }

    @Override
    public Object convertToOriginalValue(String value, String format) {
        return null;
    }
}

/*
 * Binds booleans between JDBC and the cache and turns strings, numbers or Booleans into a Boolean.
 * Reads go through getBoolean, so a SQL NULL comes back as false, not null. All four cache-value
 * conversions return null.
 */
package com.jallavia.hollyhock.cache.datatype;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class BooleanType extends AbstractDataType implements CacheDataType {
    private static final long serialVersionUID = 3681938029418849221L;


    public Class getJavaType() {
        return Boolean.class;
    }

    public int getSqlType() {
        return Types.BOOLEAN;
    }

    public Object getObject(CallableStatement stmt, int id) throws SQLException {
        // JDBC getBoolean gives false for SQL NULL, so null and false cannot be told apart here.
        return stmt.getBoolean(id);
    }

    public Object getObject(ResultSet rs, int id) throws SQLException {
        return rs.getBoolean(id);
    }

    public void registerParameter(CallableStatement stmt, int id) throws SQLException {
        stmt.registerOutParameter(id, Types.BOOLEAN);
    }
    
    public void setParameter(PreparedStatement stmt, int id, Object value) throws SQLException {
        // A non-Boolean value such as the String "true" throws ClassCastException here; only null
        // is sent as SQL NULL.
        Boolean booleanValue = (Boolean)value;
        if (booleanValue != null) {
            stmt.setBoolean(id, booleanValue.booleanValue());
        }
        else {
            stmt.setNull(id, Types.BOOLEAN);
        }
    }

    public Object convert(Object parameter) {	
    	// For a String, Boolean.valueOf gives true only for "true" in any case, so "yes" or "1"
    	// give false. For a Number, intValue truncates, so 0.5 becomes 0 and gives false while 2
    	// gives true. Any other type, or null, gives null.
    	if (parameter instanceof String) { 
            return Boolean.valueOf((String)parameter); 
        }
    	else if (parameter instanceof Number) { 
            return (((Number)parameter).intValue() != 0); 
        }
        else if (parameter instanceof Boolean) {
            return (Boolean)parameter;  
        }
    	else {
    		return null;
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

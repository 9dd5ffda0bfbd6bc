/*
 * Treats every value as text for JDBC and the cache. Columns and out parameters are read with
 * getString and bound with setString after toString. In convert, date and timestamp values are
 * rendered with the current date format from DateFormatProvider, and anything else becomes its
 * toString. The cache form is the value's toString, and it reads back unchanged as a String.
 */
package com.jallavia.hollyhock.cache.datatype;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.Format;
import java.text.ParseException;
import java.util.Date;

public class StringType extends AbstractDataType implements CacheDataType {
	private static final long serialVersionUID = -875593151555098133L;
    /**
     * Constructs a new instance.
     */
    public StringType() {
    }

    @Override
    public Class getJavaType() {
        return java.lang.String.class;
    }

    public int getSqlType() {
        return Types.VARCHAR;
    }

    public Object getObject(CallableStatement rs, int index) throws SQLException {
        return rs.getString(index);
    }

    public Object getObject(ResultSet rs, int index) throws SQLException {
        return rs.getString(index);
    }
    public void registerParameter(CallableStatement rs, int index) throws SQLException {
        rs.registerOutParameter(index, Types.VARCHAR);
    }
    public void setParameter(PreparedStatement stmt, int index, Object value ) throws SQLException {
        if ( value == null) {
            stmt.setNull(index, getSqlType());
        } else {
            // Any non-null object is bound by its text, so Integer 5 is sent as "5".
            stmt.setString(index, value.toString());
        }
    }
    public String format(Object obj, String format) {
        return obj.toString();
    }
    public Object parseObject(String strValue, Format format) throws ParseException {
        return strValue;
    }
    
    
	@Override
	public Object convert(Object value) {
		if ( value != null) {
			// Timestamps, java.sql.Date and other java.util.Date values all render through the
			// same current date format, so a pattern holding only the day drops the time of day.
			if ( value instanceof Timestamp) {
				Timestamp t = (Timestamp)value;
				// sub-millisecond precision is dropped
				long lms = t.getTime();
				Date date = new Date(lms);
				value = DateFormatProvider.getCurrentDateFormat().format(date);
			} else if ( value instanceof java.sql.Date) {
				value = DateFormatProvider.getCurrentDateFormat().format((java.util.Date)value);
			} else if ( value instanceof Date ) {
				value = DateFormatProvider.getCurrentDateFormat().format((java.util.Date)value);
			} 
			// Strings and numbers pass through toString, so Integer 42 becomes "42".
			return value.toString() ;
		}  else {
			return null;
		}
	}
	
	@Override
	public String convertToCacheValue(Object value) {
        if ( value == null) {
            return null;
        } else {
            return value.toString();
        }
	}
	@Override
	public String convertToCacheValue(Object value, String format) {
		if ( value == null )
			return null;
		else 
			return value.toString();
	}
	@Override
	public Object convertToOriginalValue(String value) {
		// A round trip gives back a String even for other inputs: 42 is cached as "42" and read
		// back as "42".
		return value;
	}

	@Override
	public Object convertToOriginalValue(String value, String format) {
		return value;
	}
}

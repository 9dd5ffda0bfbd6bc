/*
 * Maps Double values between JDBC and a string cache form. Reads from a ResultSet or
 * CallableStatement pass the driver's object through convert, which accepts Doubles, other Numbers
 * and numeric strings, and returns null for null, empty strings and any other type. A conversion
 * failure there is rethrown as SQLException. Writes bind the value with setDouble. Cache values
 * come from convertToCacheValue and are read back by convertToOriginalValue with
 * Double.parseDouble.
 */
package com.jallavia.hollyhock.cache.datatype;

import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class DoubleType extends AbstractDataType implements CacheDataType {
	private static final long serialVersionUID = 8532648112504563373L;
	private static Logger logger = LoggerFactory.getLogger(DoubleType.class);

	@Override
	public Class getJavaType() {
		return Double.class;
	}

	public int getSqlType() {
		return Types.DOUBLE;
	}

	/**
	 * The driver may hand back a non-Double Number, which convert widens; SQL NULL comes back as
	 * null.
	 */
	public Object getObject(CallableStatement stmt, int id) throws SQLException {
		try {
			return convert(stmt.getObject(id));
		} catch (ConvertionException ex) {
			throw new java.sql.SQLException(
					"Error when converting data from Statement to Double for field No." + id);
		}
	}

	public Object getObject(ResultSet rs, int id) throws SQLException {
		try {
			return convert(rs.getObject(id));
		} catch (ConvertionException ex) {
			throw new java.sql.SQLException(
					"Error when converting data from ResultSet to Double for field No." + id);
		}
	}

	public void registerParameter(CallableStatement stmt, int id)
			throws SQLException {
		stmt.registerOutParameter(id, Types.DOUBLE);
	}

	public void setParameter(PreparedStatement stmt, int id, Object value)
			throws SQLException {
		if (value == null) {
			stmt.setNull(id, getSqlType());
		} else {
			// Strings are not parsed here, so a non-null value must be a Number.
			stmt.setDouble(id, ((Number) value).doubleValue());
		}
	}

	@Override
	public Object convert(Object value) throws ConvertionException {
		if (value == null) {
			return null;
		} else if (value instanceof java.lang.Double) {
			return value;
		} else if (value instanceof java.lang.String) {
			// Only a zero-length string maps to null; a blank " " reaches the Double constructor,
			// which trims it and fails, giving ConvertionException.
			if (((String) value).length() == 0) {
				return null;
			} else {
				try {
					return new Double((String) value);
				} catch (java.lang.NumberFormatException ex) {
					throw new ConvertionException(
							"Can't convert from string to double", ex);
				}
			}
		} else if (value instanceof java.lang.Number) {
			// Widens any other Number, so Integer 3 becomes 3.0, while a BigDecimal with more
			// digits than a double holds is rounded.
			return new Double(((Number) value).doubleValue());
		} else {
			return null;
		}
	}

	@Override
	public String convertToCacheValue(Object value) {
		if ( value == null ) {
			return null;
		} else if ( value instanceof Double) {
			// every digit, plainly, so that distinct values give distinct keys
			return BigDecimal.valueOf((Double)value).toPlainString();
		}
		else {
			try {
				// A non-Double value must be a String; it is parsed first, so "2.50" and "2.5"
				// both give the key "2.5", and 1.0E10 gives "10000000000".
				return BigDecimal.valueOf(new Double((String)value)).toPlainString();
			} catch ( NumberFormatException e) {
				logger.error("Can't convert to cache value on default double cache format.", e);
				throw new UncheckedConvertionException ( "Can't convert to cache value on default double cache format.", e); 
			}
		}
	}

	@Override
	public String convertToCacheValue(Object value, String format) {
		if ( value == null) {
			return null;
		} else if ( value instanceof Double) {
			// The pattern is applied with the default locale, so "%.2f" turns 3.14159 into "3.14",
			// or "3,14" where the comma is the decimal separator.
			return String.format(format,value);
		} else {
			try {
				return String.format(format,new Double((String)value));
			} catch ( NumberFormatException e) {
				logger.error("Can't convert to cache value on default double cache format.", e);
				throw new UncheckedConvertionException ( "Can't convert to cache value on default double cache format.", e); 
			}
		}
	}

	@Override
	public Object convertToOriginalValue(String value) {
		try {
			// Parsing a plain string such as "10000000000" gives back 1.0E10, undoing the default
			// cache form.
			return Double.parseDouble(value);
		} catch ( NumberFormatException e) {
			logger.error("String value can't convert to double.", e);
			throw new UncheckedConvertionException ( "String value can't convert to double.", e); 
		}
	}

	@Override
	public Object convertToOriginalValue(String value, String format) {
		try {
			return Double.parseDouble(value);
		} catch ( NumberFormatException e) {
			logger.error("String value can't convert to double.", e);
			throw new UncheckedConvertionException ( "String value can't convert to double.", e); 
		}
	}
}

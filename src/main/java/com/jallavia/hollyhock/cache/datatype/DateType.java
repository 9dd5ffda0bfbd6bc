package com.jallavia.hollyhock.cache.datatype;

import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Maps java.util.Date values to SQL DATE columns. Cache keys are written and read with the
 * range-key format that DateFormatProvider returns when the method is called.
 */
public class DateType extends AbstractDataType implements CacheDataType {

	private static final long serialVersionUID = 8873182893041424615L;
    private static Logger logger = LoggerFactory.getLogger(DateType.class);
	
    /**
     * Constructs a new instance.
     */
    public DateType() {
    }

    /**
     * Return the class of the handled type.
     * @return the class of the handled type.
     */
    @Override
    public Class getJavaType() {
        return java.util.Date.class;
    }

    /**
     * Return sql type that match this data type;
     * @return the sql type.
     */
    public int getSqlType() {
        return Types.DATE;
    }

    /**
     * Retrieve a value by its position in the result set.
     * @param rs the result set.
     * @param index the position of the value to retrieve.
     * @return the object retrieved.
     */
    public Object getObject(ResultSet rs, int index) throws java.sql.SQLException {
        return rs.getDate(index);
    }
    /**
     * Retrieve the value from the parameter, who is registered as output parameter
     * and is located by its position.
     * @param rs the statement contains this output parameter.
     * @param index the position of the output parameter.
     * @return the object retrieved
     */
    public Object getObject(CallableStatement rs, int index) throws java.sql.SQLException {
        return rs.getDate(index);
    }
    /**
     * Set the value to a specifiy position in the prepared statement.
     * @param sql the prepared statement.
     * @param index the position this value will be located.
     * @param value the value to be set.
     */
    public void setParameter(PreparedStatement sql, int index, Object value) throws java.sql.SQLException {
        if ( value == null) {
            sql.setNull(index, getSqlType());
        } else {
          if ( value instanceof java.util.Date) {
            // Every java.util.Date, including java.sql.Date, which is a subclass, is copied by its
            // epoch milliseconds into a new java.sql.Date.
            sql.setDate(index, new java.sql.Date( ((java.util.Date)value).getTime()));
          } else if ( value instanceof java.sql.Date) {
            sql.setDate(index, (java.sql.Date)value);
          } else if ( value instanceof String) {
            try {
              // Strings are parsed with the current date format, and a parse failure is reported
              // as IllegalArgumentException naming the parameter position.
              sql.setDate(index, (java.sql.Date)convert(value));
            } catch(ConvertionException e) {
              throw new IllegalArgumentException("Parameter No." + index + " can not convert to type of java.util.Date");
            }
         } else {
            throw new IllegalArgumentException("Parameter No." + index + " is not instance or derived type of java.util.Date");
         }
      }
    }
    /**
     * Register the specified index as return value of the specified callabel statement 
     * @param sql the CallableStatement which will return this output parameter.
     * @param index the position of the output parameter in the returned outputparameters.
     */
    public void registerParameter(CallableStatement sql, int index ) throws java.sql.SQLException {
        sql.registerOutParameter(index, Types.DATE);
    }
  /**
   * Convert the value to the data type.
   * @param value the value which will be converted to this data type.
   * @return the converted value.
   */
  @Override
  public Object convert(Object value) throws ConvertionException {
    // The format is looked up on each call, so the result depends on the provider's state at call
    // time.
    return convert(value,DateFormatProvider.getCurrentDateFormat());
  }

    /** 
     * Convert the value to a date; strings are parsed with the given format.
     * @param value the object which will be converted to this data type.
     * @param fs the format describing the string to convert.
     * @return the object being converted to this data type.
     */
  public Object convert(Object value,DateFormat fs) throws ConvertionException {
              if (value instanceof java.lang.String) {
      String svalue = (String)value;
      try {
        // Any failure, including a ClassCastException if the format yields a non-Date, is wrapped
        // as ConvertionException.
        java.util.Date d =(java.util.Date)fs.parseObject(svalue);
        java.sql.Date dt = new java.sql.Date(d.getTime());
         return dt;
      } catch ( Exception ex ) {
        ex.printStackTrace();
        throw new ConvertionException("Can't convert from string to Date:" + ex.getMessage(), ex);
      }
    } else if (value instanceof java.lang.Number ) {
      // A Number is taken as epoch milliseconds, so 0 gives 1970-01-01T00:00:00 UTC. This branch
      // returns a plain java.util.Date, not a java.sql.Date.
      return new java.util.Date(((Number)value).longValue());
    } else if (value instanceof java.util.Date) {
        return new java.sql.Date(((java.util.Date)value).getTime());
    } else if (value instanceof java.sql.Date) {
       return (Date)value;
    } else {
         // Null and unrecognised types give null rather than an exception.
         return null;
    }
  }

	@Override
	public String convertToCacheValue(Object value) {
		DateFormat format = DateFormatProvider.getCurrentCacheRangeKeyFormat();
        if ( value == null) {
            return null;
        } else if ( value instanceof String) {
        	// A single dash passes through unchanged instead of being parsed.
        	if ( value.equals("-")) {
        		return String.valueOf(value);
        	} else {
        		try {
        			// Parsing and then formatting rewrites any string the format accepts into that
        			// format's exact layout.
        			return format.format(format.parse(value.toString()));
        		} catch (ParseException e) {
        			logger.error("Can't convert to String. " + e);
        			throw new UncheckedConvertionException("Can't convert to String. " + e);
        		}
        	}
        } else { 
        	// DateFormat.format(Object) accepts a Date, or a Number taken as epoch milliseconds.
        	// Any other type throws IllegalArgumentException.
        	return format.format(value);
        }
	}

	@Override
	public String convertToCacheValue(Object value, String format) {
		// A fresh SimpleDateFormat is made for each call, so no format state is shared. An invalid
		// pattern throws here, even when the value is null.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
        if ( value == null) {
            return null;
        } else if ( value instanceof String) {
            	try {
            		return sdf.format(sdf.parse(value.toString()));
            	} catch (ParseException e) {
            		logger.error("Can't convert to String. " + e);
            		throw new UncheckedConvertionException("Can't convert to String. " + e);
            	}
 
        } else { 
        	return sdf.format(value);	
        }
	}

	@Override
	public Object convertToOriginalValue(String value) {
		DateFormat format = DateFormatProvider.getCurrentCacheRangeKeyFormat();
		try {
			// The parse yields a java.util.Date. Unparseable text is rethrown as
			// UncheckedConvertionException.
			return format.parse(value);
		} catch (ParseException e) {
			logger.error("Can't convert String to Date.", e);
			throw new UncheckedConvertionException("Can't convert String to Date." + e);
		}
	}

	@Override
	public Object convertToOriginalValue(String value, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			return sdf.parse(value);
		} catch (ParseException e) {
			logger.error("Can't convert String to Date.", e);
			throw new UncheckedConvertionException("Can't convert String to Date." + e);
		}
	}
}

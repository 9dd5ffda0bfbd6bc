/*
 * Represents one query condition: a column name, an operator taken from Parameter's constants, and
 * a value, plus the data type and optional format used to render that value for the cache.
 * valueIntersects and valueContains compare two conditions on the same column. They decide whether
 * the conditions' value sets can overlap, or whether this one covers the other, using the numeric
 * value for range operators and string lists for in. The split in values and their cache-formatted
 * forms are computed on first use and kept. equals and hashCode look at name, column and
 * operation, and at the value compared by equals or by text.
 */
package com.jallavia.hollyhock.cache.parameter;

import com.jallavia.hollyhock.cache.datatype.CacheDataType;

import java.util.Arrays;
import java.util.List;

import org.springframework.util.StringUtils;

public class DefaultParameter implements Parameter {
	private String name;
	/**
	 * May be left empty, in which case getColumnName falls back to name.
	 */
	private String columnName;
	private String operation;
	private Object value;
	/**
	 * Caches the comma split of an in value, filled on first request.
	 */
	private String[] inSplitValues;
	private String[] inFormatSplitValues;
	private CacheDataType dataType;
	private String format;
	
	public static DefaultParameter newInstance(String name,String columnName,String operation) {
		return new DefaultParameter(name,columnName,operation);
	}
	
	public DefaultParameter() {}
	
	public DefaultParameter(String name,String columnName,String operation) {
		this.name = name;
		this.columnName = columnName;
		this.operation = operation;
	}
	
	public String getName() {
		return name;
	}
	
	public String[] getInFormatSplitValues() {
		return inFormatSplitValues;
	}

	public void setInFormatSplitValues(String[] inFormatSplitValues) {
		this.inFormatSplitValues = inFormatSplitValues;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	public void setInSplitValues(String[] inSplitValues) {
		this.inSplitValues = inSplitValues;
	}

	/**
	 * An empty or null column name falls back to the parameter name, so a parameter built with
	 * only a name is compared on that name.
	 */
	public String getColumnName() {
		return StringUtils.isEmpty(columnName)?name:columnName;
	}

	public String getOperation() {
		return operation;
	}
	
	/**
	 * parameter group can find an index if it can intersect with index's available values
	 */
	public boolean valueIntersects(Parameter other) {
		// Conditions on different columns never intersect.
		if(!getColumnName().equals(other.getColumnName())) {
			return false;
		}
		
		// Two equalities overlap only when their values match by equals or by text, so the string
		// 5 and the integer 5 intersect.
		if (Parameter.EQUAL_TO.equals(operation) && Parameter.EQUAL_TO.equals(other.getOperation()) && !valueEquals(other.getValue())) {
			return false;
		} else if (Parameter.GREATER_THAN.equals(operation) && (Parameter.LESS_THAN.equals(other.getOperation()) || 	
																Parameter.LESS_THAN_OR_EQUAL_TO.equals(other.getOperation()) || 
																Parameter.EQUAL_TO.equals(other.getOperation())) && getDoubleValue() >= other.getDoubleValue()) {
			
			
				// For example, this > 10 against other < 10 or = 10 gives false, since 10 >= 10,
				// while against < 11 it falls through to true; range branches unbox both numeric
				// values, so both need number or numeric string values.
				return false;
			
		} else if (Parameter.GREATER_THAN_OR_EQUAL_TO.equals(operation) && (Parameter.LESS_THAN.equals(other.getOperation()) || 
																		Parameter.LESS_THAN_OR_EQUAL_TO.equals(other.getOperation()) || 
																		Parameter.EQUAL_TO.equals(other.getOperation())) && getDoubleValue() > other.getDoubleValue()) {
			// >= keeps its bound, so >= 10 and <= 10 still overlap at 10; only a lower bound above
			// the other's value rules out an overlap.
			return false;
		} else if (Parameter.LESS_THAN.equals(operation) && (Parameter.GREATER_THAN.equals(other.getOperation()) || 
															Parameter.GREATER_THAN_OR_EQUAL_TO.equals(other.getOperation()) || 
															Parameter.EQUAL_TO.equals(other.getOperation())) && getDoubleValue() <= other.getDoubleValue()) {
			return false;
		} else if (Parameter.LESS_THAN_OR_EQUAL_TO.equals(operation) && (Parameter.GREATER_THAN.equals(other.getOperation()) || 
																	Parameter.GREATER_THAN_OR_EQUAL_TO.equals(other.getOperation()) || 
																	Parameter.EQUAL_TO.equals(other.getOperation())) && getDoubleValue() < other.getDoubleValue()) {
			return false;
		} else if (Parameter.IN.equals(operation) && Parameter.EQUAL_TO.equals(other.getOperation()) && !getInSplitValueList().contains(other.getStringValue())) {
			// The other value's text must appear in this split list, so in 1,2,3 against = 4 gives
			// false.
			return false;
		} else if (Parameter.EQUAL_TO.equals(operation) && Parameter.IN.equals(other.getOperation()) && !other.getInSplitValueList().contains(getStringValue())) {
			return false;
		} else if (Parameter.IN.equals(operation) && Parameter.IN.equals(other.getOperation())) {
			// Two in lists overlap when any value of the other appears in this one's list,
			// compared as raw text.
			boolean contains = false;
			List<String> splitValueList = this.getInSplitValueList();
			for(String osv:other.getInSplitValues()) {
				if(splitValueList.contains(osv)) {
					contains = true;
					break;
				}
			}
			return contains;
		}
		
		// Any pairing not ruled out above counts as intersecting, such as in against a range, two
		// lower bounds, or anything with not in.
		return true;
	}
	
	/**
	 * index group can find an index if the parameter group is contained with available values of index
	 */
	public boolean valueContains(Parameter other) {
		// A condition on another column is never contained.
		if(!getColumnName().equals(other.getColumnName())) {
			return false;
		}
		
		// Equal equalities contain each other, with values matched by equals or by text.
		if (Parameter.EQUAL_TO.equals(operation) && Parameter.EQUAL_TO.equals(other.getOperation()) && valueEquals(other.getValue())) {
			return true;
		} else if (Parameter.GREATER_THAN_OR_EQUAL_TO.equals(operation) && (Parameter.GREATER_THAN.equals(other.getOperation()) || 
														Parameter.GREATER_THAN_OR_EQUAL_TO.equals(other.getOperation()) || 
														Parameter.EQUAL_TO.equals(other.getOperation())) && getDoubleValue() <= other.getDoubleValue()) {
			// >= 10 contains > 10, >= 10 and = 10, and also any of these with a value above 10,
			// because the other lower bound is never below 10.
			return true;
		} else if (Parameter.GREATER_THAN.equals(operation)) {
			// > 10 contains > 10 and above, but contains >= or = only when their value is strictly
			// above 10, so = 11 qualifies and = 10 does not.
			if (Parameter.GREATER_THAN.equals(other.getOperation()) && getDoubleValue() <= other.getDoubleValue()) {
				return true;
			} else if ((Parameter.GREATER_THAN_OR_EQUAL_TO.equals(other.getOperation()) || 
						Parameter.EQUAL_TO.equals(other.getOperation())) && getDoubleValue() < other.getDoubleValue()) {
				return true;
			}
		} else if (Parameter.LESS_THAN_OR_EQUAL_TO.equals(operation) && (Parameter.LESS_THAN.equals(other.getOperation()) || 
																	Parameter.LESS_THAN_OR_EQUAL_TO.equals(other.getOperation()) || 
																	Parameter.EQUAL_TO.equals(other.getOperation())) && getDoubleValue() >= other.getDoubleValue()) {
			return true;
		} else if (Parameter.LESS_THAN.equals(operation)) {
			// Mirrors the > case: < 10 contains < 10 and below, but contains <= or = only when
			// their value is strictly below 10.
			if (Parameter.LESS_THAN.equals(other.getOperation()) && getDoubleValue() >= other.getDoubleValue()) {
				return true;
			} else if ((Parameter.LESS_THAN_OR_EQUAL_TO.equals(other.getOperation()) || 
						Parameter.EQUAL_TO.equals(other.getOperation())) && getDoubleValue() > other.getDoubleValue()) {
				return true;
			}
		}
		
		// Everything else is reported as not contained, including in and not in and mismatched
		// directions.
		return false;
	}
	
	/**
	 * A null value stays null rather than becoming text.
	 */
	public String getStringValue() {
		return value==null?null:value.toString();
	}
	
	

	/**
	 * Gives the numeric value only when ParameterGroup.isMaxvalueCheckOperation accepts the
	 * operation, otherwise null; getMinValue does the same with the minimum check.
	 */
	@Override
	public Double getMaxValue() {
		if(ParameterGroup.isMaxvalueCheckOperation(operation)) {
			return getDoubleValue();
		}
		return null;
	}

	@Override
	public Double getMinValue() {
		if(ParameterGroup.isMinvalueCheckOperation(operation)) {
			return getDoubleValue();
		}
		return null;
	}

	/**
	 * A Float is widened, other Numbers go through doubleValue, and strings are parsed, so a
	 * non-numeric string throws NumberFormatException; any other value, including null, gives
	 * null.
	 */
	@Override
	public Double getDoubleValue() {
		if(value instanceof Double) {
			return (Double)value;
		} else if(value instanceof Float) {
			return (double)(Float)value;
		} else if(value instanceof Number) {
			return ((Number)value).doubleValue();
		} else if(value instanceof String) {
			return new Double((String)value);
		}
		return null;
	}

	@Override
	public Object getValue() {
		return value;
	}
	
	/**
	 * Two nulls are equal and one null is not; otherwise equals is tried, then text, so Long 5 and
	 * Integer 5 differ by equals but match as 5.
	 */
	public boolean valueEquals(Object otherValue) {
		if(value==null || otherValue==null) {
			return value==otherValue;
		}
		if(value.equals(otherValue)) {
			return true;
		}
		if(value.toString().equals(otherValue.toString())) {
			return true;
		}
		return false;
	}
	

	/**
	 * Gives null unless the operation is in; the text value is split on the comma separator
	 * without trimming, and the split is cached on first call and not recomputed if the value
	 * changes later.
	 */
	@Override
	public String[] getInSplitValues() {
		if(!Parameter.IN.equals(getOperation())) {
			return null;
		}
		if(inSplitValues==null) {
			inSplitValues = getStringValue().split(Parameter.IN_SEPARATOR);
		}
		return inSplitValues;
	}
	
	@Override
	public List<String> getInSplitValueList() {
		if(!Parameter.IN.equals(getOperation())) {
			return null;
		}
		return Arrays.asList(getInSplitValues());
	}

	/**
	 * Converts each split value through the data type, so setDataType must come first; the result
	 * is cached, and setInFormatSplitValues can preset it.
	 */
	@Override
	public String[] getInSplitFormatValues() {
		if(!Parameter.IN.equals(getOperation())) {
			return null;
		}
		if(inFormatSplitValues!=null) {
			return inFormatSplitValues;
		}
		String[] inValues = getInSplitValues();
		inFormatSplitValues = new String[inValues.length];
		for(int i=0;i<inValues.length;i++) {
			inFormatSplitValues[i] = dataType.convertToCacheValue(inValues[i]);
		}
		return inFormatSplitValues;
	}
	
	@Override
	public List<String> getInSplitFormatValueList() {
		if(!Parameter.IN.equals(getOperation())) {
			return null;
		}
		return Arrays.asList(getInSplitFormatValues());
	}

	@Override
	public CacheDataType getDataType() {
		return dataType;
	}

	@Override
	public void setDataType(CacheDataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * Needs a data type; without a format the one-argument conversion is used, otherwise the
	 * format is passed along.
	 */
	@Override
	public String getCacheFormatValue() {
		if(format==null) {
			return dataType.convertToCacheValue(value);	
		}
		return dataType.convertToCacheValue(value, format);
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Accepts any Parameter implementation and compares name, column (with its fallback to name),
	 * operation and value; data type and format are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj==null || !(obj instanceof Parameter)) {
			return false;
		}
		Parameter target = (Parameter)obj;
		if(!getName().equals(target.getName())) {
			return false;
		}
		if(!getColumnName().equals(target.getColumnName())) {
			return false;
		}
		if(!getOperation().equals(target.getOperation())) {
			return false;
		}
		if(!valueEquals(target.getValue())) {
			return false;
		}
		return true;
	}

	/**
	 * Hashes the same four parts that equals compares, leaving out data type and format, so equal
	 * parameters hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getName().hashCode();
		result = prime * result
				+ ((getColumnName() == null) ? 0 : getColumnName().hashCode());
		result = prime * result
				+ ((getOperation() == null) ? 0 : getOperation().hashCode());
		// values equal by their text hash alike
		result = prime * result + ((getValue() == null) ? 0 : getValue().toString().hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "DefaultParameter [name=" + name + ", columnName=" + columnName
				+ ", operation=" + operation + ", value=" + value + "]";
	}
	
	
	
}

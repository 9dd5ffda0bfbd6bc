/*
 * Builds cache key strings for index lookups, both from query parameter groups and from stored
 * index values. The public generateFromParameterGroups matches each index column to the parameter
 * group with the same column name and copies the column's data type into that group. It then
 * checks that only the last column uses a range operation and that range and in are never
 * combined. Finally it expands the parameters column by column into IndexKeyHolders, one holder
 * per combination of values. The key, key-value and primary-key methods join column values with
 * the separator and use the null symbol where a value is absent.
 */
package com.jallavia.hollyhock.cache.structure;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.parameter.Parameter;
import com.jallavia.hollyhock.cache.parameter.ParameterGroup;
import com.jallavia.hollyhock.cache.parameter.ParameterUtils;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

public abstract class AbstractCacheKeyGenerator implements CacheKeyGenerator {

	public static Logger logger =
			LoggerFactory.getLogger(AbstractCacheKeyGenerator.class);
	
	/**
	 * Placed between the values of consecutive columns, never before the first one.
	 */
	protected String indexKeySeparator = ":";
	/**
	 * Stands in the key wherever a column value is null or empty, so the key keeps one segment per
	 * column.
	 */
	protected String nullValueSymbol = "-";
	
	/**
	 * Appends to every buffer in place. A null or empty list does nothing.
	 */
	protected void stringBufferListAppend(List<StringBuffer> buffers, String str) {
		if (buffers == null || buffers.isEmpty())
			return;
		for (StringBuffer buffer:buffers) {
			buffer.append(str);
		}
	}
	
	/**
	 * Cross product: each buffer is copied once per string and one string is appended to each
	 * copy. Example: buffers ["a","b"] and strings ["x","y"] give "ax","ay","bx","by". The first
	 * copy of each buffer is the buffer itself, so the input buffers are changed. A null or empty
	 * buffer list gives null, and null or empty strings return the input list as is.
	 */
	protected List<StringBuffer> stringBufferListAppendList(List<StringBuffer> buffers, List<String> strs) {
		if (buffers == null || buffers.isEmpty())
			return null;
		if (strs == null || strs.isEmpty())
			return buffers;
		List<StringBuffer> resultBuffers = new LinkedList<StringBuffer>();
		for (StringBuffer buffer:buffers) {
			List<StringBuffer> bufferTempList =
					stringBufferProductCopy(buffer, strs.size());
			for (int i=0;i< strs.size();i++) {
				resultBuffers.add(bufferTempList.get(i).append(strs.get(i)));
			}
		}
		return resultBuffers;
	}
	
	/**
	 * Returns multiplier buffers. The first is the given buffer itself and the rest are new
	 * buffers holding its current text. A null buffer or a multiplier of zero or less gives null.
	 */
	protected List<StringBuffer> stringBufferProductCopy(StringBuffer buffer, int multiplier) {
		if (buffer == null || multiplier <= 0)
			return null;
		List<StringBuffer> bufferList = new LinkedList<StringBuffer>();
		for (int i = 0; i<multiplier; i++) {
			if (i == 0) {
				bufferList.add(buffer);
			} else {
				bufferList.add(new StringBuffer(new String(buffer)));
			}
		}
		return bufferList;
	}

	/**
	 * The first column gets no separator. Later columns prefix every value, so column 1 with
	 * ["3","4"] and ":" gives [":3",":4"]. Unlike the single-value version, empty values are not
	 * replaced by the null symbol.
	 */
	private String[] joinValueKeysSeparator(int columnIndex, String ... valueKeys) {
		if (columnIndex == 0)
			return valueKeys;
		String[] results = new String[valueKeys.length];
		for (int i = 0;i<valueKeys.length;i++) {
			results[i] = this.getKeySeparator() + valueKeys[i];
		}
		return results;
	}

	/**
	 * At later columns an empty or null value becomes separator plus null symbol, for example
	 * ":-". At column 0 the value is returned unchanged, even when it is empty.
	 */
	private String joinValueKeySeparator(int columnIndex, String valueKey) {
		if (columnIndex == 0)
			return valueKey;
		//get null value symbol
		if (StringUtils.isEmpty(valueKey))
			return this.getKeySeparator() + this.getNullValueSymbol();
		return this.getKeySeparator() + valueKey;
	}

	private void indexKeyHolderAppendParameter(
			int columnIndex, Parameter parameter,
			IndexKeyHolder holder) {
		// An in-parameter adds all its split values to the holder. Any other operation appends one
		// value and keeps whichever operation ParameterUtils ranks higher.
		if (Parameter.IN.equals(parameter.getOperation())) {
			holder.appendInStrings(this.joinValueKeysSeparator(
					columnIndex, parameter.getInSplitFormatValues()));
		} else {
			//put the hight priority operation
			holder.setOperation(
					ParameterUtils.getHighPriorityOperation(
							holder.getOperation(), parameter.getOperation()));
			holder.appendString(
					this.joinValueKeySeparator(columnIndex, parameter.getCacheFormatValue()));
		}
	}

	private void indexKeyHolderListAppendParameter(
			int columnIndex, Parameter parameter,
			List<IndexKeyHolder> holderList) {
		for (IndexKeyHolder holder:holderList) {
			this.indexKeyHolderAppendParameter(columnIndex, parameter, holder);
		}
	}

	/**
	 * Starts from one empty default holder for the index and extends every holder column by
	 * column. A column with one parameter appends it to all holders. With n parameters, each
	 * holder is cloned n-1 times. Example: column a has parameter =1 and column b has =2 and >3.
	 * This gives [h:"1"] after a, then h is cloned to c; c gets one b value and h gets the other,
	 * giving [h, c]. Which parameter goes where follows the Set's iteration order.
	 */
	protected List<IndexKeyHolder> generateFromParameterGroups(
			String indexName, List<IndexColumn> columns,
			Map<IndexColumn, ParameterGroup> groupMap) {
		//split parameter
		List<IndexKeyHolder> holderList = new LinkedList<IndexKeyHolder>();
		//default empty,0 length
		DefaultIndexKeyHolder defaultIndexKeyHolder =
				DefaultIndexKeyHolder.defaultInstance(indexName);
		holderList.add(defaultIndexKeyHolder);
		int columnIndex = 0;
		for (IndexColumn column:columns) {
			ParameterGroup group = groupMap.get(column);
			// groupMap is only built by the public overload, which has already checked that every
			// column has a group.
			Set<Parameter> parameters = group.getAvailableParameters();
			if (parameters == null || parameters.isEmpty())
				throw new CacheUncheckedException("there is no parameter matched the index column[" + column.getName() + "]");
			if (parameters.size() == 1) {
				Parameter parameter = parameters.iterator().next();
				this.indexKeyHolderListAppendParameter(
						columnIndex,
						parameter,
						holderList);
				
			} else {
				//copy holdList and add to the next
				//(only needs to copy,because it will append just one parameter in the end)
				List<IndexKeyHolder> holderListCopy = 
						new LinkedList<IndexKeyHolder>(holderList);
				//add copiess to the holderList
				for (IndexKeyHolder holder:holderListCopy) {
					// Copies are made before this column's value is added to the holder, so they
					// carry only the earlier columns' segments.
					List<IndexKeyHolder> tempList =
							holder.makeCopies(parameters.size() - 1);
					int index = 0;
					for (Parameter parameter:parameters) {
						// Only the copies advance index. The last parameter always goes to the
						// original holder, so n parameters fill n-1 copies plus the holder.
						if (index == parameters.size() - 1) {
							this.indexKeyHolderAppendParameter(
									columnIndex, parameter, holder);
						} else {
							this.indexKeyHolderAppendParameter(
									columnIndex, parameter, tempList.get(index++));
						}
					}
					holderList.addAll(tempList);
				}
			}
			columnIndex ++;
		}
		return holderList;
	}

	@Override
	public List<IndexKeyHolder> generateFromParameterGroups(
			String indexName, List<IndexColumn> columns,
			Collection<ParameterGroup> groups) {
		if (columns == null || columns.isEmpty())
			throw new CacheUncheckedException("the index column list can not be empty!");
		if (groups == null || groups.isEmpty())
			throw new CacheUncheckedException("the parameter group coolection can not be empty!");
		Map<IndexColumn, ParameterGroup> groupMap =
				new HashMap<IndexColumn, ParameterGroup>(groups.size());
		// If several groups share a column name, the last one put wins. Groups that match no
		// column are ignored. setDataType changes the caller's group objects.
		for (IndexColumn column:columns) {
			//match the parameter group's dataType
			for (ParameterGroup group:groups) {
				if (column.getName().equals(group.getColumnName())) {
					group.setDataType(column.getDataType());
					groupMap.put(column, group);
				}
			}
		}
		//validate
		//1,validate range and in combination query:
		//  only the last column can do "range" query,and can not do "range"
		//  and "in" combination
		int columnIndex = 1;
		boolean rangeQuery = false;
		boolean inQuery = false;
		for (IndexColumn column:columns) {
			ParameterGroup group = groupMap.get(column);
			if (group == null)
				throw new CacheUncheckedException
				("there is no parameter gourp to match the column[" + column.getName() + "]");
			//only the last column could do "<"
			for (Parameter parameter:group.getAvailableParameters()) {
				if (Parameter.IN.equals(parameter.getOperation())) {
					inQuery = true;
					continue;
				}
				//not "in"
				if (Arrays.asList(Parameter.RANGE_OPERATION_ARRAY).contains(parameter.getOperation())) {
					//not the last one:throw exception
					if (columnIndex < columns.size())
						throw new CacheUncheckedException
							("the column[" + column.getName()
										+ "] can not do range query,only the last column["
										+ columns.get(columns.size() - 1) + "] can");
					//can not do "<" and "in" combination 
					rangeQuery = true;
				}
			}
			columnIndex ++;
		}
		// Checked across all columns, so in on the first column and range on the last is rejected
		// too.
		if (rangeQuery && inQuery) {
			//1,can not do "<" and "in" combination
			throw new CacheUncheckedException
				("can not do both 'range' and 'in' query!");
		}
		//split the parameter
		return generateFromParameterGroups(indexName, columns, groupMap);
	}

	@Override
	public Map<String, Set<String>>  generateKeyValueCollection(Collection<IndexValue> indexValues) {
		// Null or empty input returns null rather than an empty map.
		if (indexValues == null || indexValues.isEmpty())
			return null;
		Map<String, Set<String>> keyValues = new HashMap<String, Set<String>>();
		for (IndexValue indexValue:indexValues) {
			StringBuffer keyBuffer = new StringBuffer();
			// Segments follow the iteration order of the map returned by getValues. A null value
			// is turned into the null symbol through the column's data type, like any other value.
			for (Map.Entry<IndexColumn, Object> indexColumnEntry:indexValue.getValues().entrySet()) {
				if (keyBuffer.length() > 0)
					keyBuffer.append(this.getKeySeparator());
				//default,null
				if (ObjectUtils.nullSafeEquals(null, indexColumnEntry.getValue())) {
					keyBuffer.append(
							indexColumnEntry.getKey().getDataType().convertToCacheValue(this.getNullValueSymbol()));
				} else {
					keyBuffer.append(
							indexColumnEntry.getKey().getDataType().convertToCacheValue(indexColumnEntry.getValue()));
				}
			}
			String key = keyBuffer.toString();
			// Groups primary keys by key string, and the Set drops repeated keys. Example: two
			// values both keyed "1:-" with primary keys "10" and "11" give {"1:-": {"10","11"}}.
			Set<String> valueList = keyValues.get(key);
			if (valueList == null) {
				valueList = new HashSet<String>();
				keyValues.put(key, valueList);
			}
			valueList.add(indexValue.getPkValue());
		}
		return keyValues;
	}

	@Override
	public Collection<String> generateKeyCollection(
			Collection<IndexValue> indexValues) {
		if (indexValues == null || indexValues.isEmpty())
			return null;
		List<String> keys = new LinkedList<String>();

		for (IndexValue indexValue:indexValues) {
			StringBuffer key = new StringBuffer();
			for (Map.Entry<IndexColumn, Object> indexColumnEntry:indexValue.getValues().entrySet()) {
				if (key.length() > 0)
					key.append(this.getKeySeparator());
				//default,null
				if (ObjectUtils.nullSafeEquals(null, indexColumnEntry.getValue())) {
					key.append(
							indexColumnEntry.getKey().getDataType().convertToCacheValue(this.getNullValueSymbol()));
				} else {
					key.append(
							indexColumnEntry.getKey().getDataType().convertToCacheValue(indexColumnEntry.getValue()));
				}
			}
			// Each joined column string is wrapped with the cache name and index name by
			// generateKeysName. Equal keys appear once per index value, since a list keeps
			// duplicates.
			keys.add(this.generateKeysName(
					indexValue.getIndex().getCache().getName(),
					indexValue.getIndex().getName(),
					key.toString()));
		}
		return keys;
	}

	@Override
	public <CacheDTO> Map<String, CacheDTO> generatePrimaryKeyMap(
			Index<CacheDTO> index, Collection<CacheDTO> values) {
		// Columns are read before the empty check, so index must be non-null even when values is
		// empty.
		final List<IndexColumn> columns = index.getIndexColumns();
		if (values == null || values.isEmpty())
			return null;
		if (columns == null || columns.isEmpty())
			throw new CacheUncheckedException("Index column list can not be empty,please check!");
		Map<String, CacheDTO> pkMap = new HashMap<String, CacheDTO>(values.size());
		for (CacheDTO value:values) {
			StringBuffer key = new StringBuffer();
			for (IndexColumn column:columns) {
				if (key.length() > 0)
					key.append(this.getKeySeparator());
				// Here the column produces the cache string itself, and the null symbol is
				// inserted raw rather than through convertToCacheValue. Example: values 5 and null
				// give "5:-". A later value with the same key replaces the earlier one in the map.
				String columnValue = column.getColumnCacheValue(value);
				//default to the nullValueSymbol 
				if (ObjectUtils.nullSafeEquals(null, columnValue)) {
					columnValue = this.getNullValueSymbol();
				}
				key.append(columnValue);
			}
			pkMap.put(this.generateKeysName(
					index.getCache().getName(), index.getName(), key.toString()), value);
		}
		return pkMap;
	}

	@Override
	public String getKeySeparator() {
		return indexKeySeparator;
	}

	public void setIndexKeySeparator(String indexKeySeparator) {
		this.indexKeySeparator = indexKeySeparator;
	}

	@Override
	public String getNullValueSymbol() {
		return nullValueSymbol;
	}

	public void setNullValueSymbol(String nullValueSymbol) {
		this.nullValueSymbol = nullValueSymbol;
	}

}

/*
 * Describes an index over a cache: an ordered list of column definitions, a primary key flag, an
 * index mode (keyValue by default) and an optional range column. genericEquals matches indexes by
 * structure only, that is the primary key flag and the ordered columns; CacheDefinitionImpl uses
 * it when its index check is on. equals also requires the same name and range definition. Columns
 * are appended through addColumnDefinition or replaced wholesale through setColumnDefinitions.
 */
package com.jallavia.hollyhock.cache.definition;

import com.jallavia.hollyhock.cache.core.IndexMode;

import java.util.LinkedList;
import java.util.List;

import org.springframework.util.ObjectUtils;

/**
 * 索引定义类
 */
public class IndexDefinition extends AbstractDefinition {

	private static final long serialVersionUID = -8236534006127055628L;
	/**
	 * 索引模式
	 */
	private IndexMode indexMode = IndexMode.keyValue;
	/**
	 * 是否为主键
	 */
	private boolean PrimaryKey = false;
	/**
	 * 是否为范围查询
	 */
	private boolean isRangeQuery = false;
	/**
	 * 范围查询字段
	 */
	private RangeColumnDefinition rangeDefinition;
	/**
	 * 列定义列表
	 */
	private List<ColumnDefinition> columnDefinitions = new LinkedList<ColumnDefinition>();

	public static IndexDefinition newInstance(String name) {
		return new IndexDefinition(name);
	}

	/**
	 * Starts with no columns, keyValue mode, no primary key flag and no range definition.
	 */
	public IndexDefinition(String name) {
		super(name);
	}

	@Override
	public boolean genericEquals(Definition obj) {
		if (obj != null && (obj instanceof IndexDefinition)) {
			IndexDefinition target = (IndexDefinition) obj;
			// Name, index mode and the range settings are not part of this comparison.
			if (this.PrimaryKey != target.PrimaryKey) {
				return false;
			}
			// Cheap size check before the element-wise list comparison.
			if (this.getColumnsCounts() != target.getColumnsCounts()) {
				return false;
			}
			// List equality is ordered, so columns (a, b) and (b, a) differ. Each pair is compared
			// by ColumnDefinition.equals, that is name and data type class.
			if (!this.columnDefinitions.equals(target.columnDefinitions)) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && (obj instanceof IndexDefinition)) {
			IndexDefinition target = (IndexDefinition) obj;
			// Requires the same name plus the structural match from genericEquals.
			if (!this.getName().equals(target.getName()) || !this.genericEquals(target)) {
				return false;
			}

			// rangeDefinition may be null on both sides; isRangeQuery and indexMode are still not
			// compared.
			if (!ObjectUtils.nullSafeEquals(rangeDefinition, target.rangeDefinition)) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getName().hashCode();
		// A null range or column list contributes 0; the primary key flag and index mode do not
		// enter the hash.
		result = prime * result + (rangeDefinition == null ? 0 : rangeDefinition.hashCode());
		result = prime * result + (columnDefinitions == null ? 0 : columnDefinitions.hashCode());
		return result;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("<IndexDefinition ");
		buf.append("name='" + this.getName() + "' ");
		buf.append("PrimaryKey='" + PrimaryKey + "' ");
		buf.append("isRangeQuery='" + isRangeQuery + "' ");

		// Prints only the range column's name, or an empty value when there is none.
		buf.append("rangeColumn='" + (rangeDefinition == null ? "" : rangeDefinition.getName()) + "' ");
		buf.append(">\n");

		buf.append("\t<columns>\n");
		for (ColumnDefinition column : columnDefinitions) {
			buf.append("\t\t");
			buf.append(column);
		}
		buf.append("\t</columns>\n");

		buf.append("</IndexDefinition>\n");

		return buf.toString();
	}

	public List<ColumnDefinition> getColumnDefinitions() {
		// Returns the live list, so callers adding to it change the index directly.
		return columnDefinitions;
	}

	public void setColumnDefinitions(List<ColumnDefinition> columnDefinitions) {
		// Stores the list as given, so a later addColumnDefinition appends to the caller's list.
		this.columnDefinitions = columnDefinitions;
	}

	public void addColumnDefinition(ColumnDefinition column) {
		this.columnDefinitions.add(column);
	}

	public boolean isPrimaryKey() {
		return PrimaryKey;
	}

	public void setPrimaryKey(boolean PrimaryKey) {
		this.PrimaryKey = PrimaryKey;
	}

	public boolean isRangeQuery() {
		return isRangeQuery;
	}

	public void setRangeQuery(boolean isRangeQuery) {
		this.isRangeQuery = isRangeQuery;
	}

	public RangeColumnDefinition getRangeDefinition() {
		return rangeDefinition;
	}

	public void setRangeDefinition(RangeColumnDefinition rangeColumnDefinition) {
		this.rangeDefinition = rangeColumnDefinition;
	}

	/**
	 * 获取复合列的数量
	 * 
	 * @return
	 */
	public int getColumnsCounts() {
		// Counts the columns in the composite index, for example 2 for an index over (a, b).
		return columnDefinitions.size();
	}

	/**
	 * 是否是范围查询字段
	 * 
	 * @param target
	 * @return
	 */
	public boolean isRangeDefinition(ColumnDefinition target) {
		// True when both this range definition and target are null. Otherwise the range
		// definition's equals decides, so a null range definition never matches a non-null column.
		return ObjectUtils.nullSafeEquals(this.getRangeDefinition(), target);
	}

	/**
	 * @return the indexMode
	 */
	public IndexMode getIndexMode() {
		return indexMode;
	}

	/**
	 * @param indexMode the indexMode to set
	 */
	public void setIndexMode(IndexMode indexMode) {
		this.indexMode = indexMode;
	}

}

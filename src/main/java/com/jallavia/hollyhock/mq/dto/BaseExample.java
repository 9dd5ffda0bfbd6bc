/*
 * Query condition holder for MyBatis by-example queries: a list of Criteria groups joined by OR,
 * each a list of Criterion entries joined by AND, plus an order-by clause and a distinct flag.
 * Each Criterion reports its shape (no value, single, between or list) from the values it holds,
 * so the mapping can choose how to render it.
 */
package com.jallavia.hollyhock.mq.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * *ByExample 查询条件: MyBatis 映射文件读取 orderByClause, distinct 和 oredCriteria
 */
public abstract class BaseExample {

	protected String orderByClause;

	protected boolean distinct;

	protected List<Criteria> oredCriteria = new ArrayList<Criteria>();

	public String getOrderByClause() {
		return orderByClause;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public List<Criteria> getOredCriteria() {
		return oredCriteria;
	}

	public void or(Criteria criteria) {
		oredCriteria.add(criteria);
	}

	public Criteria or() {
		Criteria criteria = new Criteria();
		oredCriteria.add(criteria);
		return criteria;
	}

	/**
	 * The new group is added only when the list is empty, so a second call returns a group outside
	 * the query unless passed to or(Criteria); or() always appends.
	 */
	public Criteria createCriteria() {
		Criteria criteria = new Criteria();
		if (oredCriteria.isEmpty()) {
			oredCriteria.add(criteria);
		}
		return criteria;
	}

	/**
	 * 以 and 连接的一组条件
	 */
	public static class Criteria {

		protected List<Criterion> criteria = new ArrayList<Criterion>();

		/**
		 * A group with no conditions reports false.
		 */
		public boolean isValid() {
			return !criteria.isEmpty();
		}

		public List<Criterion> getCriteria() {
			return criteria;
		}

		/**
		 * @param condition 如 "queue_code is null"
		 */
		public Criteria addCriterion(String condition) {
			criteria.add(new Criterion(condition, null, null, true));
			return this;
		}

		/**
		 * @param condition 如 "queue_code =", "queue_code in"(value 为 List)
		 */
		public Criteria addCriterion(String condition, Object value) {
			criteria.add(new Criterion(condition, value, null, false));
			return this;
		}

		/**
		 * @param condition 如 "queue_numbers between"
		 */
		public Criteria addCriterion(String condition, Object value, Object secondValue) {
			criteria.add(new Criterion(condition, value, secondValue, false));
			return this;
		}
	}

	/**
	 * 单个条件
	 */
	public static class Criterion {

		private final String condition;

		private final Object value;

		private final Object secondValue;

		private final boolean noValue;

		/**
		 * Created only through addCriterion; noValue is true only for the one-argument form.
		 */
		private Criterion(String condition, Object value, Object secondValue, boolean noValue) {
			this.condition = condition;
			this.value = value;
			this.secondValue = secondValue;
			this.noValue = noValue;
		}

		public String getCondition() {
			return condition;
		}

		public Object getValue() {
			return value;
		}

		public Object getSecondValue() {
			return secondValue;
		}

		public boolean isNoValue() {
			return noValue;
		}

		public boolean isSingleValue() {
			// True when there is a value that is neither a list nor paired with a second one, e.g.
			// addCriterion("queue_code =", x); a null value from the two-argument form also counts
			// as single.
			return !noValue && secondValue == null && !(value instanceof List);
		}

		public boolean isBetweenValue() {
			// Decided by secondValue alone, so addCriterion(cond, a, null) is treated as single,
			// not between.
			return secondValue != null;
		}

		public boolean isListValue() {
			return value instanceof List;
		}
	}
}

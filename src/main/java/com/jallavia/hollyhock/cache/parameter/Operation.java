/*
 * Describes an operation by its name, its operator text and an integer priority.
 */
package com.jallavia.hollyhock.cache.parameter;

public interface Operation {
	String getOperationName();
	String getOperation();
	int getPriority();
}

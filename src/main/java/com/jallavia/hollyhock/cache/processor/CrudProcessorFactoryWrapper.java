/*
 * A factory that also holds another CrudProcessorFactory through a setter and getter.
 */
package com.jallavia.hollyhock.cache.processor;

public interface CrudProcessorFactoryWrapper extends CrudProcessorFactory {
	void setCrudProcessorFactory(CrudProcessorFactory crudProcessorFactory);
	CrudProcessorFactory getCrudProcessorFactory();
}

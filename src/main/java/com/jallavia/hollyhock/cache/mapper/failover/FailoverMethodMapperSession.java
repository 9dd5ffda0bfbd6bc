/*
 * Declares one callback that receives a method mapper session to handle.
 */
package com.jallavia.hollyhock.cache.mapper.failover;

import com.jallavia.hollyhock.cache.mapper.MethodMapperSession;

public interface FailoverMethodMapperSession {
	
	void handle(MethodMapperSession methodMapperSession);
}

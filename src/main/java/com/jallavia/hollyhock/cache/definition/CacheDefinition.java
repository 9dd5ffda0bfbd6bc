/*
 * Declares a cache definition: a named Definition that also exposes its owning application info
 * and its application-scoped cache name.
 */
package com.jallavia.hollyhock.cache.definition;

import com.jallavia.hollyhock.common.application.SysApplicationInfo;

public interface CacheDefinition extends Definition {

	SysApplicationInfo getApplicationInfo();

	ApplicationCacheName getApplicationCacheName();

}

/*
 * Adapts the project's Dubbo serializer to ZkClient's ZkSerializer interface, so node data is
 * written and read through it. Each instance holds its own serializer and forwards both calls
 * unchanged.
 */
package com.jallavia.hollyhock.cache.registry.zookeeper;

import com.jallavia.hollyhock.common.serializer.dubbo.DubboSerializer;

import org.I0Itec.zkclient.exception.ZkMarshallingError;
import org.I0Itec.zkclient.serialize.ZkSerializer;

public class DubboZkSerializer implements ZkSerializer {
	private DubboSerializer dubboSerializer = new DubboSerializer();
	@Override
	public byte[] serialize(Object data) throws ZkMarshallingError {
		return dubboSerializer.serialize(data);
	}

	@Override
	public Object deserialize(byte[] bytes) throws ZkMarshallingError {
		return dubboSerializer.deserialize(bytes);
	}

}

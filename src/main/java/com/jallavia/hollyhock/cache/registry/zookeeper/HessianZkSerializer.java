/*
 * Adapts the project's Hessian serializer to ZkClient's ZkSerializer interface, forwarding both
 * calls unchanged. ZookeeperClient's string constructor installs this as the client's serializer.
 */
package com.jallavia.hollyhock.cache.registry.zookeeper;

import com.jallavia.hollyhock.common.serializer.hessian.HessianSerializer;

import org.I0Itec.zkclient.exception.ZkMarshallingError;
import org.I0Itec.zkclient.serialize.ZkSerializer;

/**
 *  zookeeper 接口，序列化，反序列化接口类
 *
 */
public class HessianZkSerializer implements ZkSerializer {

	private HessianSerializer hessianSerializer = new HessianSerializer();
	
	@Override
	public byte[] serialize(Object data) throws ZkMarshallingError {
		return hessianSerializer.serialize(data);
	}

	@Override
	public Object deserialize(byte[] bytes) throws ZkMarshallingError {
		return hessianSerializer.deserialize(bytes);
	}

}

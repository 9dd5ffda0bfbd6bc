package com.jallavia.hollyhock.cache.registry.zookeeper;

import com.jallavia.hollyhock.common.serializer.dubbo.DobboSerializer;

import org.I0Itec.zkclient.exception.ZkMarshallingError;
import org.I0Itec.zkclient.serialize.ZkSerializer;

public class DobboZkSerializer implements ZkSerializer {
	private DobboSerializer dobboSerializer = new DobboSerializer();
	@Override
	public byte[] serialize(Object data) throws ZkMarshallingError {
		return dobboSerializer.serialize(data);
	}

	@Override
	public Object deserialize(byte[] bytes) throws ZkMarshallingError {
		return dobboSerializer.deserialize(bytes);
	}

}

/*
 * Supports only referring, never exporting. refer reads the role URL parameter and builds the
 * matching invoker for a producer, push consumer or pull consumer. A missing, empty or unknown
 * role fails with IllegalArgumentException. Client exceptions raised while building an invoker
 * come back as RpcException with the cause kept.
 */
package com.jallavia.hollyhock.dubbo.protocol.rocketmq;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.rpc.Exporter;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.RpcException;
import com.alibaba.dubbo.rpc.protocol.AbstractInvoker;
import com.alibaba.dubbo.rpc.protocol.AbstractProtocol;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.jallavia.hollyhock.dubbo.protocol.rocketmq.api.RocketMQConstants;

/**
 * rocketMQ Protocol
 * role must be one of: producer、pushConsumer、pullConsumer
 * 
 */
public class RocketMQProtocol extends AbstractProtocol {

	@Override
	public int getDefaultPort() {
		//the default rocketMQ port
		return RocketMQConstants.DEFAULT_PORT;
	} 

	@Override
	public <T> Exporter<T> export(Invoker<T> invoker) throws RpcException {
		// Export always throws, so a RocketMQ interface can only be referenced through this
		// protocol and never published as a service.
		throw new UnsupportedOperationException("Unsupported export rocketMQ service. url: " + invoker.getUrl());
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> Invoker<T> refer(Class<T> type, URL url) throws RpcException {
		AbstractInvoker<T> invoker = null;
		//one of: producer、pushConsumer、pullConsumer
        String role = url.getParameter("role", "");
        if("".equals(role)){
        	throw new IllegalArgumentException("The rocketMQ's role can not be null,"
        			+ "type: "+ type.getName() + ", url: " + url);
        }
        
        try {
			// Roles are compared case-sensitively against RocketMQConstants, so "PushConsumer"
			// falls through to the error branch.
			if(RocketMQConstants.ROLE_PRODUCER.equals(role)){
				invoker = new ProduceInvoker<T>(type, url);
			}else if(RocketMQConstants.ROLE_PUSH_CONSUMER.equals(role)){
				invoker = new PushConsumeInvoker<T>(type, url);
			}else if(RocketMQConstants.ROLE_PUll_CONSUMER.equals(role)){
				invoker = new PullConsumeInvoker<T>(type, url);
			}else{
				throw new IllegalArgumentException("The rocketMQ's role【" + role + "】 is none of producer, pushConsumer and pullConsumer,"
						+ "type: "+ type.getName() + ", url: " + url);
			}
		} catch (MQClientException e) {
			// A failing subscribe in PushConsumeInvoker, for example, surfaces here as an
			// RpcException that names the interface and URL.
			throw new RpcException("Failed to invoke rocketMQ service method. interface: " + type.getName() + ", url: " + url + ", cause: " + e.getMessage(), e);
		}
		return invoker;
	}

}

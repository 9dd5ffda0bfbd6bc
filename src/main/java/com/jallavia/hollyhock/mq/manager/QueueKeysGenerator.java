/*
 * Contract for turning a message's routing fields and caller key into one string.
 */
package com.jallavia.hollyhock.mq.manager;

/**
 * queue keys(消息唯一标识)生成器接口
 */
public interface QueueKeysGenerator {
    
	String generateKeys(String application, String queueModule, String queueCode, String assignType,
            String assignTargetCode, Object uniqueKey);

}

package com.jallavia.hollyhock.mq.consumer;

/**
 * 消息PUSH消费者
 */
public interface MessagePushConsumer<T> extends MessageConsumer<T>{

}

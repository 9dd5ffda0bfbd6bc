package com.jallavia.hollyhock.common.serializer;

import com.jallavia.hollyhock.common.exception.HollyhockUnchechedException;

/**
 * Serializer
 *
 */
public interface Serializer {

    /**
     * serialize 序列化
     *
     * @param obj 需要进行序列化的对象
     */
    byte[] serialize(Object obj) throws HollyhockUnchechedException;

    /**
     * @param bytes 序列化的字节数组
     */
    <T> T deserialize(byte[] bytes) throws HollyhockUnchechedException;

}

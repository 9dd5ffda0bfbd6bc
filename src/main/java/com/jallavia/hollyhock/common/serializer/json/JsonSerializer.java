/*
 * Serializer using Dubbo's JSON object streams. serialize writes one object as JSON bytes. The
 * deprecated deserialize reads it back without a target type, while deserialize(bytes, type) names
 * the class to read. Both readers return null for null or empty input, and both log IOException
 * and ClassNotFoundException before wrapping them in HollyhockUnchechedException.
 */
package com.jallavia.hollyhock.common.serializer.json;

import com.alibaba.dubbo.common.serialize.support.json.JsonObjectInput;
import com.alibaba.dubbo.common.serialize.support.json.JsonObjectOutput;
import com.jallavia.hollyhock.common.exception.HollyhockUnchechedException;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * JsonSerializer
 *
 */
public class JsonSerializer implements Serializer {

    private static final Logger logger = LoggerFactory.getLogger(JsonSerializer.class);

    @Override
    public byte[] serialize(Object data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            JsonObjectOutput output = new JsonObjectOutput(baos);
            output.writeObject(data);
            // flushBuffer moves the writer's buffered JSON text into baos before toByteArray
            // copies it.
            output.flushBuffer();
        } catch (IOException e) {
            logger.error(e);
            throw new HollyhockUnchechedException(e);
        }

        return baos.toByteArray();
    }

    @Override
    @Deprecated
    public Object deserialize(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        try {
            JsonObjectInput input = new JsonObjectInput(bais);
            return input.readObject();
        } catch (IOException e) {
            logger.error(e);
            throw new HollyhockUnchechedException(e);
        } catch (ClassNotFoundException e) {
            logger.error(e);
            throw new HollyhockUnchechedException(e);
        }
    }

    /**
     * This overload is not part of the Serializer interface, so callers need a JsonSerializer
     * reference to reach it.
     */
    public Object deserialize(byte[] bytes, Class<?> type) {
        if (bytes == null || bytes.length == 0) return null;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        try {
            JsonObjectInput input = new JsonObjectInput(bais);
            // type is handed to readObject as the class to read, instead of the untyped read used
            // above.
            return input.readObject(type);
        } catch (IOException e) {
            logger.error(e);
            throw new HollyhockUnchechedException(e);
        } catch (ClassNotFoundException e) {
            logger.error(e);
            throw new HollyhockUnchechedException(e);
        }
    }
}

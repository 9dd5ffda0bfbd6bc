/*
 * Serializer using Dubbo's wrapper over standard Java object streams, so every object in the graph
 * must be Serializable. It writes one object into an in-memory buffer or reads one back.
 * IOException and ClassNotFoundException are each logged and rethrown as
 * HollyhockUnchechedException.
 */
package com.jallavia.hollyhock.common.serializer.java;

import com.alibaba.dubbo.common.serialize.support.java.JavaObjectInput;
import com.alibaba.dubbo.common.serialize.support.java.JavaObjectOutput;
import com.jallavia.hollyhock.common.exception.HollyhockUnchechedException;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * JavaSerializer
 *
 */
public class JavaSerializer implements Serializer {

    private static final Logger logger = LoggerFactory.getLogger(JavaSerializer.class);

    @Override
    public byte[] serialize(Object data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            JavaObjectOutput output = new JavaObjectOutput(baos);
            output.writeObject(data);
            // flushBuffer pushes the object stream's buffered data into baos before its bytes are
            // taken.
            output.flushBuffer();
        } catch (IOException e) {
            logger.error(e);
            throw new HollyhockUnchechedException(e);
        }

        return baos.toByteArray();
    }

    @Override
    public Object deserialize(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        try {
            // The reader is built inside the try because its constructor can throw IOException,
            // for example on a damaged stream header.
            JavaObjectInput input = new JavaObjectInput(bais);
            return input.readObject();
        } catch (IOException e) {
            logger.error(e);
            throw new HollyhockUnchechedException(e);
        } catch (ClassNotFoundException e) {
            logger.error(e);
            throw new HollyhockUnchechedException(e);
        }
    }
}

/*
 * Serializer using the FST library. Each call builds a fresh default FSTConfiguration, so no
 * configuration is shared between calls, and then writes or reads one object through an in-memory
 * stream. Any exception, not only IOException, is logged with an fst-prefixed message and rethrown
 * as HollyhockUnchechedException.
 */
package com.jallavia.hollyhock.common.serializer.fst;

import com.jallavia.hollyhock.common.exception.HollyhockUnchechedException;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;

/**
 * FstSerializer
 *
 */
public class FstSerializer implements  Serializer{
    private static final Logger logger = LoggerFactory.getLogger(FstSerializer.class);

    @Override
    public byte[] serialize(Object obj) throws HollyhockUnchechedException {
        FSTConfiguration conf = FSTConfiguration.createDefaultConfiguration();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            FSTObjectOutput output = conf.getObjectOutput(baos);
            output.writeObject(obj);
            // Closing the FST output flushes its buffer into baos, and the array taken below holds
            // the whole object only after this.
            output.close();
        } catch (Exception e) {
            logger.error("fst serialize error: ",e);
            throw new HollyhockUnchechedException("fst serialize error: ",e);
        }
        return baos.toByteArray();
    }

    @Override
    public Object deserialize(byte[] bytes) throws HollyhockUnchechedException {
        // Null or empty bytes return null before any configuration is built.
        if (bytes == null || bytes.length == 0) return null;
        FSTConfiguration conf = FSTConfiguration.createDefaultConfiguration();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        FSTObjectInput input = conf.getObjectInput(bais);
        try {
            return input.readObject();
        } catch (Exception e) {
            logger.error("fst deserialize error: ", e);
            throw new HollyhockUnchechedException("fst deserialize error: ",e);
        }

    }
}

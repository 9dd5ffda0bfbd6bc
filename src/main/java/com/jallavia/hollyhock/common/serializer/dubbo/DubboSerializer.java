/*
 * Serializer backed by Dubbo's generic object streams. serialize writes one object into an
 * in-memory buffer and returns its bytes, and deserialize reads one object back from such bytes.
 * Any IOException is logged and rethrown as HollyhockUnchechedException, so neither method
 * declares a checked exception.
 */
package com.jallavia.hollyhock.common.serializer.dubbo;

import com.alibaba.dubbo.common.serialize.support.dubbo.GenericObjectInput;
import com.alibaba.dubbo.common.serialize.support.dubbo.GenericObjectOutput;
import com.jallavia.hollyhock.common.exception.HollyhockUnchechedException;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DubboSerializer implements Serializer {

  private static final Logger logger = LoggerFactory.getLogger(DubboSerializer.class);

  @Override
  public byte[] serialize(Object data) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      GenericObjectOutput output = new GenericObjectOutput(baos);
      output.writeObject(data);
      // GenericObjectOutput keeps written data in its own buffer until flushBuffer, so this call
      // must come before toByteArray.
      output.flushBuffer();
    } catch (IOException e) {
      logger.error(e);
      throw new HollyhockUnchechedException(e);
    }

    return baos.toByteArray();
  }

  @Override
  public Object deserialize(byte[] bytes) {
    // Null or empty input yields null rather than an error.
    if (bytes == null || bytes.length == 0) return null;
    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    GenericObjectInput input = new GenericObjectInput(bais);
    try {
      return input.readObject();
    } catch (IOException e) {
      logger.error(e);
      throw new HollyhockUnchechedException(e);
    }
  }
}

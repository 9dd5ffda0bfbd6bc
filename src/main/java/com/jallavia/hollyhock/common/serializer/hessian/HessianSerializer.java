/*
 * Serializer using Dubbo's Hessian2 object streams: one object is written to an in-memory byte
 * stream or read back from one. Any IOException is logged, then rethrown as
 * HollyhockUnchechedException.
 */
package com.jallavia.hollyhock.common.serializer.hessian;

import com.alibaba.dubbo.common.serialize.support.hessian.Hessian2ObjectInput;
import com.alibaba.dubbo.common.serialize.support.hessian.Hessian2ObjectOutput;
import com.jallavia.hollyhock.common.exception.HollyhockUnchechedException;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HessianSerializer implements Serializer {

  private static final Logger logger = LoggerFactory.getLogger(HessianSerializer.class);

  @Override
  public byte[] serialize(Object data) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      Hessian2ObjectOutput output = new Hessian2ObjectOutput(baos);
      output.writeObject(data);
      // Hessian2ObjectOutput holds data in its own buffer, and flushBuffer pushes it into baos so
      // that toByteArray sees the whole encoding.
      output.flushBuffer();
    } catch (IOException e) {
      logger.error(e);
      throw new HollyhockUnchechedException(e);
    }

    return baos.toByteArray();
  }

  @Override
  public Object deserialize(byte[] bytes) {
    // Null or empty input returns null without creating a reader.
    if (bytes == null || bytes.length == 0) return null;
    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    Hessian2ObjectInput input = new Hessian2ObjectInput(bais);
    try {
      // Only the first object in the array is read, and any trailing bytes are ignored.
      return input.readObject();
    } catch (IOException e) {
      logger.error(e);
      throw new HollyhockUnchechedException(e);
    }
  }
}

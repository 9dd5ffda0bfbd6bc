/*
 * Turns any non-null object into Kryo bytes and back. Each call builds its own Kryo instance set
 * to CompatibleFieldSerializer, so field changes between writer and reader are tolerated. Failures
 * are logged and rethrown as HollyhockUnchechedException.
 */
package com.jallavia.hollyhock.common.serializer.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.CompatibleFieldSerializer;
import com.jallavia.hollyhock.common.exception.HollyhockUnchechedException;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class KryoSerializer implements Serializer {

	//日志记录器
	private static final Logger logger = LoggerFactory.getLogger(KryoSerializer.class);

	@Override
	public byte[] serialize(Object obj) throws HollyhockUnchechedException {
		if(obj == null) return null;
		Kryo kryo = new Kryo();
		kryo.setDefaultSerializer(CompatibleFieldSerializer.class);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			Output output = new Output(baos);
			// writeClassAndObject stores the class alongside the fields, which lets deserialize
			// rebuild the object without being told its type.
			kryo.writeClassAndObject(output, obj);
			// Closing flushes Output's buffer into baos; reading baos before this would give a
			// short or empty array.
			output.close();
		} catch (Exception e) {
			logger.error("kryo serialize error: ", e);
			throw new HollyhockUnchechedException("kryo serialize error: ", e);
		} 
		return baos.toByteArray();
	}

	@Override
	public Object deserialize(byte[] bytes) throws HollyhockUnchechedException {
		Object obj;
		// Null and zero-length input both yield null, mirroring serialize's null-for-null.
		if(bytes == null || bytes.length == 0) return null;

		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		Kryo kryo = new Kryo();
		kryo.setDefaultSerializer(CompatibleFieldSerializer.class);
		try {
			Input input = new Input(bais);
			obj = kryo.readClassAndObject(input);
			input.close();
		} catch (Exception e) {
			logger.error("kryo deserialize error: ", e);
			throw new HollyhockUnchechedException("kryo deserialize error: ", e);
		}

		return obj;
	}

}

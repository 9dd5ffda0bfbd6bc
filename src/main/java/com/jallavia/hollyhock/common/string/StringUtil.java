/*
 * Converts string arrays to byte arrays using the platform default charset, and joins strings with
 * a separator.
 */
package com.jallavia.hollyhock.common.string;

import java.util.Collection;

public class StringUtil {

	public static byte[][] toByte(String[] strs) {
		int count = 0;
		byte[][] bytes = new byte[strs.length][];
		for(String str: strs) {
			bytes[count] = str.getBytes();
			count++;
		}
		
		return bytes;
	}
	
	public static String collection2String(Collection<String> collection) {
		StringBuffer buf = new StringBuffer();
		
		for(String str: collection) {
			// The comma is added only once the buffer is non-empty, so leading empty strings add
			// nothing: ["", "a", "b"] gives "a,b".
			if(buf.length()==0)
				buf.append(str);
			else
				buf.append(",").append(str);
		}
		
		return buf.toString();	
	}
	
	public static String concatString(String separator ,String... values) {
		StringBuffer buf = new StringBuffer();
		for(String value: values) {
			if(buf.length()==0)
				buf.append(value);
			else
				buf.append(separator).append(value);
		}
		
		return buf.toString();	
	}
}

/*
 * Picks which of two operation strings wins: any range operation first, then IN, then the first
 * non-empty one. Example: given IN and a range operation in either order, the range operation is
 * returned.
 */
package com.jallavia.hollyhock.cache.parameter;

import java.util.Arrays;

import org.springframework.util.StringUtils;

public abstract class ParameterUtils {
	public static String getHighPriorityOperation(String oneOperation, String theOtherOperation){
		if(Arrays.asList(Parameter.RANGE_OPERATION_ARRAY).contains(oneOperation)){
			return oneOperation;
		}

		if(Arrays.asList(Parameter.RANGE_OPERATION_ARRAY).contains(theOtherOperation)){
			return theOtherOperation;
		}

		if(Parameter.IN.equals(oneOperation)){
			return oneOperation;
		}

		if(Parameter.IN.equals(theOtherOperation)){
			return theOtherOperation;
		}

		if(StringUtils.isEmpty(oneOperation)){
			return theOtherOperation;
		}

		return oneOperation;
	}
}

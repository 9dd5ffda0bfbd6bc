/*
 * Turns a key-to-value map into one EQUAL_TO parameter per entry.
 */
package com.jallavia.hollyhock.cache.parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParameterParser {
    public static List<Parameter> toEqualsParameterList(Map<String, ?> parameterMap) {
        // Null or empty input gives null, not an empty list, so callers must check.
        if (parameterMap == null || parameterMap.isEmpty()) {
            return null;
        }
        List<Parameter> parameterList = new ArrayList<Parameter>(parameterMap.size());

        Parameter parameter;

        for (Map.Entry<String, ?> entry : parameterMap.entrySet()) {
            // The map key fills both of the first two arguments.
            parameter = DefaultParameter.newInstance(entry.getKey(), entry.getKey(), Parameter.EQUAL_TO);
            parameter.setValue(entry.getValue());
            parameterList.add(parameter);
        }

        return parameterList;
    }
}

/*
 * Collects the query conditions on one column and keeps two views of them: every parameter ever
 * added, and a reduced set in which conditions that contain one another are collapsed.
 * addParameter rejects a parameter from another column, records it, then passes it to
 * divideParameter, which compares it with the reduced set by value intersection and containment.
 * When a new condition shares no values with a kept one, the group turns non and its reduced set
 * is emptied. After that, later additions are still recorded but no longer reduced.
 */
package com.jallavia.hollyhock.cache.parameter;

import com.jallavia.hollyhock.cache.core.ResultHolder;
import com.jallavia.hollyhock.cache.datatype.CacheDataType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ParameterGroup {

    /**
     * Set only by mark(); equals compares it but hashCode leaves it out.
     */
    private boolean marked = false;
    
    /**
     * Starts as multiple; while it is miss or non, divideParameter does nothing.
     */
    private ResultHolder.HitResult hitResult = ResultHolder.HitResult.multiple;

    private final String columnName;

    /**
     * Every parameter accepted by addParameter, including ones dropped from the available set.
     */
    private Set<Parameter> originalParameters;

    /**
     * Reduced view: a new parameter that an entry valueContains is dropped, and entries the new
     * parameter valueContains are removed before it is added.
     */
    private Set<Parameter> availableParameters;

    public static boolean isMaxvalueCheckOperation(String operation) {
        return Arrays.asList(Parameter.MAXVALUE_CHECK_OPERATION_ARRAY).contains(operation);
    }

    public static boolean isMinvalueCheckOperation(String operation) {
        return Arrays.asList(Parameter.MINVALUE_CHECK_OPERATION_ARRAY).contains(operation);
    }

    /**
     * The group takes the parameter's own column, so the column check in addParameter passes for
     * this first parameter.
     */
    public static ParameterGroup newInstance(Parameter parameter) throws ParameterException {
        ParameterGroup instance = new ParameterGroup(parameter.getColumnName());
        instance.addParameter(parameter);
        return instance;
    }

    public ParameterGroup(String columnName) {
        this.originalParameters = new HashSet<Parameter>();
        this.availableParameters = new HashSet<Parameter>();
        this.columnName = columnName;
    }

    /**
     * 标记
     */
    public void mark() {
        this.marked = true;
    }

    /**
     * Only the original set is updated; available entries are the same objects, so they get the
     * type too.
     */
    public void setDataType(CacheDataType dataType) {
        for (Parameter param : this.originalParameters) {
            param.setDataType(dataType);
        }
    }

    protected void divideParameter(Parameter parameter) {
        // Example: after a non, the available set stays empty whatever is added later.
        if (this.hitResult == ResultHolder.HitResult.miss || this.hitResult == ResultHolder.HitResult.non) {
            return;
        }
        // The first parameter has nothing to compare against and is kept as is.
        if (this.availableParameters.size() == 0) {
            this.availableParameters.add(parameter);
            return;
        }
        for (Iterator<Parameter> iterator = this.availableParameters.iterator(); iterator.hasNext();) {
            Parameter available = iterator.next();
            if (parameter.valueIntersects(available)) {
                if (available.valueContains(parameter)) {
                    return;
                } else {
                    if (parameter.valueContains(available)) {
                        iterator.remove();
                    }
                }
            } else {
                // No value can satisfy two disjoint conditions on one column, so nothing in the
                // group stays usable.
                this.hitResult = ResultHolder.HitResult.non;
                this.availableParameters.clear();
                return;
            }
        }

        // Reached only when the parameter intersected each entry still checked and none contained
        // it.
        this.availableParameters.add(parameter);
    }

    public void addParameter(Parameter parameter) throws ParameterException {
        if (!this.getColumnName().equals(parameter.getColumnName())) {
            throw new ParameterException("parameter[" + parameter + "] can not add to the column[" + columnName + "] group");
        }
        // Recorded before reduction, so it is kept here even if divideParameter drops it.
        originalParameters.add(parameter);
        divideParameter(parameter);
    }

    public ResultHolder.HitResult getHitResult() {
        return hitResult;
    }

    public void setHitResult(ResultHolder.HitResult hitResult) {
        this.hitResult = hitResult;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public Set<Parameter> getOriginalParameters() {
        return originalParameters;
    }

    public Set<Parameter> getAvailableParameters() {
        return availableParameters;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ParameterGroup)) {
            return false;
        }
        ParameterGroup target = (ParameterGroup) obj;
        if (!this.columnName.equals(target.columnName)) {
            return false;
        }
        if (!this.originalParameters.equals(target.originalParameters)) {
            return false;
        }
        if (this.marked != target.marked) {
            return false;
        }
        if (!this.availableParameters.equals(target.availableParameters)) {
            return false;
        }
        if (this.hitResult != target.hitResult) {
            return false;
        }
        return true;
    }

    /**
     * Uses only the column name and original parameters, a subset of the fields equals compares,
     * so equal groups share a hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.columnName.hashCode();
        result = prime * result + this.originalParameters.hashCode();
        return result;
    }
}

/*
 * Holds the outcome of matching parameters against index columns: a hit kind, a matched flag and
 * the parameter groups involved. Instances come only from the static factories, each starting with
 * an empty linked list of groups.
 */
package com.jallavia.hollyhock.cache.parameter;

import com.jallavia.hollyhock.cache.core.ResultHolder;

import java.util.LinkedList;
import java.util.List;

public class ParameterMatchResult {

    /**
     * No factory sets this to true; only setMatched can.
     */
    protected boolean isMatched = false;

    /**
     * Defaults to multiple, so createResult() and defaultUnmatchedResult() both report multiple
     * until setHitResult changes it.
     */
    protected ResultHolder.HitResult hitResult = ResultHolder.HitResult.multiple;

    protected List<ParameterGroup> matchedParameters;

    private ParameterMatchResult() {
        matchedParameters = new LinkedList<ParameterGroup>();
    }

    private ParameterMatchResult(ResultHolder.HitResult hitResult) {
        this();
        this.hitResult = hitResult;
    }

    private ParameterMatchResult(ResultHolder.HitResult hitResult, boolean isMatched) {
        this(hitResult);
        this.isMatched = isMatched;
    }

    public static ParameterMatchResult createResult(ResultHolder.HitResult hitResult) {
        return new ParameterMatchResult(hitResult);
    }

    public static ParameterMatchResult defaultUnmatchedResult() {
        return new ParameterMatchResult(ResultHolder.HitResult.multiple, false);
    }

    public static ParameterMatchResult createResult() {
        return new ParameterMatchResult();
    }

    public ResultHolder.HitResult getHitResult() {
        return hitResult;
    }

    public void setHitResult(ResultHolder.HitResult hitResult) {
        this.hitResult = hitResult;
    }

    public List<ParameterGroup> getMatchedParameters() {
        return matchedParameters;
    }

    /**
     * Groups are kept in call order, and getMatchedParameters returns this live list.
     */
    public void addParameterGroup(ParameterGroup group) {
        this.matchedParameters.add(group);
    }

    public boolean isMissed() {
        return (this.hitResult == ResultHolder.HitResult.miss);
    }

    public boolean isNon() {
        return (this.hitResult == ResultHolder.HitResult.non);
    }

    public boolean isMatched() {
        return isMatched;
    }

    public void setMatched(boolean isMatched) {
        this.isMatched = isMatched;
    }
}

/*
 * Collects the four bounds of a Range through chained setters and builds it. The constructor is
 * private, so builder() is the entry point. Bounds are typed as Object, so numbers, strings or
 * other values Jackson can serialize may be used. Each bound left unset stays null and is omitted
 * from the JSON.
 */
package com.pb.spectrum.component.api.persistence.index.search;

public class RangeBuilder implements Builder<Range> {

    private Object gteValue;
    private Object gtValue;
    private Object ltValue;
    private Object lteValue;

    private RangeBuilder() {

    }
    /**
     * Inclusive lower bound; a later call replaces the earlier value.
     */
    public RangeBuilder gte(Object value) {
        this.gteValue = value;
        return this;
    }
    public RangeBuilder gt(Object value) {
        this.gtValue = value;
        return this;
    }
    public RangeBuilder lt(Object value) {
        this.ltValue = value;
        return this;
    }
    public RangeBuilder lte(Object value) {
        this.lteValue = value;
        return this;
    }

    /**
     * Range reads the values through the public getters below, so build can be called again after
     * more setter calls to get another Range.
     */
    @Override
    public Range build() {
        return new Range(this);
    }

    public static RangeBuilder builder() {
        return new RangeBuilder();
    }

    public Object getGteValue() {
        return gteValue;
    }

    public Object getGtValue() {
        return gtValue;
    }

    public Object getLtValue() {
        return ltValue;
    }

    public Object getLteValue() {
        return lteValue;
    }
}

/*
 * Holds the bounds of a range clause, which Jackson writes as gte, gt, lt and lte, leaving out
 * null bounds. A Range built with gte(10) and lt(20) serializes as {"gte":10,"lt":20}.
 */
package com.pb.spectrum.component.api.persistence.index.search;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Range {

    @JsonProperty("gte")
    private Object gteValue;
    @JsonProperty("gt")
    private Object gtValue;
    @JsonProperty("lt")
    private Object ltValue;
    @JsonProperty("lte")
    private Object lteValue;

    /**
     * Copies the four bound values from the builder as given, so any combination of bounds,
     * including none, is carried into the Range.
     */
    public Range(RangeBuilder rangeBuilder) {
        this.gteValue = rangeBuilder.getGteValue();
        this.gtValue = rangeBuilder.getGtValue();
        this.ltValue = rangeBuilder.getLtValue();
        this.lteValue = rangeBuilder.getLteValue();
    }
}

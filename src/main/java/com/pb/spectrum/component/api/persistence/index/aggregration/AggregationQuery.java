/*
 * Holds the top of an aggregation request tree, wrapping one Aggregations that leads down through
 * Variations to the terms and top-hits settings.
 */
package com.pb.spectrum.component.api.persistence.index.aggregration;

public class AggregationQuery {

    private int size;
    private Aggregations aggregations;

    public AggregationQuery(Aggregations aggregations) {
        this.aggregations = aggregations;
    }

    public int getSize() {
        return 0;
    }

    public Aggregations getAggregations() {
        return aggregations;
    }
}

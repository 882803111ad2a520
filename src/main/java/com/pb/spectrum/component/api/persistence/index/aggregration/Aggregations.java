/*
 * Wraps a single Variations node, the link between AggregationQuery and the terms and
 * sub-aggregation settings.
 */
package com.pb.spectrum.component.api.persistence.index.aggregration;

public class Aggregations {

    private Variations variations;

    public Aggregations(Variations variations) {
        this.variations = variations;
    }

    public Variations getVariations() {
        return variations;
    }
}

/*
 * Links a Variations node to its nested top-hits settings by wrapping one TopVariationHits, which
 * in turn wraps TopHits.
 */
package com.pb.spectrum.component.api.persistence.index.aggregration;

public class SubAggregations {

    private TopVariationHits top_variation_hits;

    public SubAggregations(TopVariationHits top_variation_hits) {
        this.top_variation_hits = top_variation_hits;
    }

    public TopVariationHits getTop_variation_hits() {
        return top_variation_hits;
    }
}

/*
 * Wraps one TopHits so it can sit under SubAggregations as its top_variation_hits entry.
 */
package com.pb.spectrum.component.api.persistence.index.aggregration;

public class TopVariationHits {

    private TopHits top_hits;

    public TopVariationHits(TopHits top_hits) {
        this.top_hits = top_hits;
    }

    public TopHits getTop_hits() {
        return top_hits;
    }

}

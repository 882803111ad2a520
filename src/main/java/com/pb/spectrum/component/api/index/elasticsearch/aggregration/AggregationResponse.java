/*
 * Wraps the id-to-count map built from aggregation top hits and returns the same map instance it
 * was given.
 */
package com.pb.spectrum.component.api.index.elasticsearch.aggregration;

import java.util.Map;

public class AggregationResponse {

    private Map<Long, Integer> result;

    public AggregationResponse(Map<Long, Integer> result) {
        this.result = result;
    }

    public Map<Long, Integer> getResult() {
        return result;
    }

}

package com.pb.spectrum.component.api.index.elasticsearch.aggregration;

public interface AggregationAPI {

    /**
     * Runs the aggregation query against the index and counts how often each
     * document id appears among the top hits of the resulting buckets.
     *
     * @param aggregationRequest index name and aggregation query
     */
    AggregationResponse aggregation(AggregationRequest aggregationRequest);

    /**
     * Returns the distinct-value count of fieldName in the index. Returns 0 when the value is not
     * numeric.
     */
    Integer getCardinality(String indexName, String fieldName);
}

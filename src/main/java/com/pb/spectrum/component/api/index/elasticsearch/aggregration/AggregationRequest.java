/*
 * Pairs the target index name with the aggregation query. AggregationApiImpl puts the name in the
 * /{index}/_search path and serializes the query as the request body.
 */
package com.pb.spectrum.component.api.index.elasticsearch.aggregration;

import com.pb.spectrum.component.api.persistence.index.aggregration.AggregationQuery;

public class AggregationRequest {

    private String indexName;
    private AggregationQuery aggregationQuery;

    public AggregationRequest(String indexName, AggregationQuery aggregationQuery) {
        this.indexName = indexName;
        this.aggregationQuery = aggregationQuery;
    }

    public String getIndexName() {
        return indexName;
    }

    public AggregationQuery getAggregationQuery() {
        return aggregationQuery;
    }
}

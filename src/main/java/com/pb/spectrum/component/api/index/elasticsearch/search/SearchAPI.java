package com.pb.spectrum.component.api.index.elasticsearch.search;

import com.fasterxml.jackson.databind.JsonNode;

public interface SearchAPI {

    /**
     * Runs the request's search. When the request names a scroll keep-alive, the results carry
     * the id of the scroll that it opened.
     */
    SearchResults search(SearchRequest searchRequest);

    /**
     * The next page of an open scroll.
     */
    SearchResults getScrollData(String scrollId);

    void clearScroll(String scrollId);

    /**
     * The number of documents that the request's query matches. from, size, sort and source
     * fields are not sent.
     */
    long searchCount(SearchRequest searchRequest);

    /**
     * Returns the aggregations node of a terms aggregation named "frequency" on column: one
     * bucket per value with its doc_count.
     */
    JsonNode getPipelineAggregation(String indexName, String column);
}

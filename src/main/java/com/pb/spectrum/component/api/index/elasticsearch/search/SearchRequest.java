package com.pb.spectrum.component.api.index.elasticsearch.search;

import com.pb.spectrum.component.api.persistence.index.search.Search;

/**
 * Pairs the target index with its Search. scroll is a keep-alive such as "1m", or null for no
 * scroll.
 */
public class SearchRequest {

    private String indexName;
    private Search search;
    private String scroll;

    public SearchRequest(String indexName, Search search) {
        this(indexName, search, null);
    }

    public SearchRequest(String indexName, Search search, String scroll) {
        this.indexName = indexName;
        this.search = search;
        this.scroll = scroll;
    }

    public String getIndexName() {
        return indexName;
    }

    public Search getSearch() {
        return search;
    }

    public String getScroll() {
        return scroll;
    }
}

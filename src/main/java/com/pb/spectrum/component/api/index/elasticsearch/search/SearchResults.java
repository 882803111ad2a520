package com.pb.spectrum.component.api.index.elasticsearch.search;

import java.util.List;
import java.util.Map;

/**
 * One page of hits: the total number that matched, the _source of each hit in order, and the
 * scroll id, which is null when no scroll was asked for.
 */
public class SearchResults {

    private long totalHits;
    private List<Map<String, Object>> hits;
    private String scrollId;

    public SearchResults(long totalHits, List<Map<String, Object>> hits, String scrollId) {
        this.totalHits = totalHits;
        this.hits = hits;
        this.scrollId = scrollId;
    }

    public long getTotalHits() {
        return totalHits;
    }

    public List<Map<String, Object>> getHits() {
        return hits;
    }

    public String getScrollId() {
        return scrollId;
    }
}

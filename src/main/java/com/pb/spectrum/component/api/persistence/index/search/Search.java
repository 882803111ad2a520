/*
 * Holds a search body copied from a SearchBuilder's parts and lets Jackson write it as query,
 * from, size, sort and _source, leaving out any part that is null.
 */
package com.pb.spectrum.component.api.persistence.index.search;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.pb.spectrum.component.api.persistence.index.aggregration.Sort;

import java.util.List;
import java.util.Map;

/**
 * The body of a search request. Parts that were never set are null and left out.
 */
@JsonTypeName
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Search {

    @JsonProperty("query")
    private Query query;
    @JsonProperty("from")
    private Integer from;
    @JsonProperty("size")
    private Integer size;
    @JsonProperty("sort")
    private Map<String, Sort> sort;
    /**
     * _source limits which fields of each hit come back.
     */
    @JsonProperty("_source")
    private List<String> sourceFields;

    public Search(SearchBuilder searchBuilder) {
        this.query = searchBuilder.getQuery();
        this.from = searchBuilder.getFrom();
        this.size = searchBuilder.getSize();
        this.sort = searchBuilder.getSort();
        this.sourceFields = searchBuilder.getSourceFields();
    }

    /**
     * Only the query is exposed, which is what lets searchCount rebuild a body holding the query
     * alone.
     */
    public Query getQuery() {
        return query;
    }
}

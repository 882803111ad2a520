/*
 * Collects the settings of a search request and builds a Search from them: a Query, the from and
 * size values, a field-to-Sort map and the list of source fields. As with the other builders,
 * builder() is the entry point and each setter overwrites the previous value. build() hands this
 * builder to the Search constructor.
 */
package com.pb.spectrum.component.api.persistence.index.search;

import com.pb.spectrum.component.api.persistence.index.aggregration.Sort;

import java.util.List;
import java.util.Map;

public class SearchBuilder implements Builder<Search> {

    private Query query;
    /**
     * from and size are Integer so that they stay null when never set; the setters take int, so
     * they cannot reset these values to null.
     */
    private Integer from;
    private Integer size;
    /**
     * Keyed by field name with one Sort per field. When several fields are given, their iteration
     * order depends on the Map implementation passed in.
     */
    private Map<String,Sort> sort;
    private List<String> sourceFields;

    private SearchBuilder() {

    }

    public SearchBuilder query(Query query) {
        this.query = query;
        return this;
    }

    public SearchBuilder sort(Map<String, Sort> sort) {
        this.sort = sort;
        return this;
    }

    public SearchBuilder from(int from) {
        this.from = from;
        return this;
    }

    public SearchBuilder size(int size) {
        this.size = size;
        return this;
    }

    public SearchBuilder sourceFields(List<String> sourceFields) {
        this.sourceFields = sourceFields;
        return this;
    }

    @Override
    public Search build() {
        // Passes this builder to Search's constructor. The builder keeps its values afterwards, so
        // it can be adjusted and built again.
        return new Search(this);
    }

    public static SearchBuilder builder() {
        return new SearchBuilder();
    }
    public Query getQuery() {
        return query;
    }

    public Integer getFrom() {
        return from;
    }

    public Integer getSize() {
        return size;
    }

    public Map<String, Sort> getSort() {
        return sort;
    }

    public List<String> getSourceFields() {
        return sourceFields;
    }

}

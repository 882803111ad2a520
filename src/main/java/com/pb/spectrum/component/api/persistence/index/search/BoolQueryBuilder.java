/*
 * Collects the parts of a BoolQuery through chained setters and turns them into one with build().
 * Because the constructor is private, the static builder() is the entry point. Each setter
 * overwrites the earlier value instead of adding to it, so calling must twice keeps only the
 * second list. BoolQuery's constructor reads the values back through the public getters.
 */
package com.pb.spectrum.component.api.persistence.index.search;

import java.util.List;

public class BoolQueryBuilder implements Builder<BoolQuery> {

    private List<Query> must;
    private List<Query> mustNot;
    private List<Query> should;
    private Integer minimumShouldMatch;
    private Filter filter;

    private BoolQueryBuilder() {

    }



    public BoolQueryBuilder must(List<Query> query) {
        this.must = query;
        return this;
    }

    public BoolQueryBuilder mustNot(List<Query> query) {
        this.mustNot = query;
        return this;
    }

    public BoolQueryBuilder should(List<Query> queries) {
        this.should = queries;
        return this;
    }

    /**
     * The int is boxed into the Integer field, so once set it cannot be put back to null through
     * this method. Left unset, minimum_should_match is omitted from the JSON.
     */
    public BoolQueryBuilder minimumShouldMatch(int minimumShouldMatch) {
        this.minimumShouldMatch = minimumShouldMatch;
        return this;
    }

    public BoolQueryBuilder filter(Filter filter) {
        this.filter = filter;
        return this;
    }

    @Override
    public BoolQuery build() {
        // BoolQuery copies the current values, so this builder can be changed and built again
        // without altering earlier results, though the list objects are shared.
        return new BoolQuery(this);
    }

    public List<Query> getMust() {
        return must;
    }

    public List<Query> getMustNot() {
        return mustNot;
    }

    public List<Query> getShould() {
        return should;
    }

    public Integer getMinimumShouldMatch() {
        return minimumShouldMatch;
    }

    public Filter getFilter() {
        return filter;
    }

    public static BoolQueryBuilder builder() {
        return new BoolQueryBuilder();
    }
}

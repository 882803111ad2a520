/*
 * Holds a boolean query for Jackson to serialize: must, must_not and should lists of Query, a
 * minimum_should_match count and an optional Filter. Its only constructor takes a BoolQueryBuilder
 * and copies the builder's values. NON_NULL inclusion drops every part the builder left unset, so
 * an empty builder yields an empty JSON object. Query and Filter can each hold a BoolQuery, so
 * bool clauses nest to any depth.
 */
package com.pb.spectrum.component.api.persistence.index.search;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.List;

@JsonTypeName
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BoolQuery {

    @JsonProperty("must")
    private List<Query> must;
    @JsonProperty("must_not")
    private List<Query> mustNot;
    @JsonProperty("should")
    private List<Query> should;
    @JsonProperty("minimum_should_match")
    private Integer minimumShouldMatch;
    @JsonProperty("filter")
    private Filter filter;


    /**
     * Copies references rather than list contents, so later changes to a list given to the builder
     * also show up in this query.
     */
    public BoolQuery(BoolQueryBuilder boolQueryBuilder) {
        this.must = boolQueryBuilder.getMust();
        this.mustNot = boolQueryBuilder.getMustNot();
        this.should = boolQueryBuilder.getShould();
        this.minimumShouldMatch = boolQueryBuilder.getMinimumShouldMatch();
        this.filter = boolQueryBuilder.getFilter();
    }


}

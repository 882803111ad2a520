/*
 * Serializes as a filter object holding a bool query, a simple_query_string, or both, and NON_NULL
 * drops whichever is null. It is attached to a BoolQuery through BoolQueryBuilder.filter, so bool
 * queries can sit inside filters and filters inside bool queries.
 */
package com.pb.spectrum.component.api.persistence.index.search;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Filter {

    @JsonProperty("bool")
    private BoolQuery boolQuery;

    @JsonProperty("simple_query_string")
    private SimpleQueryString simpleQueryString;

    public Filter(BoolQuery boolQuery, SimpleQueryString simpleQueryString) {
        this.boolQuery = boolQuery;
        this.simpleQueryString = simpleQueryString;
    }

    public BoolQuery getBoolQuery() {
        return boolQuery;
    }

    public SimpleQueryString getSimpleQueryString() {
        return simpleQueryString;
    }
}

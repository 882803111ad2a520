package com.pb.spectrum.component.api.persistence.index.search;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.List;

/**
 * The body of a simple_query_string query. With no fields the server searches its default fields.
 */
@JsonTypeName
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SimpleQueryString {

    @JsonProperty("query")
    private String query;
    @JsonProperty("fields")
    private List<String> fields;

    public SimpleQueryString(String query, List<String> fields) {
        this.query = query;
        this.fields = fields;
    }
}

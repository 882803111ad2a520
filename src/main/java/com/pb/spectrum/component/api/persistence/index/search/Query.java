/*
 * Represents one query clause in the form Jackson writes it, with one field per clause kind.
 * Values come from a QueryBuilder, which the constructor copies field by field. NON_NULL inclusion
 * leaves out every kind that was not set, so a Query built with only term set serializes as a
 * single term object. If several kinds are set, all of them are written side by side in one
 * object. Query holds a BoolQuery whose lists hold further Query objects, which is how nesting
 * works.
 */
package com.pb.spectrum.component.api.persistence.index.search;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Map;

@JsonTypeName
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Query {

    /**
     * Typed as Object, so any value Jackson can serialize may become the match_all body; for
     * example, an empty map produces {}.
     */
    @JsonProperty("match_all")
    private Object matchAll;

    /**
     * Map entries become JSON object keys, so a map of title to x serializes as
     * {"match":{"title":"x"}}.
     */
    @JsonProperty("match")
    private Map<String, Object> match;

    @JsonProperty("term")
    private Map<String, Object> term;

    @JsonProperty("bool")
    private BoolQuery boolQuery;

    @JsonProperty("wildcard")
    private Map<String, Object> wildcard;

    /**
     * Written under the key range although the field is named ranges; each entry pairs a key with
     * a Range holding its bounds.
     */
    @JsonProperty("range")
    private Map<String, Range> ranges;

    @JsonProperty("simple_query_string")
    private SimpleQueryString simpleQueryString;

    @JsonProperty("match_phrase_prefix")
    private Map<String, Object> matchPhrasePrefix;

    @JsonProperty("match_phrase")
    private Map<String, Object> matchPhrase;

    @JsonProperty("exists")
    private Map<String, Object> exists;


    /**
     * Each builder getter is copied here, so a clause kind added to QueryBuilder must also be
     * copied in this constructor, or it is lost when the Query is built.
     */
    public Query(QueryBuilder queryBuilder) {
        this.matchAll = queryBuilder.getMatchAll();
        this.match = queryBuilder.getMatch();
        this.term = queryBuilder.getTerm();
        this.boolQuery = queryBuilder.getBoolQuery();
        this.ranges = queryBuilder.getRanges();
        this.simpleQueryString = queryBuilder.getSimpleQueryString();
        this.wildcard = queryBuilder.getWildcard();
        this.matchPhrasePrefix = queryBuilder.getMatchPhrasePrefix();
        this.matchPhrase = queryBuilder.getMatchPhrase();
        this.exists = queryBuilder.getExists();
    }

    public Map<String, Object> getExists() {
        return exists;
    }

    /**
     * Only exists, match_phrase_prefix and match_phrase have setters; the other clause kinds are
     * fixed once the Query is built.
     */
    public void setExists(Map<String, Object> exists) {
        this.exists = exists;
    }

    public Map<String, Object> getMatchPhrasePrefix() {
        return matchPhrasePrefix;
    }

    public void setMatchPhrasePrefix(Map<String, Object> matchPhrasePrefix) {
        this.matchPhrasePrefix = matchPhrasePrefix;
    }

    public Map<String, Object> getMatch() {
        return match;
    }

    public Map<String, Object> getTerm() {
        return term;
    }

    public BoolQuery getBoolQuery() {
        return boolQuery;
    }

    public Map<String, Object> getWildcard() {
        return wildcard;
    }

    public Map<String, Range> getRange() {
        return ranges;
    }

    public SimpleQueryString getSimpleQueryString() {
        return simpleQueryString;
    }

    public Map<String, Object> getMatchPhrase() {
        return matchPhrase;
    }

    public void setMatchPhrase(Map<String, Object> matchPhrase) {
        this.matchPhrase = matchPhrase;
    }
}

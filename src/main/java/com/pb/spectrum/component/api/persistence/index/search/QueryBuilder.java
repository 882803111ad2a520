/*
 * Collects the parts of a Query through chained setters and produces it with build(). The private
 * constructor leaves the static builder() as the only way to get an instance. Each setter replaces
 * any earlier value and returns this, so calls chain in any order and the last call for a kind
 * wins. The map setters take a raw Map and store it into typed fields, so the compiler does not
 * check the map contents: callers must use String keys, and Range values for ranges.
 */
package com.pb.spectrum.component.api.persistence.index.search;

import java.util.Map;

public class QueryBuilder implements Builder<Query> {

    private Object matchAll;
    private Map<String,Object> match;
    private Map<String,Object> term;
    private BoolQuery boolQuery;
    private Map<String,Object> wildcard;
    private Map<String, Range> ranges;
    private SimpleQueryString simpleQueryString;
    private Map<String, Object> matchPhrasePrefix;
    private Map<String, Object> matchPhrase;
    private Map<String, Object> exists;


    /**
     * These getters are read by Query's constructor to copy each clause kind into the built
     * object.
     */
    public Object getMatchAll() {
        return matchAll;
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

    public Map<String, Range> getRanges() {
        return ranges;
    }

    public SimpleQueryString getSimpleQueryString() {
        return simpleQueryString;
    }

    public Map<String, Object> getMatchPhrasePrefix() {
        return matchPhrasePrefix;
    }

    public Map<String, Object> getMatchPhrase() {
        return matchPhrase;
    }

    public Map<String, Object> getExists() {
        return exists;
    }

    private QueryBuilder() {

    }

    /**
     * Any object is accepted and written by Jackson as the match_all value.
     */
    public QueryBuilder matchAll(Object object) {
        this.matchAll = object;
        return this;
    }

    public QueryBuilder match(Map match) {
        this.match = match;
        return this;
    }

    public QueryBuilder term(Map terms) {
        this.term = terms;
        return this;
    }

    public QueryBuilder boolQuery(BoolQuery boolQuery) {
        this.boolQuery = boolQuery;
        return this;
    }

    public QueryBuilder wildcard(Map wildcard) {
        this.wildcard = wildcard;
        return this;
    }

    /**
     * Values must be Range objects, for example a map of price to
     * RangeBuilder.builder().gte(10).lt(20).build(), since Query returns them as Map<String,
     * Range>.
     */
    public QueryBuilder ranges(Map ranges) {
        this.ranges = ranges;
        return this;
    }

    public QueryBuilder simpleQueryString(SimpleQueryString simpleQueryString) {
        this.simpleQueryString = simpleQueryString;
        return this;
    }

    public QueryBuilder matchPhrasePrefix(Map matchPhrasePrefix) {
        this.matchPhrasePrefix = matchPhrasePrefix;
        return this;
    }

    public QueryBuilder matchPhrase(Map matchPhrase) {
        this.matchPhrase = matchPhrase;
        return this;
    }

    public QueryBuilder exists(Map exists) {
        this.exists = exists;
        return this;
    }


    public static QueryBuilder builder() {
        return new QueryBuilder();
    }

    @Override
    public Query build() {
        // The builder stays usable after build: setting a field and building again yields a second
        // Query without changing the first, though any map passed in is shared by both.
        return new Query(this);
    }
}

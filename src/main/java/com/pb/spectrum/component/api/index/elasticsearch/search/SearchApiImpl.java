/*
 * Sends search, scroll, count and aggregation requests to Elasticsearch as JSON bodies and turns
 * the replies into SearchResults, counts or raw JSON. Every public method goes through
 * performRequest, which serialises the body with the shared ObjectMapper, sends it via the
 * factory's client and parses the reply into a JsonNode; toSearchResults then lifts each hit's
 * _source into a map. A scroll starts with search when the request names a keep-alive, continues
 * with getScrollData using the returned id, and ends with clearScroll.
 */
package com.pb.spectrum.component.api.index.elasticsearch.search;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pb.spectrum.api.index.RestClientException;
import com.pb.spectrum.api.index.RestClientFactory;
import com.pb.spectrum.component.api.index.elasticsearch.ClientException;
import com.pb.spectrum.component.api.index.elasticsearch.ClientResponseException;
import com.pb.spectrum.component.api.persistence.index.search.SearchBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.ResponseException;

/**
 * Search, scroll and count calls over the low-level REST client. Both setters must run before any
 * method is used.
 */
public class SearchApiImpl implements SearchAPI {

    /**
     * Keep-alive sent with each scroll page; "1m" is one minute in Elasticsearch time units.
     */
    private static final String SCROLL_KEEP_ALIVE = "1m";

    private RestClientFactory restClientFactory;
    private ObjectMapper objectMapper;

    public void setRestClientFactory(RestClientFactory restClientFactory) {
        this.restClientFactory = restClientFactory;
    }

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public SearchResults search(SearchRequest searchRequest) {
        // Example: index people with scroll "1m" gives /people/_search?scroll=1m; with no scroll
        // it is just /people/_search.
        String endPoint = "/" + searchRequest.getIndexName() + "/_search"
                + (searchRequest.getScroll() != null ? "?scroll=" + searchRequest.getScroll() : "");
        return toSearchResults(performRequest("POST", endPoint, searchRequest.getSearch()));
    }

    /**
     * A scroll page asked for without a keep-alive frees the scroll, so each page keeps it open
     * for SCROLL_KEEP_ALIVE more.
     */
    @Override
    public SearchResults getScrollData(String scrollId) {
        Map<String, String> body = new HashMap<>();
        body.put("scroll", SCROLL_KEEP_ALIVE);
        body.put("scroll_id", scrollId);
        return toSearchResults(performRequest("POST", "/_search/scroll", body));
    }

    @Override
    public void clearScroll(String scrollId) {
        // DELETE with the scroll id in the body frees the server's scroll context now instead of
        // when the keep-alive lapses.
        performRequest("DELETE", "/_search/scroll", Collections.singletonMap("scroll_id", scrollId));
    }

    /**
     * _count refuses from, size and sort, so only the query is sent.
     */
    @Override
    public long searchCount(SearchRequest searchRequest) {
        String endPoint = "/" + searchRequest.getIndexName() + "/_count";
        // Rebuilding through SearchBuilder with only the query leaves the other parts null, and
        // Search's NON_NULL rule drops them from the body.
        return performRequest("POST", endPoint, SearchBuilder.builder().query(searchRequest.getSearch().getQuery()).build())
                .get("count").asLong();
    }

    @Override
    public JsonNode getPipelineAggregation(String indexName, String column) {
        ObjectNode rootNode = objectMapper.createObjectNode();
        // size 0 asks for no hits, so the response carries only the aggregation.
        rootNode.put("size", 0);
        rootNode.putObject("aggs").putObject("frequency").putObject("terms").put("field", column);
        return performRequest("POST", "/" + indexName + "/_search", rootNode).get("aggregations");
    }

    private JsonNode performRequest(String method, String endPoint, Object body) {
        try {
            // A body Jackson cannot serialise raises JsonProcessingException, an IOException, and
            // so ends as a ClientException.
            HttpEntity httpEntity = new StringEntity(objectMapper.writeValueAsString(body), ContentType.APPLICATION_JSON);
            // No query parameters and no extra headers; the factory builds the client on the first
            // call and hands back the same one afterwards.
            Response response = restClientFactory.getClient().performRequest(method, endPoint,
                    Collections.emptyMap(), httpEntity, new Header[0]);
            // The reply is parsed even for clearScroll, whose result is discarded.
            return objectMapper.readValue(response.getEntity().getContent(), JsonNode.class);
        } catch (ResponseException e) {
            throw new ClientResponseException(e);
        } catch (IOException | RestClientException e) {
            throw new ClientException(e);
        }
    }

    private SearchResults toSearchResults(JsonNode response) {
        JsonNode hits = response.get("hits");
        List<Map<String, Object>> sources = new ArrayList<>();
        // hits.hits holds only this page, while hits.total below counts every match.
        for (JsonNode hit : hits.get("hits")) {
            sources.add(objectMapper.convertValue(hit.get("_source"), Map.class));
        }
        // path() yields a missing node when the reply has no _scroll_id, and asText(null) turns
        // that into null, so scrollId is null when no scroll was opened.
        return new SearchResults(hits.get("total").asLong(), sources, response.path("_scroll_id").asText(null));
    }
}

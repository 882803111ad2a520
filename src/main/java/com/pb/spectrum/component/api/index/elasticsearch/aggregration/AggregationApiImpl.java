/*
 * Sends aggregation and cardinality queries to Elasticsearch through its low-level REST client and
 * turns the JSON replies into Java values. Both public methods build a request body and call a
 * client from the injected factory on /{index}/_search. They map failures the same way.
 * aggregation passes the response to processAggregationResponse, which tallies document ids across
 * bucket top hits. getCardinality reads one number directly from the reply. Both setters must be
 * called before either query method.
 */
package com.pb.spectrum.component.api.index.elasticsearch.aggregration;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pb.spectrum.api.index.RestClientException;
import com.pb.spectrum.api.index.RestClientFactory;
import com.pb.spectrum.component.api.index.elasticsearch.ClientException;
import com.pb.spectrum.component.api.index.elasticsearch.ClientResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.ResponseException;

public class AggregationApiImpl implements AggregationAPI {

    /**
     * getClient is called on this factory for each request, so no client is held in this class.
     */
    private RestClientFactory restClientFactory;
    /**
     * This mapper only serializes request bodies and builds the cardinality body. Responses are
     * parsed with a fresh ObjectMapper, so settings on this one do not affect parsing.
     */
    private ObjectMapper objectMapper;

    public void setRestClientFactory(RestClientFactory restClientFactory) {
        this.restClientFactory = restClientFactory;
    }

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public AggregationResponse aggregation(AggregationRequest aggregationRequest) {
        try {
            // The query is serialized as-is, so its JSON must yield the variations buckets with
            // top_variation_hits that processAggregationResponse reads.
            String requestBody = objectMapper.writeValueAsString(aggregationRequest.getAggregationQuery());
            String endPoint = "/" + aggregationRequest.getIndexName() + "/_search";
            HttpEntity httpEntity = new StringEntity(requestBody, ContentType.APPLICATION_JSON);
            Response response = restClientFactory.getClient().performRequest("POST",
                    endPoint, Collections.emptyMap(), httpEntity, new Header[0]);
            return processAggregationResponse(response);
        } catch (ResponseException e) {
            throw new ClientResponseException(e);
        } catch (IOException | RestClientException e) {
            throw new ClientException(e);
        }
    }

    @Override
    public Integer getCardinality(String indexName, String fieldName) {
        try {
            String endPoint = "/" + indexName + "/_search";
            ObjectNode rootNode = objectMapper.createObjectNode();
            // Size 0 asks for no hits, so the reply carries only the aggregation. The body built
            // below is {"size":0,"aggs":{"distinct_keys":{"cardinality":{"field":fieldName}}}}.
            rootNode.put("size", 0);

            ObjectNode aggregations = objectMapper.createObjectNode();
            ObjectNode distinctKeys = objectMapper.createObjectNode();
            ObjectNode cardinality = objectMapper.createObjectNode();

            cardinality.put("field", fieldName);
            distinctKeys.set("cardinality", cardinality);
            aggregations.set("distinct_keys", distinctKeys);

            rootNode.set("aggs", aggregations);
            HttpEntity httpEntity = new StringEntity(rootNode.toString(), ContentType.APPLICATION_JSON);
            // This request is a GET with a JSON body, which the Elasticsearch search endpoint
            // accepts.
            Response response = restClientFactory.getClient().performRequest("GET",
                    endPoint, Collections.emptyMap(), httpEntity, new Header[0]);
            InputStream inputStream = response.getEntity().getContent();
            JsonNode jsonNode = new ObjectMapper().readValue(inputStream, JsonNode.class);
            // asInt(0) converts the value node to an int and falls back to 0 when it cannot.
            return jsonNode.get("aggregations").get("distinct_keys").get("value").asInt(0);
        } catch (ResponseException e) {
            throw new ClientResponseException(e);
        } catch (IOException | RestClientException e) {
            throw new ClientException(e);
        }
    }

    private AggregationResponse processAggregationResponse(Response response) throws IOException {
        // This map records, for each document id, how many bucket top-hit lists contained it. For
        // example, hits 5 and 7 in one bucket and 5 in another give {5=2, 7=1}. An absent or empty
        // bucket array gives an empty map.
        Map<Long, Integer> countMap = new HashMap<>();
        InputStream inputStream = response.getEntity().getContent();
        JsonNode jsonNode = new ObjectMapper().readValue(inputStream, JsonNode.class);
        JsonNode variationsBuckets = jsonNode.get("aggregations").get("variations");
        // JsonNode.get returns Java null for an absent field and NullNode only for an explicit
        // JSON null, so these identity checks skip only explicit nulls.
        if (variationsBuckets != NullNode.getInstance()) {
            ArrayNode buckets = (ArrayNode) variationsBuckets.get("buckets");
            if (buckets != null && buckets.size() > 0) {
                for (JsonNode bucket : buckets) {
                    JsonNode topVariationHits = bucket.get("top_variation_hits");
                    if (topVariationHits != NullNode.getInstance()) {
                        JsonNode topVariationsInnerHits = topVariationHits.get("hits");
                        if (topVariationsInnerHits != NullNode.getInstance()) {
                            ArrayNode hits = (ArrayNode)topVariationsInnerHits.get("hits");
                            for(JsonNode hit : hits){
                                // _id arrives as text, and asLong parses numeric text. Any
                                // non-numeric id becomes 0, so all such hits share key 0.
                                long key = hit.get("_id").asLong();
                                // putIfAbsent seeds the first sighting of an id at 0, so the next
                                // line can always increment.
                                countMap.putIfAbsent(key, 0);
                                countMap.put(key, countMap.get(key) + 1);
                            }
                        }
                    }
                }
            }
        }
        return new AggregationResponse(countMap);
    }
}

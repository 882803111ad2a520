/*
 * Demonstrates Client end to end: builds it over one RestClientFactory, creates an index with name
 * as text and city as keyword, stores three people waiting for each to become searchable, prints
 * those whose city is exactly Paris and the count per city, then deletes the index and closes the
 * shared low-level client however the run ends. createClient also serves the tests, which wire
 * their Client the same way.
 */
package com.pb.spectrum.component.api.index.elasticsearch;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.index.RestClientFactory;
import com.pb.spectrum.component.api.index.elasticsearch.aggregration.AggregationApiImpl;
import com.pb.spectrum.component.api.index.elasticsearch.document.DocumentApiImpl;
import com.pb.spectrum.component.api.index.elasticsearch.index.IndexApiImpl;
import com.pb.spectrum.component.api.index.elasticsearch.index.IndexSettings;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchApiImpl;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchRequest;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchResults;
import com.pb.spectrum.component.api.persistence.index.search.QueryBuilder;
import com.pb.spectrum.component.api.persistence.index.search.SearchBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Wires Client to an Elasticsearch 6.8 node, stores a few documents, then searches and aggregates
 * them. The node's URL is the first argument, http://localhost:9200 by default.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Any first argument replaces the default URL; it is parsed only when the client is first
        // needed, so a bad URL shows up then as a RestClientException.
        RestClientFactory restClientFactory = new RestClientFactory(args.length > 0 ? args[0] : "http://localhost:9200");
        Client client = createClient(restClientFactory);
        String indexName = "example";
        try {
            Map<String, Map<String, Object>> fields = new HashMap<>();
            // text is analysed for full-text search, while keyword keeps the whole value, which
            // the exact term query and the per-city counts rely on.
            fields.put("name", Collections.singletonMap("type", "text"));
            fields.put("city", Collections.singletonMap("type", "keyword"));
            // One shard and no replica, so a single node can serve the index.
            client.createIndex(indexName, new IndexSettings(1, 0), fields);
            String[][] people = {{"Ann", "Paris"}, {"Bob", "Rome"}, {"Eve", "Paris"}};
            for (int id = 0; id < people.length; id++) {
                Map<String, Object> person = new HashMap<>();
                person.put("name", people[id][0]);
                person.put("city", people[id][1]);
                // Waiting for indexing lets the search below see all three documents without a
                // refresh.
                client.persist(indexName, "_doc", id, person, true);
            }

            SearchResults results = client.search(new SearchRequest(indexName, SearchBuilder.builder()
                    .query(QueryBuilder.builder().term(Collections.singletonMap("city", "Paris")).build()).build()));
            System.out.println("Living in Paris (" + results.getTotalHits() + "): " + results.getHits());
            // Expected buckets: Paris with 2 and Rome with 1.
            System.out.println("People per city: " + client.getFrequencyAggregation(indexName, "city"));
        } finally {
            // The check avoids deleting an index that a failure left uncreated.
            if (client.indexExists(indexName))
                client.deleteIndex(indexName);
            // getClient returns the same client the four APIs used, so this closes their
            // connections too; the factory keeps handing out this closed client afterwards.
            restClientFactory.getClient().close();
        }
    }

    /**
     * Gives each of the four APIs the factory and one ObjectMapper, and sets them on a Client.
     */
    static Client createClient(RestClientFactory restClientFactory) {
        ObjectMapper objectMapper = new ObjectMapper();
        IndexApiImpl indexApi = new IndexApiImpl();
        indexApi.setRestClientFactory(restClientFactory);
        indexApi.setObjectMapper(objectMapper);
        DocumentApiImpl documentApi = new DocumentApiImpl();
        documentApi.setRestClientFactory(restClientFactory);
        documentApi.setObjectMapper(objectMapper);
        SearchApiImpl searchApi = new SearchApiImpl();
        searchApi.setRestClientFactory(restClientFactory);
        searchApi.setObjectMapper(objectMapper);
        AggregationApiImpl aggregationApi = new AggregationApiImpl();
        aggregationApi.setRestClientFactory(restClientFactory);
        aggregationApi.setObjectMapper(objectMapper);

        Client client = new Client();
        client.setIndexAPI(indexApi);
        client.setDocumentAPI(documentApi);
        client.setSearchAPI(searchApi);
        client.setAggregationAPI(aggregationApi);
        return client;
    }
}

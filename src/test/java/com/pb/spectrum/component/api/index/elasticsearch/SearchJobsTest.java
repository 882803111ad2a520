/*
 * Runs the client's search features against one shared "people" index that is filled once before
 * any test. The features are bool queries with must, must-not and range filters, sorting, paging,
 * source field selection, simple query strings, scrolling and a frequency aggregation. The 25
 * stored documents have ids and ages 0 to 24. Each name ends in "even" or "odd" by id parity, and
 * the city cycles Paris, Rome, Oslo by id modulo 3. Every expected count follows from that
 * arithmetic. The tests only read, so they can share the index in any order.
 */
package com.pb.spectrum.component.api.index.elasticsearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.pb.spectrum.component.api.index.elasticsearch.document.CreateRequest;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchRequest;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchResults;
import com.pb.spectrum.component.api.persistence.index.aggregration.Sort;
import com.pb.spectrum.component.api.persistence.index.search.BoolQueryBuilder;
import com.pb.spectrum.component.api.persistence.index.search.Filter;
import com.pb.spectrum.component.api.persistence.index.search.Query;
import com.pb.spectrum.component.api.persistence.index.search.QueryBuilder;
import com.pb.spectrum.component.api.persistence.index.search.RangeBuilder;
import com.pb.spectrum.component.api.persistence.index.search.Search;
import com.pb.spectrum.component.api.persistence.index.search.SearchBuilder;
import com.pb.spectrum.component.api.persistence.index.search.SimpleQueryString;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class SearchJobsTest extends ClientTestBase {

    private static final String PEOPLE = "people";

    /**
     * Runs once per class, and the refresh after the bulk load makes all 25 documents searchable
     * before the first test runs.
     */
    @BeforeClass
    public static void storePeople() {
        Map<String, Map<String, Object>> fields = new HashMap<>();
        fields.put("name", field("text", null, null));
        fields.put("city", field("keyword", null, null));
        fields.put("age", field("integer", null, null));
        createIndex(PEOPLE, fields);
        List<Map<String, Object>> people = new ArrayList<>();
        String[] cities = {"Paris", "Rome", "Oslo"};
        // id % 3 picks the city: 0 gives Paris, 1 Rome and 2 Oslo. Paris gets 9 documents (0, 3,
        // ..., 24), while Rome and Oslo get 8 each.
        for (int id = 0; id < 25; id++)
            people.add(map("id", id, "name", "person " + (id % 2 == 0 ? "even" : "odd"), "city", cities[id % 3], "age", id));
        client.bulk(new CreateRequest(PEOPLE, people, "id", "OVERWRITE", null));
        client.refreshIndex(PEOPLE);
    }

    /**
     * Collects the "id" of each hit in result order, so assertions can check ordering as well as
     * membership.
     */
    private static List<Object> ids(SearchResults results) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> hit : results.getHits())
            ids.add(hit.get("id"));
        return ids;
    }

    @Test
    public void searchCombinesBoolRangeSortPagingAndSourceFields() {
        // Matches even names, excludes Rome and keeps ages 4 to 19; the range sits in a filter
        // wrapped in its own bool query.
        Query evenOutsideRome = QueryBuilder.builder().boolQuery(BoolQueryBuilder.builder()
                .must(Collections.singletonList(QueryBuilder.builder().match(map("name", "even")).build()))
                .mustNot(Collections.singletonList(QueryBuilder.builder().term(map("city", "Rome")).build()))
                .filter(new Filter(BoolQueryBuilder.builder().must(Collections.singletonList(QueryBuilder.builder()
                        .ranges(map("age", RangeBuilder.builder().gte(4).lt(20).build())).build())).build(), null))
                .build()).build();
        // Sorting by age descending, skipping one and taking two turns the five matches 18, 14,
        // 12, 8, 6 into the page 14, 12.
        Search search = SearchBuilder.builder().query(evenOutsideRome)
                .sort(Collections.singletonMap("age", new Sort(Sort.SortOrder.desc)))
                .from(1).size(2).sourceFields(Arrays.asList("id", "city")).build();

        SearchResults results = client.search(new SearchRequest(PEOPLE, search));

        // even ages in [4, 20) outside Rome (age % 3 == 1): 18, 14, 12, 8, 6
        assertEquals(5, results.getTotalHits());
        assertEquals(Arrays.<Object>asList(14, 12), ids(results));
        // Only "id" and "city" are requested, so the hit map holds exactly those two keys; 14 % 3
        // is 2, which gives Oslo.
        assertEquals(map("id", 14, "city", "Oslo"), results.getHits().get(0));
        // No scroll keep-alive was passed, so no scroll id comes back.
        assertNull(results.getScrollId());
        // Counting with the same search ignores from and size and reports all five matches.
        assertEquals(5, client.getIndexDocCount(new SearchRequest(PEOPLE, search)));
    }

    @Test
    public void simpleQueryStringMatches() {
        Query query = QueryBuilder.builder()
                .simpleQueryString(new SimpleQueryString("Oslo | Rome", Collections.singletonList("city"))).build();
        SearchResults results = client.search(new SearchRequest(PEOPLE, SearchBuilder.builder().query(query).build()));

        // The "|" lets either term match, so Rome's 8 documents plus Oslo's 8 give 16.
        assertEquals(16, results.getTotalHits());
    }

    @Test
    public void scrollReturnsEachDocumentOnceAndIsCleared() {
        // The third argument keeps the scroll alive for one minute between calls. With 25
        // documents and pages of 10, the pages hold 10, 10 and 5. The fourth call returns an empty
        // page, which ends the loop.
        SearchResults page = client.search(new SearchRequest(PEOPLE, SearchBuilder.builder().size(10).build(), "1m"));
        String scrollId = page.getScrollId();
        Set<Object> seen = new HashSet<>();
        int pages = 0;
        while (!page.getHits().isEmpty()) {
            for (Object id : ids(page))
                if (!seen.add(id))
                    fail("document " + id + " came twice");
            pages++;
            // The scroll id taken from the first page is reused for every follow-up call.
            page = client.getScrollData(scrollId);
        }
        assertEquals(25, seen.size());
        assertEquals(3, pages);

        client.clearScroll(scrollId);
        try {
            // After clearing, the server refuses the old scroll id and the client raises
            // ClientResponseException.
            client.getScrollData(scrollId);
            fail("a cleared scroll has no next page");
        } catch (ClientResponseException expected) {
        }
    }

    @Test
    public void frequencyAggregationCountsEachValue() {
        JsonNode buckets = client.getFrequencyAggregation(PEOPLE, "city").path("frequency").path("buckets");

        assertEquals(3, buckets.size());
        // Paris comes first with 9 documents. Rome and Oslo tie at 8, so the third bucket is
        // checked only by its count, not its key.
        assertEquals("Paris", buckets.get(0).path("key").asText());
        assertEquals(9, buckets.get(0).path("doc_count").asInt());
        assertEquals(8, buckets.get(2).path("doc_count").asInt());
    }
}

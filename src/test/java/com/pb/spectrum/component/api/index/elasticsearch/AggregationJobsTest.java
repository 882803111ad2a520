/*
 * Tests aggregations against one shared index whose group field holds several keyword values per
 * document: doc 1 has a and b with rank 1, doc 2 has a with rank 2, doc 3 has b and c with rank 3.
 * The fixture is loaded once for the class.
 */
package com.pb.spectrum.component.api.index.elasticsearch;

import com.pb.spectrum.component.api.index.elasticsearch.aggregration.AggregationRequest;
import com.pb.spectrum.component.api.persistence.index.aggregration.AggregationQuery;
import com.pb.spectrum.component.api.persistence.index.aggregration.Aggregations;
import com.pb.spectrum.component.api.persistence.index.aggregration.Sort;
import com.pb.spectrum.component.api.persistence.index.aggregration.SubAggregations;
import com.pb.spectrum.component.api.persistence.index.aggregration.Terms;
import com.pb.spectrum.component.api.persistence.index.aggregration.TopHits;
import com.pb.spectrum.component.api.persistence.index.aggregration.TopVariationHits;
import com.pb.spectrum.component.api.persistence.index.aggregration.Variations;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class AggregationJobsTest extends ClientTestBase {

    private static final String VARIANTS = "variants";

    @BeforeClass
    public static void storeVariants() {
        Map<String, Map<String, Object>> fields = new HashMap<>();
        fields.put("group", field("keyword", null, null));
        fields.put("rank", field("integer", null, null));
        createIndex(VARIANTS, fields);
        client.persist(VARIANTS, "_doc", 1, map("group", Arrays.asList("a", "b"), "rank", 1), false);
        client.persist(VARIANTS, "_doc", 2, map("group", Collections.singletonList("a"), "rank", 2), false);
        client.persist(VARIANTS, "_doc", 3, map("group", Arrays.asList("b", "c"), "rank", 3), false);
        // The three writes do not wait for indexing, so this refresh is what makes them visible to
        // the tests.
        client.refreshIndex(VARIANTS);
    }

    @Test
    public void aggregateCountsIdsAmongTopHitsOfVariations() {
        // Two top hits per group, lowest rank first.
        TopHits topHits = new TopHits(2, Collections.singletonList(Collections.singletonMap("rank", new Sort(Sort.SortOrder.asc))));
        AggregationQuery query = new AggregationQuery(new Aggregations(new Variations(new Terms("group", 10, 1),
                new SubAggregations(new TopVariationHits(topHits)))));

        Map<Long, Integer> counts = client.aggregate(new AggregationRequest(VARIANTS, query)).getResult();

        // Group a holds docs 1 and 2, b holds 1 and 3, c holds 3; each keeps all of them within
        // two, so doc 1 appears in a and b, doc 2 in a, doc 3 in b and c, giving 2, 1 and 2.
        Map<Long, Integer> expected = new HashMap<>();
        expected.put(1L, 2);
        expected.put(2L, 1);
        expected.put(3L, 2);
        assertEquals(expected, counts);
    }

    @Test
    public void cardinalityCountsDistinctValues() {
        // The distinct group values across all docs are a, b and c, hence 3.
        assertEquals(Integer.valueOf(3), client.calculateCardinality(VARIANTS, "group"));
    }
}

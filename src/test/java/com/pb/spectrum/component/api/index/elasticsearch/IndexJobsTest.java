/*
 * Exercises the client's index administration calls against a live search server. The calls cover
 * creating an index with field settings, checking existence, widening and reading mappings,
 * mapping between hash- and dot-separated field names, counting, closing and deleting. Each test
 * creates its own uniquely named index through the base class helper. This matters because
 * creating an existing name is refused, as the last test shows.
 */
package com.pb.spectrum.component.api.index.elasticsearch;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class IndexJobsTest extends ClientTestBase {

    @Test
    public void createIndexAppliesSettingsAndMappings() {
        Map<String, Map<String, Object>> fields = new HashMap<>();
        // The test expects the mixed-case analyzer name "Standard" to come back from listFields as
        // lowercase "standard", and the false passed for "code" to come back as index false.
        fields.put("name", field("text", true, "Standard"));
        fields.put("code", field("keyword", false, null));
        createIndex("created", fields);

        HashMap<String, HashMap<String, Object>> mapping = client.listFields("created");
        assertEquals("text", mapping.get("name").get("type"));
        assertEquals("standard", mapping.get("name").get("analyzer"));
        assertEquals(false, mapping.get("code").get("index"));
        // The total shard count is read from the stats JSON; the test pins it at two for a freshly
        // created index.
        assertEquals(2, client.getIndexStats("created").path("_shards").path("total").asInt());
    }

    @Test
    public void indexAndTypeExist() {
        createIndex("exists", Collections.singletonMap("name", field("text", null, null)));
        assertTrue(client.indexExists("exists"));
        assertTrue(client.typeExists("exists"));
        // Both existence checks answer false for an index that was never created, rather than
        // throwing.
        assertFalse(client.indexExists("missing"));
        assertFalse(client.typeExists("missing"));
    }

    @Test
    public void addFieldExtendsMappingAndListFieldsReadsIt() {
        createIndex("widened", Collections.singletonMap("name", field("text", null, null)));
        // addField adds "age" to the existing "_doc" mapping, and the read below shows "name"
        // survives alongside it.
        assertTrue(client.addField("widened", "_doc", Collections.singletonMap("age", field("integer", null, null))));

        HashMap<String, HashMap<String, Object>> mapping = client.listFields("widened");
        assertEquals("integer", mapping.get("age").get("type"));
        assertEquals("text", mapping.get("name").get("type"));
        // listFields returns null, not an empty map, for an unknown index.
        assertNull(client.listFields("missing"));
    }

    @Test
    public void fieldMapsTranslateHashAndDotNames() {
        Map<String, Map<String, Object>> fields = new HashMap<>();
        fields.put("address#city", field("keyword", null, null));
        fields.put("name", field("text", null, null));
        createIndex("dotted", fields);

        // Only "address#city" appears in either map, so the plain "name" field without a hash or
        // dot is left out; an unknown index yields an empty map.
        assertEquals(Collections.singletonMap("address#city", "address.city"), client.populateFieldsMapHashToDot("dotted"));
        assertEquals(Collections.singletonMap("address.city", "address#city"), client.populateFieldsMapDotToHash("dotted"));
        assertTrue(client.populateFieldsMapDotToHash("missing").isEmpty());
    }

    @Test
    public void countsStatsRefreshAndClose() {
        createIndex("counted", Collections.singletonMap("name", field("text", null, null)));
        client.persist("counted", "_doc", 1, Collections.singletonMap("name", "a"), false);
        client.persist("counted", "_doc", 2, Collections.singletonMap("name", "b"), false);
        // The refresh makes both persisted documents visible to the count and stats that follow.
        client.refreshIndex("counted");

        assertEquals(2, client.getIndexDocCount("counted"));
        assertEquals(2, client.getIndexStats("counted").path("indices").path("counted").path("primaries")
                .path("docs").path("count").asInt());

        // Closing keeps the index visible to indexExists, but counting its documents must then
        // fail with ClientException.
        client.closeIndex("counted");
        assertTrue(client.indexExists("counted"));
        try {
            client.getIndexDocCount("counted");
            fail("a closed index has no count");
        } catch (ClientException expected) {
        }
    }

    @Test
    public void deleteIndexRemovesIt() {
        createIndex("deleted", Collections.singletonMap("name", field("text", null, null)));
        client.deleteIndex("deleted");
        assertFalse(client.indexExists("deleted"));
    }

    /**
     * Creating the same index name twice makes the server refuse the second call, and the client
     * surfaces that refusal as ClientResponseException.
     */
    @Test(expected = ClientResponseException.class)
    public void serverRefusalReachesCallerAsResponseException() {
        createIndex("twice", Collections.singletonMap("name", field("text", null, null)));
        createIndex("twice", Collections.singletonMap("name", field("text", null, null)));
    }
}

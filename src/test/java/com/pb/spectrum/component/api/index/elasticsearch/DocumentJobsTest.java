/*
 * Tests document writes, reads and deletes against the shared node, each test on its own index so
 * none depends on another's data. Most tests create an index whose age field is mapped as integer,
 * write through the Client, then check the outcome with getDocument, getIndexDocCount or the
 * per-record results of a bulk call.
 */
package com.pb.spectrum.component.api.index.elasticsearch;

import com.pb.spectrum.component.api.index.elasticsearch.document.CreateRequest;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchRequest;
import com.pb.spectrum.component.api.persistence.index.search.QueryBuilder;
import com.pb.spectrum.component.api.persistence.index.search.Search;
import com.pb.spectrum.component.api.persistence.index.search.SearchBuilder;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DocumentJobsTest extends ClientTestBase {

    private static void createPeople(String indexName) {
        createIndex(indexName, Collections.singletonMap("age", field("integer", null, null)));
    }

    @Test
    public void persistWaitsUntilSearchableAndGetDocumentReadsIt() {
        createPeople("persisted");
        // Type "ignored" still leaves the document readable under id "7", and the count right
        // after is 1 with no refresh, which is what waiting for indexing must give.
        client.persist("persisted", "ignored", 7, map("name", "Ann", "age", 30), true);

        assertEquals(1, client.getIndexDocCount("persisted"));
        assertEquals(map("name", "Ann", "age", 30), client.getDocument("persisted", "7"));
    }

    @Test(expected = ClientException.class)
    public void getDocumentOfMissingIdThrows() {
        createPeople("unread");
        // No document has id 1, so the read must throw ClientException or a subclass.
        client.getDocument("unread", "1");
    }

    @Test
    public void upsertCreatesThenUpdates() {
        createPeople("upserted");
        client.upsert("upserted", "_doc", 1, map("name", "Ann"));
        assertEquals(map("name", "Ann"), client.getDocument("upserted", "1"));

        // The second upsert adds age and keeps name, so the stored document is merged rather than
        // replaced.
        client.upsert("upserted", "_doc", 1, map("age", 31));
        assertEquals(map("name", "Ann", "age", 31), client.getDocument("upserted", "1"));
    }

    @Test
    public void bulkWritesEachModeAndRenamesDottedFields() {
        // The index maps address#city, so the rename map built from it carries the record name
        // address.city to address#city, as the stored document below shows.
        createIndex("bulked", Collections.singletonMap("address#city", field("keyword", null, null)));
        Map<String, String> dotToHash = client.populateFieldsMapDotToHash("bulked");

        BulkResponse overwrite = client.bulk(new CreateRequest("bulked", Arrays.asList(
                map("id", 1, "name", "Ann", "address.city", "Paris"),
                map("id", 2, "name", "Bob", "address.city", "Rome")), "id", "OVERWRITE", dotToHash));
        assertFalse(overwrite.hasFailures());
        // Status 201 means the second record was created; itemId 1 is its position in the request.
        assertEquals(201, overwrite.getItems()[1].getStatus());
        assertEquals(1, overwrite.getItems()[1].getItemId());
        assertEquals(map("id", 1, "name", "Ann", "address#city", "Paris"), client.getDocument("bulked", "1"));

        // Doc 1 gains age while keeping its other fields, and id 3, absent before, is created.
        client.bulk(new CreateRequest("bulked", Arrays.asList(map("id", 1, "age", 30), map("id", 3, "name", "Eve")),
                "id", "UPDATE_OR_APPEND", dotToHash));
        // APPEND here reuses id 2, which already exists; only its age is checked afterwards.
        client.bulk(new CreateRequest("bulked", Collections.singletonList(map("id", 2, "age", 40)),
                "id", "APPEND", null));
        assertEquals(map("id", 1, "name", "Ann", "address#city", "Paris", "age", 30), client.getDocument("bulked", "1"));
        assertEquals(map("id", 3, "name", "Eve"), client.getDocument("bulked", "3"));
        assertEquals(40, client.getDocument("bulked", "2").get("age"));

        // Neither record has an id field, yet both are stored: docs 1, 2 and 3 plus these two make
        // 5, and the refresh makes them visible to the count.
        client.bulk(new CreateRequest("bulked", Arrays.asList(map("name", "Kim"), map("name", "Lea")),
                "id", "APPEND", null));
        client.refreshIndex("bulked");
        assertEquals(5, client.getIndexDocCount("bulked"));

        // Id 3 exists and is deleted with 200; id 9 was never written, so it comes back 404 and
        // marked failed.
        BulkResponse delete = client.bulk(new CreateRequest("bulked", Arrays.asList(map("id", 3), map("id", 9)),
                "id", "DELETE", null));
        assertEquals(200, delete.getItems()[0].getStatus());
        assertFalse(delete.getItems()[0].isFailed());
        assertEquals(404, delete.getItems()[1].getStatus());
        assertTrue(delete.getItems()[1].isFailed());
    }

    @Test
    public void bulkReportsRefusedRecordWithReason() {
        createPeople("refused");
        // "old" cannot be parsed into the integer age field, so only the second record is refused
        // while the first is written.
        List<Map<String, Object>> records = Arrays.asList(map("id", 1, "age", 5), map("id", 2, "age", "old"));
        BulkResponse response = client.bulk(new CreateRequest("refused", records, "id", "OVERWRITE", null));

        assertTrue(response.hasFailures());
        assertFalse(response.getItems()[0].isFailed());
        assertEquals(400, response.getItems()[1].getStatus());
        // The server's reason names the field that was refused.
        assertTrue(response.getItems()[1].getFailureMessage().contains("age"));
    }

    @Test
    public void deleteByIdRemovesDocument() {
        createPeople("deletedone");
        client.persist("deletedone", "_doc", 1, map("name", "Ann"), true);
        client.delete("deletedone", "_doc", (Object) 1, true);

        assertEquals(0, client.getIndexDocCount("deletedone"));
        try {
            // A second delete of the same id is answered 404 by the server and surfaces as
            // ClientResponseException.
            client.delete("deletedone", "_doc", (Object) 1, true);
            fail("a missing document cannot be deleted");
        } catch (ClientResponseException expected) {
        }
    }

    @Test
    public void deleteBySearchRemovesMatches() {
        createPeople("deletedmany");
        for (int id = 1; id <= 4; id++)
            client.persist("deletedmany", "_doc", id, map("age", id * 10), true);

        // A term query on age 20 matches only id 2.
        Search twenty = SearchBuilder.builder().query(QueryBuilder.builder().term(map("age", 20)).build()).build();
        client.delete("deletedmany", "_doc", twenty, true);

        assertEquals(3, client.getIndexDocCount("deletedmany"));
        // Four documents minus the one match leave 3, and counting with the same Search afterwards
        // finds none.
        assertEquals(0, client.getIndexDocCount(new SearchRequest("deletedmany", twenty)));
    }
}

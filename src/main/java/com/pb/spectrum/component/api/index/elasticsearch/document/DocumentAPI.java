/*
 * Declares the document-level calls on an index: writing or deleting one document by id, deleting
 * every match of a Search, upserting by id, reading one document as a map, and sending many
 * records in one bulk call.
 */
package com.pb.spectrum.component.api.index.elasticsearch.document;

import com.pb.spectrum.component.api.index.elasticsearch.BulkResponse;
import com.pb.spectrum.component.api.persistence.index.search.Search;

import java.util.Map;

public interface DocumentAPI {

    void persist(String indexName, String typeName, Object id, Object entity, boolean waitForIndexing);

    BulkResponse bulk(CreateRequest createRequest);

    void delete(String indexName, String typeName, Object id, boolean waitForIndexing);

    void delete(String indexName, String typeName, Search search, boolean waitForIndexing);

    void upsert(String indexName, String typeName, Object id, Map<String, Object> doc);

    Map<String, Object> getDocument(String indexName, String id);
}

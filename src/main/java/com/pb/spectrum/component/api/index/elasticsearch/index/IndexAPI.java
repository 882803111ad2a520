/*
 * Declares the index-level operations on the search cluster: existence checks for indexes and
 * types, creation with settings and field properties, deletion, closing, refresh, document counts,
 * statistics, field listing, adding fields and two field-name maps, with snapshot and restore
 * operations inherited from IndexSnapshotRestoreAPI.
 */
package com.pb.spectrum.component.api.index.elasticsearch.index;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

public interface IndexAPI extends IndexSnapshotRestoreAPI {

    boolean indexExists(String indexName);

    void createIndex(String indexName, IndexSettings indexSettings, Map<String, Map<String, Object>> fieldProperties);

    void deleteIndex(String indexName);

    boolean typeExists(String indexName);

    long getIndexDocCount(String indexName);

    void closeIndex(String indexName);

    void refreshIndex(String indexName);

    JsonNode getIndexStats(String indexName);

    HashMap<String, HashMap<String, Object>> listFields(String indexName);

    boolean addField(String indexName, String typeName, Map<String, Map<String, Object>> fieldProperties);

    Map<String, String> getFieldsMapHashToDot(String indexName);

    Map<String, String> getFieldsMapDotToHash(String indexName);
}

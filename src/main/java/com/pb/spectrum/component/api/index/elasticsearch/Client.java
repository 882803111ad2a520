/*
 * Gives callers one entry point for Elasticsearch work by forwarding each call, unchanged, to one
 * of four delegates. Index and snapshot management go to the IndexAPI, document reads and writes
 * to the DocumentAPI, and searches, counts and scrolling to the SearchAPI. Aggregations go to the
 * AggregationAPI. The delegates arrive through setters, and the class adds no logic, caching or
 * error handling of its own, so results and exceptions are whatever the delegate returns or
 * throws. All four setters must run before use, since each forwarding method dereferences its
 * delegate field directly.
 */
package com.pb.spectrum.component.api.index.elasticsearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.pb.spectrum.component.api.index.elasticsearch.aggregration.AggregationAPI;
import com.pb.spectrum.component.api.index.elasticsearch.aggregration.AggregationRequest;
import com.pb.spectrum.component.api.index.elasticsearch.aggregration.AggregationResponse;
import com.pb.spectrum.component.api.index.elasticsearch.document.CreateRequest;
import com.pb.spectrum.component.api.index.elasticsearch.document.DocumentAPI;
import com.pb.spectrum.component.api.index.elasticsearch.index.IndexAPI;
import com.pb.spectrum.component.api.index.elasticsearch.index.IndexSettings;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchAPI;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchRequest;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchResults;
import com.pb.spectrum.component.api.persistence.index.search.Search;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Client {

    /**
     * Each delegate stays null until its setter runs, and a forwarding call on an unset delegate
     * fails with a NullPointerException. These three fields are package-private, while the
     * aggregation delegate is private with its own accessor pair further down.
     */
    IndexAPI indexAPI;
    DocumentAPI documentAPI;
    SearchAPI searchAPI;
    private AggregationAPI aggregationAPI;

    public IndexAPI getIndexAPI() {
        return indexAPI;
    }

    public DocumentAPI getDocumentAPI() {
        return documentAPI;
    }

    public SearchAPI getSearchAPI() {
        return searchAPI;
    }

    public void setIndexAPI(IndexAPI indexAPI) {
        this.indexAPI = indexAPI;
    }

    public void setDocumentAPI(DocumentAPI documentAPI) {
        this.documentAPI = documentAPI;
    }

    public void setSearchAPI(SearchAPI searchAPI) {
        this.searchAPI = searchAPI;
    }

    public void createIndex(String indexName, IndexSettings settings, Map<String, Map<String, Object>> indexFieldsPropertiesMap) {
        indexAPI.createIndex(indexName, settings, indexFieldsPropertiesMap);
    }

    public JsonNode getIndexStats(String indexName) {
        return indexAPI.getIndexStats(indexName);
    }

    public Map<String, Object> getDocument(String indexName, String id) {
        return documentAPI.getDocument(indexName, id);
    }

    public void deleteIndex(String indexName) {
        indexAPI.deleteIndex(indexName);
    }

    public boolean indexExists(String indexName) {
        return indexAPI.indexExists(indexName);
    }

    public boolean typeExists(String indexName){
        return indexAPI.typeExists(indexName);
    }

    public boolean addField(String indexName, String indexType, Map<String, Map<String, Object>> indexFieldsPropertiesMap) {
        return indexAPI.addField(indexName, indexType, indexFieldsPropertiesMap);
    }

    public long getIndexDocCount(String indexName) {
        return indexAPI.getIndexDocCount(indexName);
    }

    /**
     * This overload shares its name with the one above but is routed differently. It asks the
     * SearchAPI to count for the given request, while the name-only overload asks the IndexAPI.
     */
    public long getIndexDocCount(SearchRequest searchRequest) {
        return searchAPI.searchCount(searchRequest);
    }

    public void persist(String indexName, String typeName, Object id, Object entity, boolean waitForIndexing) {
        documentAPI.persist(indexName, typeName, id, entity, waitForIndexing);
    }

    public BulkResponse bulk(CreateRequest createRequest) {
        return documentAPI.bulk(createRequest);
    }

    /**
     * Nothing is stored here despite the populate prefix: the map comes straight back from the
     * IndexAPI. The two methods differ only in which IndexAPI getter they call.
     */
    public Map<String, String> populateFieldsMapHashToDot(String indexName) {
        return indexAPI.getFieldsMapHashToDot(indexName);
    }

    public Map<String, String> populateFieldsMapDotToHash(String indexName) {
        return indexAPI.getFieldsMapDotToHash(indexName);
    }

    public HashMap<String, HashMap<String, Object>> listFields(String indexName) {
        return indexAPI.listFields(indexName);
    }

    public void delete(String indexName, String typeName, Object id, boolean waitForIndexing) {
        documentAPI.delete(indexName, typeName, id, waitForIndexing);
    }

    /**
     * This overload hands a Search to the DocumentAPI, while the one above removes a single
     * document by id. Java chooses between them by the static type of the third argument, so a
     * Search held in an Object variable would go to the id version.
     */
    public void delete(String indexName, String typeName, Search search, boolean waitForIndexing) {
        documentAPI.delete(indexName, typeName, search, waitForIndexing);
    }

    public void upsert(String indexName, String typeName, Object id, Map<String, Object> doc) {
        documentAPI.upsert(indexName, typeName, id, doc);
    }

    public SearchResults search(SearchRequest searchRequest) {
        return searchAPI.search(searchRequest);
    }

    /**
     * Scroll ids pass to the SearchAPI unchanged, both for fetching the next page and for
     * clearing.
     */
    public void clearScroll(String scrollId) {
        searchAPI.clearScroll(scrollId);
    }

    /**
     * Despite the frequency name, the SearchAPI's pipeline-aggregation method serves this call,
     * not the AggregationAPI below.
     */
    public JsonNode getFrequencyAggregation(String indexName, String column) {
        return searchAPI.getPipelineAggregation(indexName, column);
    }

    public SearchResults getScrollData(String scrollId) {
        return searchAPI.getScrollData(scrollId);
    }

    public boolean repoExists(String repoName) {
        return indexAPI.repoExists(repoName);
    }

    public String getRepositoryPath(String repoName) {
        return indexAPI.getRepositoryPath(repoName);
    }

    public List<Map> getSnapshots(String repoName) {
        return indexAPI.getSnapshots(repoName);
    }

    public Map getSnapshot(String repoName, String snapshotName) {
        return indexAPI.getSnapshot(repoName, snapshotName);
    }

    public void createSnapshotRepo(String repoName, String sharedPath, String repoType) {
        indexAPI.createSnapshotRepo(repoName, sharedPath, repoType);
    }

    public void createSnapshot(String repoName, String snapshotName, String indexName, boolean includeGlobalState) {
        indexAPI.createSnapshot(repoName, snapshotName, indexName, includeGlobalState);
    }

    public void deleteSnapshot(String repoName, String snapshotName) {
        indexAPI.deleteSnapshot(repoName, snapshotName);
    }

    public void restoreSnapshot(String repoName, String snapshotName, String indexName, boolean includeGlobalState) {
        indexAPI.restoreSnapshot(repoName, snapshotName, indexName, includeGlobalState);
    }

    public void closeIndex(String indexName) {
        indexAPI.closeIndex(indexName);
    }

    public void refreshIndex(String indexName) {
        indexAPI.refreshIndex(indexName);
    }

    public Map getRestoreStatus() {
        return indexAPI.getRestoreStatus();
    }

    public AggregationAPI getAggregationAPI() {
        return aggregationAPI;
    }

    /**
     * Set this before calling aggregate or calculateCardinality, which both dereference the field
     * directly.
     */
    public void setAggregationAPI(AggregationAPI aggregationAPI) {
        this.aggregationAPI = aggregationAPI;
    }

    /**
     * When AggregationApiImpl is the delegate, the result maps each document id to how many
     * buckets' top hits contained it.
     */
    public AggregationResponse aggregate(AggregationRequest aggregationRequest) {
        return aggregationAPI.aggregation(aggregationRequest);
    }

    /**
     * With AggregationApiImpl this is Elasticsearch's approximate cardinality value for the field,
     * or 0 when that value cannot be read as an int.
     */
    public Integer calculateCardinality(String indexName, String fieldName) {
        return aggregationAPI.getCardinality(indexName, fieldName);
    }
}

/*
 * Sends single-document writes, reads and deletes, delete-by-query and bulk batches to an
 * Elasticsearch cluster through the low-level REST client. Request bodies are serialized, and
 * replies parsed, with the injected ObjectMapper, so both setters must be called before any
 * request. Each method builds its endpoint with the type segment forced to "_doc", sends one
 * request, and treats a 2xx status as success. In persist, bulk and both deletes, a
 * ResponseException becomes ClientResponseException, and other IO or RestClientException failures
 * become ClientException. bulk builds a newline-delimited body of action and source lines from
 * each record according to the request's mode, and getBulkResponse turns the reply into per-item
 * statuses.
 */
package com.pb.spectrum.component.api.index.elasticsearch.document;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.index.RestClientException;
import com.pb.spectrum.api.index.RestClientFactory;
import com.pb.spectrum.component.api.index.elasticsearch.BulkItemResponse;
import com.pb.spectrum.component.api.index.elasticsearch.BulkResponse;
import com.pb.spectrum.component.api.index.elasticsearch.ClientException;
import com.pb.spectrum.component.api.index.elasticsearch.ClientResponseException;
import com.pb.spectrum.component.api.persistence.index.search.Search;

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
import org.apache.http.nio.entity.NStringEntity;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.ResponseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentApiImpl implements DocumentAPI {
    private static final Logger logger = LoggerFactory.getLogger(DocumentApiImpl.class);

    /**
     * Asked for a client on every request, so the client is never cached in this class.
     */
    RestClientFactory restClientFactory;
    /**
     * Used for every request body, for the quoted ids in bulk action lines, and for parsing bulk
     * and get replies.
     */
    private ObjectMapper objectMapper;

    public void setRestClientFactory(RestClientFactory restClientFactory) {
        this.restClientFactory = restClientFactory;
    }

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public void persist(String indexName, String typeName, Object id, Object entity, boolean waitForIndexing)
            {

         try {
           // The typeName argument is ignored and replaced, so any caller-supplied type never
           // reaches the endpoint.
           typeName="_doc";

            logger.debug("persist({}, {}, {}, ...)", indexName, typeName, id);

            String requestBody = objectMapper.writeValueAsString(entity);
            HttpEntity httpEntity = new StringEntity(requestBody, ContentType.APPLICATION_JSON);
            // The id is concatenated through its toString without URL encoding; for index
            // "orders", id 7 and waitForIndexing true the endpoint is
            // "/orders/_doc/7?refresh=wait_for", and PUT creates or replaces the document with
            // that id.
            String endpoint = "/" + indexName + "/" + typeName + "/" + id + (waitForIndexing ? "?refresh=wait_for" : "");
            Response response = restClientFactory.getClient()
                    .performRequest("PUT", endpoint, Collections.<String, String>emptyMap(), httpEntity
                            , new Header[0]);
            int code = response.getStatusLine().getStatusCode();
            // A non-2xx reply that the client returned rather than threw is reported as a
            // ClientException carrying the status code and reason phrase.
            if(code >= 200 && code <= 299) {
                return;
            }
            throw new ClientException("Exception while persisting entity: " + response.getStatusLine().getStatusCode() + " - " + response.getStatusLine().getReasonPhrase());

        }catch (ResponseException e) {
            // ResponseException is an IOException subclass, so this catch must stay before the
            // IOException one or it would never be reached.
            throw new ClientResponseException(e);
        } catch (IOException | RestClientException e) {
            throw new ClientException(e);
        }
    }

    /**Do bulk a call to ES
     * @param createRequest CreateRequest object
     * @return BulkResponse a structure defining the response from the results of the bulk.
     */
    @Override
    public BulkResponse bulk(CreateRequest createRequest) {

        try {
            String endpoint = "/_bulk";
            StringBuilder bulkRequestBody = new StringBuilder();
            Response response;

            // Records are changed in place by modifyRecord, so the caller's maps keep the renamed
            // keys after the call.
            for (Map<String, Object> bulkItem : createRequest.getRecords()) {
                if (createRequest.getDotFieldsMap() != null)
                    modifyRecord(createRequest.getDotFieldsMap(), bulkItem);
                // Serialized after renaming, so the source line carries the new key names.
                String recordString = objectMapper.writeValueAsString(bulkItem);
                // Looked up after renaming, so when the key field was renamed getPrimaryKey must
                // give its new name or the value comes back null.
                Object primaryKeyValue = bulkItem.get(createRequest.getPrimaryKey());

                // Switching on a String throws NullPointerException for a null mode, and a mode
                // matching no case adds only the trailing newline for that record.
                switch (createRequest.getMode()) {
                    case "OVERWRITE":
                        if(primaryKeyValue == null) {
                            // With no _id, Elasticsearch generates one, so sending the same record
                            // again adds another document.
                            bulkRequestBody.append("{ \"index\" : { \"_index\" : ").append(jsonString(createRequest.getIndexName()))
                                    .append(", \"_type\" : \"").append("_doc").append("\" } }\n");
                        }
                        else {
                            // For key 42 and index "cust" the action line is { "index" : {"_id" :
                            // "42", "_index" : "cust", "_type" : "_doc" } }, which replaces any
                            // existing document with that id.
                            bulkRequestBody.append("{ \"index\" : {\"_id\" : ").append(jsonString(primaryKeyValue))
                                    .append(", \"_index\" : ").append(jsonString(createRequest.getIndexName()))
                                    .append(", \"_type\" : \"").append("_doc").append("\" } }\n");
                        }
                        bulkRequestBody.append(recordString);
                        break;

                    case "APPEND":
                    // APPEND and UPDATE_OR_APPEND build the same request. It is a partial update
                    // that creates the document when it is missing (doc_as_upsert) and retries up
                    // to five times on version conflicts. A record with no primary key value has
                    // nothing to update by, so it is appended as a new document with a generated id.
                    case "UPDATE_OR_APPEND":
                        if (primaryKeyValue == null) {
                            // This branch closes its own case with break, so the update line below
                            // is only built when a key value exists.
                            bulkRequestBody.append("{ \"index\" : { \"_index\" : ").append(jsonString(createRequest.getIndexName()))
                                    .append(", \"_type\" : \"").append("_doc").append("\" } }\n").append(recordString);
                            break;
                        }
                        bulkRequestBody.append("{ \"update\" : {\"_id\" : ").append(jsonString(primaryKeyValue))
                                .append(", \"_index\" : ").append(jsonString(createRequest.getIndexName()))
                                .append(", \"_type\" : \"").append("_doc").append("\", \"retry_on_conflict\" : \"5\"} }\n");
                        // doc_as_upsert makes the partial document the whole new document when no
                        // document with that id exists yet.
                        bulkRequestBody.append("{ \"doc\" : ").append(recordString).append(",\"doc_as_upsert\":true}");
                        break;
                    case "DELETE":
                        // The delete action has no source line; a missing key value passes through
                        // String.valueOf and targets the id "null".
                        bulkRequestBody.append("{ \"delete\" : {\"_id\" : ").append(jsonString(primaryKeyValue))
                                .append(", \"_index\" : ").append(jsonString(createRequest.getIndexName()))
                                .append(", \"_type\" : \"").append("_doc").append("\"} }\n");
                        break;
                }
                // Ends each source line, or the delete action line, because the bulk API reads the
                // body line by line and needs a final newline.
                bulkRequestBody.append("\n");
            }
            HttpEntity httpEntity = new NStringEntity(bulkRequestBody.toString(), ContentType.APPLICATION_JSON);
            // The whole batch goes in one POST, so an empty record list sends an empty body.
            response = restClientFactory.getClient()
                    .performRequest("POST", endpoint, Collections.<String, String>emptyMap(), httpEntity, new Header[0]);
            return getBulkResponse(response);
        } catch (ResponseException e) {
            throw new ClientResponseException(e);
        } catch (IOException | RestClientException e) {
            throw new ClientException(e);
        }
    }

    /**
     * Renames fields: for each source name in dotFieldsMap, a non-null value is moved to the
     * mapped name; with {"k1" -> "k2"}, a record {"k1": 5} becomes {"k2": 5}, while a null value
     * leaves the old key in place.
     */
    private void modifyRecord(Map<String, String> dotFieldsMap, Map<String, Object> bulkItem) {
        for (String dotField : dotFieldsMap.keySet()){
            Object value = bulkItem.get(dotField);
            if (value != null) { // this field presents
                bulkItem.remove(dotField);
                bulkItem.put(dotFieldsMap.get(dotField), value);
            }
        }
    }

    private String jsonString(Object value) throws IOException {
        // String.valueOf then JSON serialization yields a quoted, escaped literal, so 42 becomes
        // "42" with quotes and every id is sent as a string.
        return objectMapper.writeValueAsString(String.valueOf(value));
    }

    private BulkResponse getBulkResponse(Response response) throws IOException {
        TypeReference<HashMap<String, Object>> typeRef
                = new TypeReference<HashMap<String, Object>>() {};
        // The whole reply is read into a map whose "errors" flag and "items" array follow the bulk
        // API reply layout.
        Map<String, Object> map = objectMapper.readValue(response.getEntity().getContent(), typeRef);
        BulkResponse bulkResponse = new BulkResponse(); // the response to be send back
        if (map.containsKey("errors"))
            bulkResponse.setHasFailures((Boolean)map.get("errors"));
        // When "items" is absent, setItems is never called and the response carries only the
        // failure flag.
        List<Object> items = (ArrayList<Object>) map.get("items");

        if (items != null) {
            BulkItemResponse[] bulkItemResponses = new BulkItemResponse[items.size()];
            // Map Items
            int itemIndex = 0;
            for (Object item : items) {
                BulkItemResponse itemResponse = new BulkItemResponse();
                Map<String, Object> itemData = (Map<String, Object>) item;
                // Each item is an object with a single key, the action name such as index, update
                // or delete, so the first entry holds its result.
                Map.Entry<String, Object> entry = itemData.entrySet().iterator().next(); //get only the single key value and convert with iterator
                Map<String, Object> itemValueMap = (Map<String, Object>) entry.getValue(); //key.value map
                Integer status = (Integer) itemValueMap.get("status");
                itemResponse.setStatus(status);// Set Status
                // The item id is the position in the reply, which follows the order of records in
                // the request body.
                itemResponse.setItemId(itemIndex); //Set item id
                // Set error message
                if (status < 200 || status > 299) {
                    itemResponse.setFailed(true);
                    if(itemValueMap.get("error") != null) {
                        Map<String, Object> itemErrorMap = (Map<String, Object>) itemValueMap.get("error"); // error.reason map
                        itemResponse.setFailureMessage((String) itemErrorMap.get("reason"));
                    }
                }
                bulkItemResponses[itemIndex++] = itemResponse;
            }
            bulkResponse.setItems(bulkItemResponses);
        }
        return bulkResponse;
    }

    @Override
    public void delete(String indexName, String typeName, Object id, boolean waitForIndexing)  {

        try {
            typeName = "_doc";
            logger.debug("delete({}, {}, {})", indexName, typeName, id);

            // As in persist, the id goes into the path unencoded and the type is always "_doc".
            String endpoint = "/" + indexName + "/" + typeName + "/" + id + (waitForIndexing ? "?refresh=wait_for" : "");
            Response response = restClientFactory.getClient().performRequest("DELETE", endpoint , new Header[0]);

            int code = response.getStatusLine().getStatusCode();
            // Any status outside the 2xx range that arrives here is reported with its code and
            // reason phrase.
            if (code < 200 || code > 299 || code == 404) {
                throw new ClientException(
                        "Exception while deleting entity: " + response.getStatusLine().getStatusCode() + " - " + response.getStatusLine().getReasonPhrase());
            }
        } catch (ResponseException e) {
            throw new ClientResponseException(e);
        } catch (IOException | RestClientException e) {
            throw new ClientException(e);
        }
    }

    @Override
    public void delete(String indexName, String typeName, Search search, boolean waitForIndexing)  {
        try {
            typeName = "_doc";
            logger.debug("delete({}, {}, {})", indexName, typeName, search);

            // This endpoint uses refresh=true instead of wait_for, and the serialized Search
            // object becomes the query body.
            String endpoint = "/" + indexName + "/" + typeName + "/_delete_by_query"  +(waitForIndexing ? "?refresh=true" : "");
            String requestBody = objectMapper.writeValueAsString(search);
            HttpEntity httpEntity = new StringEntity(requestBody, ContentType.APPLICATION_JSON);
            Response response = restClientFactory.getClient()
                    .performRequest("POST", endpoint, Collections.<String, String>emptyMap(), httpEntity
                            , new Header[0]);

            int code = response.getStatusLine().getStatusCode();
            if (code < 200 || code > 299 || code == 404) {
                throw new ClientException(
                        "Exception while deleting entity: " + response.getStatusLine().getStatusCode() + " - " + response.getStatusLine().getReasonPhrase());
            }
        } catch (ResponseException e) {
            throw new ClientResponseException(e);
        } catch (IOException | RestClientException e) {
            throw new ClientException(e);
        }
    }

    @Override
    public void upsert(String indexName, String typeName, Object id, Map<String, Object> doc) {
        typeName = "_doc";
        // For index "orders" and id 7 the request goes to "/orders/_doc/7/_update".
        String endpoint = "/" + indexName + "/" + typeName + "/" + id + "/_update";
        try {
            String requestBody = objectMapper.writeValueAsString(doc);
            // Wraps the map as a partial document with doc_as_upsert, so existing fields not in
            // doc are kept and a missing document is created.
            String withUpsert = "{\"doc\":" + requestBody + ",\"doc_as_upsert\":true}";
            HttpEntity httpEntity = new StringEntity(withUpsert, ContentType.APPLICATION_JSON);
            Response response = restClientFactory.getClient()
                    .performRequest("POST", endpoint, Collections.<String, String>emptyMap(), httpEntity
                            , new Header[0]);
            int code = response.getStatusLine().getStatusCode();

            if(code >= 200 && code <= 299) {
                return;
            }
            throw new ClientException("Exception while doing upsert: " + response.getStatusLine().getStatusCode() + " - " + response.getStatusLine().getReasonPhrase());

        }
        catch (IOException | RestClientException e) {
            throw new ClientException(e);
        }

    }

    /**
     * Get a document by id.
     * @param indexName The name of the index
     * @param id document id
     * @return the source of the document with id id; a ClientException is thrown if the request fails.
     */
    @Override
    public Map<String, Object> getDocument(String indexName, String id){
        String typeName = "_doc";
        // Same unencoded path layout as persist, with no refresh parameter.
        String endpoint = "/" + indexName + "/" + typeName + "/" + id;
        Map<String, Object> instance = null;
        try {
            Response response = restClientFactory.getClient().performRequest("GET", endpoint, new Header[0]);
            int code = response.getStatusLine().getStatusCode();
            if (code >= 200 && code <= 299) {
                JsonNode jsonNode = objectMapper.readValue(response.getEntity().getContent(), JsonNode.class);
                JsonNode sourceNode = jsonNode.get("_source");
                // Only the _source object is returned; the document metadata around it is dropped.
                instance = objectMapper.treeToValue(sourceNode, HashMap.class);
            } else {
                throw new ClientException("Exception while doing upsert: " + response.getStatusLine().getStatusCode()
                        + " - " + response.getStatusLine().getReasonPhrase());
            }
        } catch (IOException | RestClientException e) {
            throw new ClientException(e);
        }
        return instance;
    }
}

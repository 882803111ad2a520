/*
 * Wraps an Elasticsearch low-level REST client with index, mapping and snapshot operations. Each
 * method builds an endpoint path and, where needed, a JSON body, then sends it through a client
 * taken from the injected factory. It turns the reply into a return value, or a failure into a
 * ClientException or ClientResponseException. Both injected collaborators, the factory and the
 * ObjectMapper, must be set before any call. createIndex splices serialized IndexSettings and a
 * field mapping into one request body, and the field-listing methods call indexExists first and
 * return null for a missing index.
 */
package com.pb.spectrum.component.api.index.elasticsearch.index;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pb.spectrum.api.index.RestClientException;
import com.pb.spectrum.api.index.RestClientFactory;
import com.pb.spectrum.component.api.index.elasticsearch.ClientException;
import com.pb.spectrum.component.api.index.elasticsearch.ClientResponseException;
import com.pb.spectrum.platform.upgrade.util.ElasticDotHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.ResponseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexApiImpl implements IndexAPI {
    private static final Logger logger = LoggerFactory.getLogger(IndexApiImpl.class);
    /**
     * Package-private and filled by setRestClientFactory; getClient() is called again for every
     * request instead of a client being kept here.
     */
    RestClientFactory restClientFactory;
    /**
     * Serializes request bodies and parses JSON responses into JsonNode trees, so a call that
     * reaches it before setObjectMapper fails.
     */
    private ObjectMapper objectMapper;

    public void setRestClientFactory(RestClientFactory restClientFactory) {
        this.restClientFactory = restClientFactory;
    }

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * Each field-map entry is read for "type", "isIndexed" and "analyzer"; a non-null analyzer
     * must be a String and is lowercased before being added to the Type. A status outside 200–299
     * throws ClientException carrying the code and reason phrase.
     */
    @Override
    public void createIndex(String indexName, IndexSettings settings, Map<String, Map<String, Object>> indexFieldsPropertiesMap) {
        // Checked only when the JVM runs with assertions enabled; otherwise a null name is not
        // rejected here.
        assert indexName != null : "indexName cannot be null";

        try {
            Type type = new Type();
            indexFieldsPropertiesMap.forEach(
                    (name, field) -> type.addField(name, field.get("type"), field.get("isIndexed"), field.get("analyzer") != null ? ((String) field.get("analyzer")).toLowerCase() : null)
            );
            // adjustSettings turns e.g.
            // {"settings":{"index":{"number_of_shards":1,"number_of_replicas":0}}} into the
            // fragment "settings":{"index":{...}} with any provided_name removed, a key-value pair
            // with no enclosing braces.
            String updatedSettings = adjustSettings(objectMapper.writeValueAsString(settings));
            String updatedMappings = adjustMappings(objectMapper.writeValueAsString(type));

            // Both fragments lack outer braces, so they only form valid JSON once wrapped here,
            // e.g. {"settings":{"index":{...}},"mappings":{...}}.
            final String body = "{" + updatedSettings + "," + updatedMappings + "}";

            // include_type_name=false makes the server read the mappings body without a type-name
            // level, matching the typeless Type serialization.
            final String endpoint = "/" + indexName + "?include_type_name=false";

            final HttpEntity entity = new StringEntity(body, ContentType.APPLICATION_JSON);
            final Response response = restClientFactory.getClient().performRequest("PUT", endpoint, Collections.emptyMap(), entity, new Header[0]);
            final int code = response.getStatusLine().getStatusCode();
            // Only 200–299 counts as success; e.g. 201 passes, 400 throws.
            if (code < 200 || code > 299)
                throw new ClientException("Exception while creating index: " + response.getStatusLine().getStatusCode() + " - " + response.getStatusLine().getReasonPhrase());
        } catch (ResponseException e) {
            // ResponseException is an IOException subtype, so this catch has to stay ahead of the
            // next one to keep its separate wrapping.
            throw new ClientResponseException(e);
        } catch (IOException | RestClientException e) {
            throw new ClientException(e);
        }
    }

    /**
     * The index name is lowercased in the DELETE path, so "Orders" sends "/orders"; the other
     * methods here use the name unchanged.
     */
    @Override
    public void deleteIndex(String indexName) {
        assert indexName != null : "indexName cannot be null";

        try {
            final Response response = restClientFactory.getClient().performRequest("DELETE", "/" + indexName.toLowerCase(), new Header[0]);
            final int code = response.getStatusLine().getStatusCode();
            if (code < 200 || code > 299)
                throw new ClientException("Exception while deleting index: " + response.getStatusLine().getStatusCode() + " - " + response.getStatusLine().getReasonPhrase());
        } catch (ResponseException e) {
            throw new ClientResponseException(e);
        } catch (IOException | RestClientException e) {
            throw new ClientException(e);
        }
    }

    /**
     * Sends HEAD /{index}; a 2xx status yields true, 404 yields false, and any other status throws
     * ClientException.
     */
    @Override
    public boolean indexExists(String indexName) {
        assert indexName != null : "indexName cannot be null";

        int code;
        try {
            final Response response = restClientFactory.getClient().performRequest("HEAD", "/" + indexName, new Header[0]);
            code = response.getStatusLine().getStatusCode();
            if ((code < 200 || code > 299) && (code != 404)) {
                throw new ClientException("Exception while checking for index: " + response.getStatusLine().getStatusCode() + " - " + response.getStatusLine().getReasonPhrase());
            }
        } catch (ResponseException e) {
            throw new ClientResponseException(e);
        } catch (IOException | RestClientException e) {
            throw new ClientException(e);
        }
        // Only 2xx or 404 reach this line, so anything but 404 means the index exists.
        return (code != 404);
    }

    /**
     * Returns the parsed GET /{index}/_stats reply as a tree; with no separate ResponseException
     * catch here, such a failure is wrapped in a plain ClientException.
     */
    @Override
    public JsonNode getIndexStats(String indexName) {
        JsonNode jsonNode = null;
        String endpoint = "/" + indexName + "/_stats";
        try {
            final Response response = restClientFactory.getClient().performRequest("GET",
                    endpoint, new Header[0]);
            final int code = response.getStatusLine().getStatusCode();
            if (code < 200 || code > 299)
                throw new ClientException("Exception while doing upsert: " + response.getStatusLine().getStatusCode() + " - " + response.getStatusLine().getReasonPhrase());

            jsonNode = objectMapper.readValue(response.getEntity().getContent(), JsonNode.class);
        } catch (IOException | RestClientException e) {
            throw new ClientException(e);
        }
        return jsonNode;
    }

    /**
     * Builds the same Type mapping as createIndex and sends it to PUT /{index}/_mapping, but
     * reports failure only by logging and returning false.
     */
    @Override
    public boolean addField(String indexName, String indexType, Map<String, Map<String, Object>> indexFieldsPropertiesMap) {
        String endPoint = "/" + indexName + "/_mapping?include_type_name=false";
        try {

            Type type = new Type();
            indexFieldsPropertiesMap.forEach(
                    (name, field) -> type.addField(name, field.get("type"), field.get("isIndexed"), field.get("analyzer") != null ? ((String) field.get("analyzer")).toLowerCase() : null)
            );

            final String requestBody = objectMapper.writeValueAsString(type);

            HttpEntity entity = new StringEntity(requestBody, ContentType.APPLICATION_JSON);
            // The response is not read, so any reply that comes back without an exception leads to
            // true.
            restClientFactory.getClient().performRequest("PUT", endPoint, Collections.emptyMap(), entity, new Header[0]);

            return true;

        } catch (IOException | RestClientException ex) {
            logger.error("Error updating elastic mapping for index: " + indexName);
            logger.error(ex.getMessage());
            return false;
        }
    }

    /**
     * Both mapping directions hand ElasticDotHandler the top-level field names from
     * getMappingFields, which are null when the index does not exist.
     */
    @Override
    public Map<String, String> getFieldsMapHashToDot(String indexName) {
        List<String> fields = getMappingFields(indexName);
        return ElasticDotHandler.getNewToOldFieldMap(fields);
    }

    @Override
    public Map<String, String> getFieldsMapDotToHash(String indexName) {
        List<String> fields = getMappingFields(indexName);
        return ElasticDotHandler.getOldtoNewFieldMap(fields);
    }

    /**
     * Returns null for a missing index; otherwise reads GET /{index}/_mapping and collects the
     * names under the first "properties" object found depth-first. In
     * {"orders":{"mappings":{"properties":{...}}}} that is the outer one, so only top-level fields
     * are listed.
     */
    public List<String> getMappingFields(String indexName) {
        if (!indexExists(indexName))
            return null;

        String endPoint = "/" + indexName + "/_mapping?include_type_name=false";
        List<String> fieldNames = null;
        try {
            // An empty JSON object is sent as the GET body; what comes back depends only on the
            // path.
            HttpEntity httpEntity = new StringEntity("{}", ContentType.APPLICATION_JSON);
            final Response response = restClientFactory.getClient().performRequest("GET", endPoint, Collections.emptyMap(), httpEntity, new Header[0]);
            InputStream inputStream = response.getEntity().getContent();
            JsonNode nodes = objectMapper.readValue(inputStream, JsonNode.class);

            // findPath yields a missing node, not null, when no "properties" key exists, so the
            // loop then runs zero times and an empty list is returned.
            if (nodes != null && nodes.findPath("properties") != null) {
                Iterator<String> fieldNamesIterator = nodes.findPath("properties").fieldNames();
                fieldNames = new ArrayList<>();
                while (fieldNamesIterator.hasNext()) {
                    fieldNames.add(fieldNamesIterator.next());
                }
            }
        } catch (IOException | RestClientException e) {
            // The cause is not attached; only the index name appears in the message.
            throw new ClientException("Exception while retrieving mapping fields in index: " + indexName);
        }
        return fieldNames;
    }

    /**
     * Like getMappingFields, but converts the "properties" object under the top-level key equal to
     * indexName into a map from field name to its mapping. For example, {"title":{"type":"text"}}
     * gives "title" -> {type=text}, so the reply's key must match the name exactly as passed.
     */
    @Override
    public HashMap<String, HashMap<String, Object>> listFields(String indexName) {
        if (!indexExists(indexName))
            return null;

        String endPoint = "/" + indexName + "/_mapping?include_type_name=false";
        HashMap<String, HashMap<String, Object>> fields = null;
        try {
            HttpEntity httpEntity = new StringEntity("{}", ContentType.APPLICATION_JSON);
            final Response response = restClientFactory.getClient().performRequest("GET", endPoint, Collections.emptyMap(), httpEntity, new Header[0]);
            InputStream inputStream = response.getEntity().getContent();
            JsonNode nodes = objectMapper.readValue(inputStream, JsonNode.class);

            if (nodes != null && nodes.path(indexName).findPath("properties") != null)
                fields = objectMapper.treeToValue(nodes.path(indexName).findPath("properties"), HashMap.class);

        } catch (IOException | RestClientException e) {
            throw new ClientException("Exception while listing fields in index: " + indexName);
        }
        return fields;
    }

    /**
     * Same HEAD rule as indexExists, applied to the index's _mapping/_doc path.
     */
    @Override
    public boolean typeExists(String indexName) {
        assert indexName != null : "indexName cannot be null";

        int code;
        try {

            final Response response = restClientFactory.getClient().performRequest("HEAD", "/" + indexName + "/_mapping/_doc", new Header[0]);
            code = response.getStatusLine().getStatusCode();
            if ((code < 200 || code > 299) && (code != 404)) {
                throw new ClientException("Exception while checking for type: " + response.getStatusLine().getStatusCode() + " - " + response.getStatusLine().getReasonPhrase());
            }
        } catch (ResponseException e) {
            throw new ClientResponseException(e);
        } catch (IOException | RestClientException e) {
            throw new ClientException(e);
        }
        return (code != 404);
    }

    /**
     * Parses the serialized settings, removes index.provided_name when present, and returns the
     * "settings" object as a brace-less fragment. The input needs a top-level "settings" object,
     * and the casts require it and "index" to be JSON objects.
     */
    private String adjustSettings(String current) throws JsonParseException, JsonMappingException, IOException {

        JsonNode currentObj = objectMapper.readValue(current, JsonNode.class);
        ObjectNode currentSettings = null;

        if (currentObj.has("settings")) {

            currentSettings = (ObjectNode) currentObj.get("settings");

            if (currentSettings.has("index")) {

                ObjectNode index = (ObjectNode) currentSettings.get("index");

                if (index.has("provided_name")) {
                    index.remove("provided_name");
                }
            }
        }

        return "\"settings\":" + currentSettings.toString();
    }

    /**
     * Only prefixes the serialized Type with the "mappings" key; the content is unchanged.
     */
    private String adjustMappings(String current) throws JsonParseException, JsonMappingException, IOException {
        return "\"mappings\":" + current;
    }

    /**
     * For "orders" the path becomes "orders/_count", and the reply's "count" field is returned as
     * a long.
     */
    @Override
    public long getIndexDocCount(String indexName) {
        String endPoint = String.format("%s/_count", indexName);
        long docCount;
        try {
            final Response response = restClientFactory.getClient().performRequest("GET", endPoint, Collections.emptyMap(), new Header[0]);
            InputStream inputStream = response.getEntity().getContent();
            JsonNode jsonNode = objectMapper.readValue(inputStream, JsonNode.class);
            docCount = jsonNode.get("count").asLong();
        } catch (IOException | RestClientException e) {
            throw new ClientException("Exception while retrieving document count for index : " + indexName);
        }
        return docCount;
    }

    /**
     * GET /_snapshot/ lists every repository keyed by name; this returns that repository's
     * settings.location as text. It returns null when the repository, its settings or the location
     * key is absent.
     */
    @Override
    public String getRepositoryPath(String repoName) {
        String endPoint = "/_snapshot/";
        String repoPath = null;
        try {
            HttpEntity httpEntity = new StringEntity("{}", ContentType.APPLICATION_JSON);
            final Response response = restClientFactory.getClient().performRequest("GET", endPoint, Collections.emptyMap(), httpEntity, new Header[0]);
            InputStream inputStream = response.getEntity().getContent();
            JsonNode nodes = objectMapper.readValue(inputStream, JsonNode.class);
            if (nodes.get(repoName) != null && nodes.get(repoName).get("settings") != null && nodes.get(repoName).get("settings").get("location") != null)
                repoPath = nodes.get(repoName).get("settings").get("location").asText();

        } catch (IOException | RestClientException e) {
            throw new ClientException("Exception while getting repository path");
        }
        return repoPath;
    }

    /**
     * Uses the same listing as getRepositoryPath; true exactly when the reply has a top-level key
     * equal to repoName.
     */
    @Override
    public boolean repoExists(String repoName) {
        String endPoint = "/_snapshot/";
        try {
            HttpEntity httpEntity = new StringEntity("{}", ContentType.APPLICATION_JSON);
            final Response response = restClientFactory.getClient().performRequest("GET", endPoint, Collections.emptyMap(), httpEntity, new Header[0]);
            InputStream inputStream = response.getEntity().getContent();
            JsonNode nodes = objectMapper.readValue(inputStream, JsonNode.class);
            if (nodes.get(repoName) == null)
                return false;
            else
                return true;
        } catch (IOException | RestClientException e) {
            throw new ClientException("Exception while checking repository exists");
        }
    }

    /**
     * Requests /_snapshot/{repo}/_all and converts each element of the reply's "snapshots" array
     * into its own HashMap, keeping array order.
     */
    @Override
    public List<Map> getSnapshots(String repoName) {
        String endPoint = "/_snapshot/" + repoName + "/_all";
        List<Map> snapshotsList = new ArrayList<>();
        try {
            HttpEntity httpEntity = new StringEntity("{}", ContentType.APPLICATION_JSON);
            final Response response = restClientFactory.getClient().performRequest("GET", endPoint, Collections.emptyMap(), httpEntity, new Header[0]);
            InputStream inputStream = response.getEntity().getContent();
            JsonNode nodes = objectMapper.readValue(inputStream, JsonNode.class);
            // The cast assumes the reply carries "snapshots" as an array.
            ArrayNode snapshotsArray = (ArrayNode) nodes.get("snapshots");
            for (JsonNode snapshotNode : snapshotsArray) {
                snapshotsList.add(objectMapper.treeToValue(snapshotNode, HashMap.class));
            }

        } catch (IOException | RestClientException e) {
            throw new ClientException("Exception while getting list of snapshots : " + e.getMessage());
        }
        return snapshotsList;
    }

    @Override
    public Map getSnapshot(String repoName, String snapshotName) {
        String endPoint = "/_snapshot/" + repoName + "/" + snapshotName;
        Map snapshotDetails = null;
        try {
            HttpEntity httpEntity = new StringEntity("{}", ContentType.APPLICATION_JSON);
            Response response = restClientFactory.getClient().performRequest("GET", endPoint, Collections.emptyMap(), httpEntity, new Header[0]);
            InputStream inputStream = response.getEntity().getContent();
            JsonNode nodes = objectMapper.readValue(inputStream, JsonNode.class);
            ArrayNode snapshotsArray = (ArrayNode) nodes.get("snapshots");
            // Each pass overwrites the result, so with several elements the last one is returned,
            // and an empty array leaves null.
            for (JsonNode snapshot : snapshotsArray) {
                snapshotDetails = objectMapper.treeToValue(snapshot, HashMap.class);
            }
        } catch (IOException | RestClientException e) {
            // A server error arrives as a ResponseException, which is an IOException, so it lands
            // here; a missing snapshot is told apart only by that error name in the message and
            // yields null instead of an exception.
            if (e.getMessage().contains("snapshot_missing_exception"))
                return null;
            else
                throw new ClientException("Exception while getting snapshot by name : " + e.getMessage());

        }

        return snapshotDetails;
    }

    @Override
    public void createSnapshotRepo(String repoName, String sharedPath, String repoType) {
        String endPoint = "/_snapshot/" + repoName;
        // repoType "fs" and sharedPath "/mnt/backup" give
        // {"type":"fs","settings":{"location":"/mnt/backup"}}.
        String requestBody = String.format("{\n" +
                "  \"type\": \"%s\",\n" +
                "  \"settings\": {\n" +
                "    \"location\": \"%s\"\n" +
                "  }\n" +
                "}", repoType, sharedPath);
        try {
            HttpEntity httpEntity = new StringEntity(requestBody, ContentType.APPLICATION_JSON);
            restClientFactory.getClient().performRequest("PUT", endPoint, Collections.emptyMap(), httpEntity, new Header[0]);

        } catch (IOException | RestClientException ex) {
            throw new ClientException("Exception creating repository : " + ex.getMessage());
        }
    }

    @Override
    public void createSnapshot(String repoName, String snapshotName, String indexName, boolean includeGlobalState) {
        String endPoint = "/_snapshot/" + repoName + "/" + snapshotName;
        // %b writes an unquoted true or false, so include_global_state is a JSON boolean, while
        // indexName sits inside quotes as the indices string.
        String requestBody = String.format("{\n" +
                "  \"indices\": \"%s\",\n" +
                "  \"include_global_state\": %b\n" +
                "}", indexName, includeGlobalState);
        try {
            HttpEntity httpEntity = new StringEntity(requestBody, ContentType.APPLICATION_JSON);
            restClientFactory.getClient().performRequest("PUT", endPoint, Collections.emptyMap(), httpEntity, new Header[0]);
        } catch (IOException | RestClientException ex) {
            throw new ClientException("Exception creating repository : " + ex.getMessage());
        }
    }

    @Override
    public void deleteSnapshot(String repoName, String snapshotName) {
        String endPoint = "/_snapshot/" + repoName + "/" + snapshotName;
        try {
            restClientFactory.getClient().performRequest("DELETE", endPoint, Collections.emptyMap(), new Header[0]);
        } catch (IOException | RestClientException e) {
            throw new ClientException("Exception deleting repository : " + e.getMessage());
        }
    }

    /**
     * Uses the same body shape as createSnapshot, sent by POST to the snapshot's _restore path.
     */
    @Override
    public void restoreSnapshot(String repoName, String snapshotName, String indexName, boolean includeGlobalState) {
        String endPoint = "/_snapshot/" + repoName + "/" + snapshotName + "/_restore";
        String requestBody = String.format(
                "{\n" +
                        "  \"indices\": \"%s\",\n" +
                        "  \"include_global_state\": %b\n" +
                        "}",
                indexName,
                includeGlobalState);

        try {
            HttpEntity httpEntity = new StringEntity(requestBody, ContentType.APPLICATION_JSON);
            restClientFactory.getClient().performRequest("POST", endPoint, Collections.emptyMap(), httpEntity, new Header[0]);
        } catch (IOException | RestClientException ex) {
            throw new ClientException("Exception restoring snapshot : " + snapshotName + " : " + ex.getMessage());
        }
    }

    @Override
    public void closeIndex(String indexName) {
        String endPoint = "/" + indexName + "/_close";
        try {
            restClientFactory.getClient().performRequest("POST", endPoint, Collections.emptyMap(), new Header[0]);
        } catch (IOException | RestClientException e) {
            throw new ClientException("Exception in closing index : " + indexName + " : " + e.getMessage());
        }
    }

    @Override
    public void refreshIndex(String indexName) {
        String endPoint = "/" + indexName + "/_refresh";
        try {
            restClientFactory.getClient().performRequest("POST", endPoint, Collections.emptyMap(), new Header[0]);
        } catch (IOException | RestClientException e) {
            throw new ClientException("Exception in refreshing index : " + indexName + " : " + e.getMessage());
        }
    }

    /**
     * Returns the whole /_recovery reply, covering all indices, converted from a tree into a plain
     * Map.
     */
    @Override
    public Map getRestoreStatus() {
        String endPoint = "/_recovery";
        try {
            Response response = restClientFactory.getClient().performRequest("GET", endPoint, Collections.emptyMap(), new Header[0]);
            InputStream inputStream = response.getEntity().getContent();
            JsonNode rootNode = objectMapper.readValue(inputStream, JsonNode.class);
            return objectMapper.convertValue(rootNode, Map.class);
        } catch (IOException | RestClientException e) {
            throw new ClientException("Exception in getting restore status.");
        }
    }
}

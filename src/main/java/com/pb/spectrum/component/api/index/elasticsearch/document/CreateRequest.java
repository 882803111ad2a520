package com.pb.spectrum.component.api.index.elasticsearch.document;

import java.util.List;
import java.util.Map;

/**
 * What one bulk call writes. mode is OVERWRITE, APPEND, UPDATE_OR_APPEND or DELETE. primaryKey
 * names the record field whose value becomes the document id. dotFieldsMap, when not null, renames
 * record fields (dotted name to the '#' name stored in the index) before they are sent.
 */
public class CreateRequest {

    private String indexName;
    private List<Map<String, Object>> records;
    private String primaryKey;
    private String mode;
    private Map<String, String> dotFieldsMap;

    public CreateRequest(String indexName, List<Map<String, Object>> records, String primaryKey, String mode,
                         Map<String, String> dotFieldsMap) {
        this.indexName = indexName;
        this.records = records;
        this.primaryKey = primaryKey;
        this.mode = mode;
        this.dotFieldsMap = dotFieldsMap;
    }

    public String getIndexName() {
        return indexName;
    }

    public List<Map<String, Object>> getRecords() {
        return records;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getMode() {
        return mode;
    }

    public Map<String, String> getDotFieldsMap() {
        return dotFieldsMap;
    }
}

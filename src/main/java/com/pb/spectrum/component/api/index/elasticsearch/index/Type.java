/*
 * Builds an index mapping body: each addField call puts one named field with its type, index flag
 * and analyzer under properties, and Jackson writes the whole as JSON, dropping any part left
 * null.
 */
package com.pb.spectrum.component.api.index.elasticsearch.index;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A typeless mapping body: {"properties":{"city":{"type":"text","index":true,"analyzer":"standard"}}}.
 * Null parts of a field are left out.
 */
@JsonTypeName
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Type {
    /**
     * LinkedHashMap keeps fields in the order added, so the JSON lists them that way; adding a
     * name again replaces its entry but keeps its first position.
     */
    @JsonProperty("properties")
    private Map<String, Field> properties = new LinkedHashMap<>();

    /**
     * type and isIndexed are written as whatever object is given, so true and "true" both
     * serialise; a null analyzer leaves analyzer out of that field.
     */
    public void addField(String name, Object type, Object isIndexed, String analyzer) {
        properties.put(name, new Field(type, isIndexed, analyzer));
    }

    @JsonTypeName
    @JsonInclude(JsonInclude.Include.NON_NULL)
    class Field {
        @JsonProperty("type")
        private Object type;
        @JsonProperty("index")
        private Object isIndexed;
        @JsonProperty("analyzer")
        private String analyzer;

        public Field(Object type, Object isIndexed, String analyzer) {
            this.type = type;
            this.isIndexed = isIndexed;
            this.analyzer = analyzer;
        }
    }
}

package com.pb.spectrum.platform.upgrade.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A record field with dots in its name, such as address.city, is stored in the index as
 * address#city. Only names that hold '#' are mapped; a null list gives an empty map.
 */
public final class ElasticDotHandler {

    private ElasticDotHandler() {
    }

    /**
     * Maps each stored '#' name to the record's dotted name.
     */
    public static Map<String, String> getNewToOldFieldMap(List<String> fields) {
        return fieldMap(fields, true);
    }

    /**
     * Maps each record's dotted name to the '#' name stored in the index.
     */
    public static Map<String, String> getOldtoNewFieldMap(List<String> fields) {
        return fieldMap(fields, false);
    }

    private static Map<String, String> fieldMap(List<String> fields, boolean hashToDot) {
        Map<String, String> fieldMap = new HashMap<>();
        if (fields != null) {
            for (String field : fields) {
                if (field.contains("#")) {
                    String dotted = field.replace('#', '.');
                    fieldMap.put(hashToDot ? field : dotted, hashToDot ? dotted : field);
                }
            }
        }
        return fieldMap;
    }
}

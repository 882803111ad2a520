/*
 * Holds the settings of a terms aggregation: the field to group on, how many groups to return and
 * the minimum document count per group.
 */
package com.pb.spectrum.component.api.persistence.index.aggregration;

public class Terms {

    private String field;
    private int size;
    private int min_doc_count;
    private int shard_min_doc_count;
    private boolean show_term_doc_count_error;


    /**
     * Only field, size and min_doc_count are set here; the other two fields keep their Java
     * defaults of 0 and false.
     */
    public Terms(String field, int size, int min_doc_count) {
        this.field = field;
        this.size = size;
        this.min_doc_count = min_doc_count;
    }

    public String getField() {
        return field;
    }

    public int getSize() {
        return size;
    }

    public int getMin_doc_count() {
        return min_doc_count;
    }

    public int getShard_min_doc_count() {
        return 0;
    }

    public boolean isShow_term_doc_count_error() {
        return false;
    }
}

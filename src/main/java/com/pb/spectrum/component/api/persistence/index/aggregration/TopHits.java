/*
 * Holds the settings of a top-hits sub-aggregation: how many hits to return and the sort to apply
 * to them.
 */
package com.pb.spectrum.component.api.persistence.index.aggregration;

import java.util.List;
import java.util.Map;

public class TopHits {

    private int from;
    private int size;
    private boolean version;
    private boolean explain;
    private List<Map<String, Sort>> sort;

    /**
     * The sort list is stored as the same reference the caller passed, so later changes to that
     * list are seen through getSort.
     */
    public TopHits(int size, List<Map<String, Sort>> sort) {
        this.size = size;
        this.sort = sort;
    }

    public int getFrom() {
        return 0;
    }

    public int getSize() {
        return size;
    }

    public boolean isVersion() {
        return false;
    }

    public boolean isExplain() {
        return false;
    }

    public List<Map<String, Sort>> getSort() {
        return sort;
    }

}

package com.pb.spectrum.component.api.index.elasticsearch;

/**
 * The result of one bulk call: the server's errors flag and one item per record, in request order.
 */
public class BulkResponse {

    private boolean hasFailures;
    private BulkItemResponse[] items;

    public boolean hasFailures() {
        return hasFailures;
    }

    public void setHasFailures(boolean hasFailures) {
        this.hasFailures = hasFailures;
    }

    public BulkItemResponse[] getItems() {
        return items;
    }

    public void setItems(BulkItemResponse[] items) {
        this.items = items;
    }
}

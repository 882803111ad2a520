package com.pb.spectrum.component.api.index.elasticsearch;

/**
 * The result of one record of a bulk call. itemId is the record's position in the request.
 */
public class BulkItemResponse {

    private int itemId;
    private int status;
    private boolean failed;
    private String failureMessage;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public void setFailureMessage(String failureMessage) {
        this.failureMessage = failureMessage;
    }
}

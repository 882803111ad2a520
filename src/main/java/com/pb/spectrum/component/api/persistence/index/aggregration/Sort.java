/*
 * Carries a sort direction, asc or desc, used as the value in sort maps keyed by field name.
 */
package com.pb.spectrum.component.api.persistence.index.aggregration;

public class Sort {

    public enum SortOrder{
        asc , desc;
    }
    /**
     * Field initializers run before this body, so the asc default is always replaced by the
     * argument, even a null one.
     */
    public Sort(SortOrder order) {
        this.order = order;
    }

    private SortOrder order = SortOrder.asc;

    public SortOrder getOrder() {
        return order;
    }

}

/*
 * Pairs Terms settings with the SubAggregations nested beneath them. The constructor's
 * subAggregations argument is stored in the field named aggregations, which its getter returns.
 */
package com.pb.spectrum.component.api.persistence.index.aggregration;

public class Variations {

    private Terms terms;
    private SubAggregations aggregations;

    public Variations(Terms terms, SubAggregations subAggregations) {
        this.terms = terms;
        this.aggregations = subAggregations;
    }

    public Terms getTerms() {
        return terms;
    }

    public SubAggregations getAggregations() {
        return aggregations;
    }

}

/*
 * Empty class given the Jackson type name must; it has no fields or methods.
 */
package com.pb.spectrum.component.api.persistence.index.search;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("must")
public class MustClause {


}

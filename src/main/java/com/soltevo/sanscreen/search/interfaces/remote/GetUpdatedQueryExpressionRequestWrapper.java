/*
 * Request body for the flat getUpdatedQueryExpression HTTP call: query id expressions plus the
 * existing and new annotation type names.
 */
package com.soltevo.sanscreen.search.interfaces.remote;

import java.util.Map;

class GetUpdatedQueryExpressionRequestWrapper {
    Map<Long, String> idToQueryExpression;
    String existingAnnotationTypeName;
    String newAnnotationTypeName;

    /**
     * No-argument constructor for reflective deserialization, not called from code.
     */
    @SuppressWarnings("unused")
    public GetUpdatedQueryExpressionRequestWrapper() {
    }

    GetUpdatedQueryExpressionRequestWrapper(Map<Long, String> idToQueryExpression, String existingAnnotationTypeName, String newAnnotationTypeName) {
        this.idToQueryExpression = idToQueryExpression;
        this.existingAnnotationTypeName = existingAnnotationTypeName;
        this.newAnnotationTypeName = newAnnotationTypeName;
    }
}

/*
 * Request body for the nested getUpdatedQueryExpression HTTP call: widget ids to query ids to
 * expressions, plus the existing annotation type name and its new name.
 */
package com.soltevo.sanscreen.search.interfaces.remote;

import com.seldania.commons.util.MapOfMaps;

class GetUpdatedQueryExpression2RequestWrapper {
    MapOfMaps<Long, Long, String> widgetIdsToQueryIdsToExpression;
    String existingAnnotationTypeName;
    String newAnnotationTypeName;

    /**
     * Needed for reflective instantiation on deserialization; marked unused since no code calls
     * it.
     */
    @SuppressWarnings("unused")
    public GetUpdatedQueryExpression2RequestWrapper() {
    }

    GetUpdatedQueryExpression2RequestWrapper(MapOfMaps<Long, Long, String> widgetIdsToQueryIdsToExpression, String existingAnnotationTypeName,
            String newAnnotationTypeName) {
        this.widgetIdsToQueryIdsToExpression = widgetIdsToQueryIdsToExpression;
        this.existingAnnotationTypeName = existingAnnotationTypeName;
        this.newAnnotationTypeName = newAnnotationTypeName;
    }
}

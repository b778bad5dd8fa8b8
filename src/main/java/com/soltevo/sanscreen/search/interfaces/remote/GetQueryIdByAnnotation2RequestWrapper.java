/*
 * Package-private request body for the nested getQueryIdByAnnotation HTTP call, holding
 * widget-to-query expressions and the annotation type and value.
 */
package com.soltevo.sanscreen.search.interfaces.remote;

import com.seldania.commons.util.MapOfMaps;

class GetQueryIdByAnnotation2RequestWrapper {
    MapOfMaps<Long, Long, String> widgetIdsToQueryIdsToExpression;
    String annotationType;
    String annotationValue;

    /**
     * Public no-argument constructor for reflective deserialization; nothing in code calls it,
     * hence the suppressed warning.
     */
    @SuppressWarnings("unused")
    public GetQueryIdByAnnotation2RequestWrapper() {
    }

    GetQueryIdByAnnotation2RequestWrapper(MapOfMaps<Long, Long, String> widgetIdsToQueryIdsToExpression, String annotationType, String annotationValue) {
        this.widgetIdsToQueryIdsToExpression = widgetIdsToQueryIdsToExpression;
        this.annotationType = annotationType;
        this.annotationValue = annotationValue;
    }
}

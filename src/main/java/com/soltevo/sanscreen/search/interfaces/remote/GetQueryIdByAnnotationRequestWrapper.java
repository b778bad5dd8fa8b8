/*
 * Request body for the flat getQueryIdByAnnotation HTTP call, carrying query id expressions and
 * the annotation type and value.
 */
package com.soltevo.sanscreen.search.interfaces.remote;

import java.util.Map;

class GetQueryIdByAnnotationRequestWrapper {
    Map<Long, String> idToQueryExpression;
    String annotationType;
    String annotationValue;

    /**
     * Kept for reflective creation during deserialization, which is why it is marked unused.
     */
    @SuppressWarnings("unused")
    public GetQueryIdByAnnotationRequestWrapper() {
    }

    GetQueryIdByAnnotationRequestWrapper(Map<Long, String> idToQueryExpression, String annotationType, String annotationValue) {
        this.idToQueryExpression = idToQueryExpression;
        this.annotationType = annotationType;
        this.annotationValue = annotationValue;
    }
}

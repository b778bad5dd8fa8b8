/*
 * DataObject subclass for one annotation value; it adds no fields beyond the serial version.
 */
package com.soltevo.oci.server.annotation.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

/**
 * One value of an annotation type, as set on objects.
 */
public class AnnotationValue extends DataObject {

    private static final long serialVersionUID = 1L;

    public AnnotationValue() {
    }
}

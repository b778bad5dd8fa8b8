/*
 * Empty serializable DataObject subclass for an annotation type; it adds no state of its own.
 */
package com.soltevo.oci.server.annotation.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

/**
 * An annotation type: the kind of annotation (such as a tier or a service level) that objects can carry.
 */
public class AnnotationType extends DataObject {

    private static final long serialVersionUID = 1L;

    public AnnotationType() {
    }
}

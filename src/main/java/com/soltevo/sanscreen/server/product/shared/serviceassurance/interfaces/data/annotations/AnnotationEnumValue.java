/*
 * Immutable record of one enumerated annotation value on an object: the annotation type, a
 * reference to the target, an optional deriving rule id, the owner, the set time, and the chosen
 * enum id and its text. Every field is fixed in the constructor, and the id goes through
 * AnnotationValue's setter.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.annotations;

import com.seldania.sanscreen.server.interfaces.data.annotation.ObjectReference;
import com.soltevo.oci.server.annotation.data.AnnotationValue;

/**
 * An annotation value of an enumerated annotation type, set on one object: which enum value
 * (its id and text) the target carries, who set it and when, and the rule it was derived by, if any.
 */
public class AnnotationEnumValue extends AnnotationValue {

	private static final long serialVersionUID = -1L;

	private final Long annotationTypeId;
	private final ObjectReference target;
	private final Long derivedRuleId;
	private final String owner;
	/**
	 * This is a primitive long, so a set time is always present, unlike the ids, which are
	 * nullable Longs.
	 */
	private final long setTime;
	private final Long enumId;
	private final String value;

	public AnnotationEnumValue(Long id, Long annotationTypeId, ObjectReference target, Long derivedRuleId, String owner,
			long setTime, Long enumId, String value) {
		setId(id);
		this.annotationTypeId = annotationTypeId;
		this.target = target;
		this.derivedRuleId = derivedRuleId;
		this.owner = owner;
		this.setTime = setTime;
		this.enumId = enumId;
		this.value = value;
	}
}

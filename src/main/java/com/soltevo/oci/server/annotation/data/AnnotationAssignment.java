/*
 * Records that an annotation value is applied to a target object, together with the value's type
 * id, the rule and origin that produced it, an owner and a time. The three id fields go through
 * setters that swap null for CommonConstant.LONG_NULL_ID, while the other fields are stored as
 * given. equals and hashCode compare every field except originId, and clone makes a shallow copy.
 */
package com.soltevo.oci.server.annotation.data;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.interfaces.data.annotation.ObjectReference;

import java.io.Serializable;

/**
 * An <code>AnnotationAssignment</code> object is assigning an <code>AnnotationValue</code> object to a target <code>ObjectReference</code>.
 */
public class AnnotationAssignment implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long annotationTypeId;
	private Long annotationValueId;
	private ObjectReference target;
	private Long derivedRuleId; // This is the id of the rule which issued this assignment.
	private Long originId;
	private String owner;
	/**
	 * Every constructor except the full one sets this to 0, and equals and hashCode both include
	 * it.
	 */
	private long time;

	/**
	 * The three ids go through their setters, so a null id is stored as LONG_NULL_ID.
	 * derivedRuleId, originId, target and owner are assigned directly, and a null for any of them
	 * stays null.
	 */
	public AnnotationAssignment(Long id, Long annotationTypeId, Long annotationValueId, ObjectReference target, Long derivedRuleId, Long originId, String owner, long time) {
		setId(id);
		setAnnotationTypeId(annotationTypeId);
		setAnnotationValueId(annotationValueId);
		this.derivedRuleId = derivedRuleId;
		this.originId = originId;
		this.target = target;
		this.owner = owner;
		this.time = time;
	}
	public AnnotationAssignment(Long id, Long annotationTypeId, Long annotationValueId, ObjectReference target, Long derivedRuleId, Long originId, String owner) {
		this(id, annotationTypeId, annotationValueId, target, derivedRuleId, originId, owner, 0L);
	}

	/**
	 * For an assignment not yet stored, the id is LONG_NULL_ID and no rule or origin is recorded.
	 */
	public AnnotationAssignment(Long annotationTypeId, Long annotationValueId, ObjectReference target, String owner) {
		this(CommonConstant.LONG_NULL_ID, annotationTypeId, annotationValueId, target, null, null, owner, 0L);
	}
	public AnnotationAssignment(Long annotationTypeId, Long annotationValueId, ObjectReference target, Long derivedRuleId, Long originId, String owner) {
		this(CommonConstant.LONG_NULL_ID, annotationTypeId, annotationValueId, target, derivedRuleId, originId, owner, 0L);
	}

	/**
	 * Creates an empty assignment with null ids.
	 */
	public AnnotationAssignment() {
		this(CommonConstant.LONG_NULL_ID, CommonConstant.LONG_NULL_ID, CommonConstant.LONG_NULL_ID, null, null, null, null, 0L);
	}

	public Long getId() {
		return id;
	}


	public void setId(Long id) {
		// After setId(null), getId returns LONG_NULL_ID rather than null. The two other id setters
		// follow the same rule.
		this.id = (id == null) ? CommonConstant.LONG_NULL_ID : id;
	}



	public Long getAnnotationTypeId() {
		return annotationTypeId;
	}


	public void setAnnotationTypeId(Long annotationTypeId) {
		this.annotationTypeId = (annotationTypeId == null) ? CommonConstant.LONG_NULL_ID : annotationTypeId;
	}


	public Long getAnnotationValueId() {
		return annotationValueId;
	}


	public void setAnnotationValueId(Long annotationValueId) {
		this.annotationValueId = (annotationValueId == null) ? CommonConstant.LONG_NULL_ID : annotationValueId;
	}


	public ObjectReference getTarget() {
		return target;
	}

	public void setTarget(ObjectReference target) {
		this.target = target;
	}


	public Long getDerivedRuleId() {
		return derivedRuleId;
	}


	public void setDerivedRuleId(Long derivedRuleId) {
		this.derivedRuleId = derivedRuleId;
	}


	public Long getOriginId() {
		return originId;
	}


	public void setOriginId(Long originId) {
		this.originId = originId;
	}


	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public AnnotationAssignment clone() throws CloneNotSupportedException {
		// super.clone copies field by field, so the clone and this object share one
		// ObjectReference target, and a change made through that reference shows in both.
		return (AnnotationAssignment) super.clone();
	}


	@Override
	public boolean equals(Object o) {
		if ( this == o) return true;
		if ( !(o instanceof AnnotationAssignment) ) return false;

		AnnotationAssignment that = (AnnotationAssignment) o;

		// Each nullable field matches when both sides are null or when equals holds. originId is
		// never compared, so two assignments with the same fields but origin 3 and origin 7 are
		// equal, while time 0 against time 5 makes them unequal.
		return time == that.time &&
				!(annotationTypeId != null ? !annotationTypeId.equals(that.annotationTypeId) : that.annotationTypeId != null) &&
				!(annotationValueId != null ? !annotationValueId.equals(that.annotationValueId) : that.annotationValueId != null) &&
				!(derivedRuleId != null ? !derivedRuleId.equals(that.derivedRuleId) : that.derivedRuleId != null) &&
				!(id != null ? !id.equals(that.id) : that.id != null) &&
				!(owner != null ? !owner.equals(that.owner) : that.owner != null) &&
				!(target != null ? !target.equals(that.target) : that.target != null);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, leaving out originId, so equal objects get
		// equal hashes. The last step folds the 64-bit time into an int by XOR of its high and low
		// halves.
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (annotationTypeId != null ? annotationTypeId.hashCode() : 0);
		result = 31 * result + (annotationValueId != null ? annotationValueId.hashCode() : 0);
		result = 31 * result + (target != null ? target.hashCode() : 0);
		result = 31 * result + (derivedRuleId != null ? derivedRuleId.hashCode() : 0);
		result = 31 * result + (owner != null ? owner.hashCode() : 0);
		result = 31 * result + (int) (time ^ (time >>> 32));
		return result;
	}

	@Override
	public String toString() {
		// Prints id, value id, target, rule id, owner and time. annotationTypeId and originId do
		// not appear in the output.
		return "AnnotationValue{" +
				"id=" + id +
				", annotationValueId=" + annotationValueId +
				", target=" + target +
				", derivedRuleId=" + derivedRuleId +
				", owner='" + owner + '\'' +
				", time=" + time +
				'}';
	}

}

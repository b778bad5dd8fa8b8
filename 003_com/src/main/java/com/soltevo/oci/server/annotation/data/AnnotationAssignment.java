/*
 * Records that an annotation value of a given annotation type is attached to a target object, with
 * optional links to a derived rule and an origin, an owner name and a time. Every constructor
 * chains to the eight-argument one. That constructor routes id, annotationTypeId and
 * annotationValueId through their setters, so a null becomes CommonConstant.LONG_NULL_ID. The
 * other fields are stored as passed and may be null. equals and hashCode use every field except
 * originId, and clone makes a shallow copy.
 */
package com.soltevo.oci.server.annotation.data;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.interfaces.data.annotation.ObjectReference;

import java.io.Serializable;

public class AnnotationAssignment implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long annotationTypeId;
    private Long annotationValueId;
    private ObjectReference target;
    private Long derivedRuleId;
    private Long originId;
    private String owner;
    private long time;

    /**
     * Only the three id fields go through setters, which keeps the null-to-LONG_NULL_ID rule in
     * one place; target, owner and the rule and origin links are assigned directly.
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
        // Leaves time at 0.
        this(id, annotationTypeId, annotationValueId, target, derivedRuleId, originId, owner, 0L);
    }

    /**
     * Builds an assignment whose id is LONG_NULL_ID, with no derived rule or origin and with time
     * 0.
     */
    public AnnotationAssignment(Long annotationTypeId, Long annotationValueId, ObjectReference target, String owner) {
        this(CommonConstant.LONG_NULL_ID, annotationTypeId, annotationValueId, target, null, null, owner, 0L);
    }

    public AnnotationAssignment(Long annotationTypeId, Long annotationValueId, ObjectReference target, Long derivedRuleId, Long originId, String owner) {
        this(CommonConstant.LONG_NULL_ID, annotationTypeId, annotationValueId, target, derivedRuleId, originId, owner, 0L);
    }

    /**
     * Every id becomes LONG_NULL_ID and every reference null, so the id getters return non-null
     * values while getTarget and getOwner return null.
     */
    public AnnotationAssignment() {
        this(CommonConstant.LONG_NULL_ID, CommonConstant.LONG_NULL_ID, CommonConstant.LONG_NULL_ID, null, null, null, null, 0L);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        // Maps null to LONG_NULL_ID, so getId does not return null once a constructor has run;
        // setAnnotationTypeId and setAnnotationValueId keep the same rule.
        this.id = (id == null ? CommonConstant.LONG_NULL_ID : id);
    }

    public Long getAnnotationTypeId() {
        return annotationTypeId;
    }

    public void setAnnotationTypeId(Long annotationTypeId) {
        this.annotationTypeId = (annotationTypeId == null ? CommonConstant.LONG_NULL_ID : annotationTypeId);
    }

    public Long getAnnotationValueId() {
        return annotationValueId;
    }

    public void setAnnotationValueId(Long annotationValueId) {
        this.annotationValueId = (annotationValueId == null ? CommonConstant.LONG_NULL_ID : annotationValueId);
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
        AnnotationAssignment annotationAssignment = (AnnotationAssignment) super.clone();
        return annotationAssignment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance can equal an AnnotationAssignment; originId is
        // not compared, so assignments that differ only there are equal.
        if (!(o instanceof AnnotationAssignment)) return false;

        AnnotationAssignment that = (AnnotationAssignment) o;

        // The primitive time comparison runs first, before the null-aware object comparisons.
        if (time != that.time) return false;
        if (annotationTypeId != null ? !annotationTypeId.equals(that.annotationTypeId) : that.annotationTypeId != null)
            return false;
        if (annotationValueId != null ? !annotationValueId.equals(that.annotationValueId) : that.annotationValueId != null)
            return false;
        if (derivedRuleId != null ? !derivedRuleId.equals(that.derivedRuleId) : that.derivedRuleId != null)
            return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (owner != null ? !owner.equals(that.owner) : that.owner != null) return false;
        if (target != null ? !target.equals(that.target) : that.target != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (annotationTypeId != null ? annotationTypeId.hashCode() : 0);
        result = 31 * result + (annotationValueId != null ? annotationValueId.hashCode() : 0);
        result = 31 * result + (target != null ? target.hashCode() : 0);
        result = 31 * result + (derivedRuleId != null ? derivedRuleId.hashCode() : 0);
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        // Folds the high 32 bits of time into the low ones, the same mix Long.hashCode uses; for
        // example, time 1L<<32 contributes 1.
        result = 31 * result + (int) (time ^ (time >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Leaves out annotationTypeId and originId, and labels the output AnnotationValue.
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

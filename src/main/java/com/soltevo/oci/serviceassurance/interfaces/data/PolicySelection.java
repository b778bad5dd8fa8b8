/*
 * Holds one rule by which a policy picks its targets: an annotation type and value pair, a
 * connected device type, or an application priority, marked by a PolicySelectionType. Each of the
 * three static factories fills only the fields for its kind. Unused ids get
 * CommonConstant.LONG_NULL_ID, an unused device type gets "" and an unused priority gets null. The
 * owning policy id starts as LONG_NULL_ID and is attached later through setPolicyId. Equality and
 * hashing use the six fields declared here, not the object id passed to the DataObject superclass.
 */
package com.soltevo.oci.serviceassurance.interfaces.data;

import com.soltevo.oci.common.CommonConstant;
import com.soltevo.oci.platform.common.InternalServerRuntimeException;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.types.Priority;

import java.sql.Connection;
import java.util.Objects;

public class PolicySelection extends DataObject {

    private static final long serialVersionUID = 8406057567879596109L;
	
	/**
	 * Id of the policy this selection belongs to; it is the only field with a setter, so the other
	 * fields stay as the constructor set them.
	 */
	private Long policyId;
	private PolicySelectionType type;
	private Long annotationTypeId;
	private Long annotationValueId;
	private String connectedDeviceType;
	private Priority applicationPriority;


	public PolicySelection() {}
	
	public PolicySelection(Long objId, Long policyId, PolicySelectionType type,
			Long annotationTypeId, Long annotationValueId, String connectedDeviceType, Priority applicationPriority) {
		super(objId);
		this.policyId = policyId;
		this.type = type;
		this.annotationTypeId = annotationTypeId;
		this.annotationValueId = annotationValueId;
		this.connectedDeviceType = connectedDeviceType;
		this.applicationPriority = applicationPriority;
	}

	
	/**
	 * For an annotation selection, the device type is "" and the priority is null, so equals can
	 * still tell it from the other kinds by these placeholders as well as by type.
	 */
	public static PolicySelection createAnnotationPolicySelection(Long annotationTypeId, Long annotationValueId) {
		return new PolicySelection(CommonConstant.LONG_NULL_ID, CommonConstant.LONG_NULL_ID,
				PolicySelectionType.ANNOTATION, annotationTypeId, annotationValueId, "", null);
	}
	
	/**
	 * Both annotation ids are set to LONG_NULL_ID here rather than null, unlike the priority,
	 * which stays null.
	 */
	public static PolicySelection createConnectedDeviceTypePolicySelection(String connectedDeviceType) {
		return new PolicySelection(CommonConstant.LONG_NULL_ID, CommonConstant.LONG_NULL_ID,
				PolicySelectionType.CONNECTED_DEVICE_TYPE, CommonConstant.LONG_NULL_ID, CommonConstant.LONG_NULL_ID, connectedDeviceType, null);
	}

	/**
	 * Only applicationPriority carries data; the device type is "" and both annotation ids are
	 * LONG_NULL_ID.
	 */
	public static PolicySelection createApplicationPriorityPolicySelection(Priority applicationPriority) {
		return new PolicySelection(CommonConstant.LONG_NULL_ID, CommonConstant.LONG_NULL_ID,
				PolicySelectionType.APPLICATION_PRIORITY, CommonConstant.LONG_NULL_ID, CommonConstant.LONG_NULL_ID, "", applicationPriority);
	}

	public PolicySelectionType getType() {
		return type;
	}
	
	public Long getAnnotationTypeId() {
		return annotationTypeId;
	}

	public Long getAnnotationValueId() {
		return annotationValueId;
	}

	public Long getPolicyId() {
		return policyId;
	}

	/**
	 * Because policyId is part of hashCode, changing it on an instance already held in a HashSet
	 * or HashMap key leaves it in the wrong bucket.
	 */
	public void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}


	public String getConnectedDeviceType() {
		return connectedDeviceType;
	}


	public Priority getApplicationPriority() {
		return applicationPriority;
	}

	/**
	 * type and applicationPriority are compared with ==, the others with Objects.equals; two
	 * selections with different object ids but the same six fields are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		PolicySelection that = (PolicySelection) o;
		return Objects.equals(policyId, that.policyId)
				&& type == that.type
				&& Objects.equals(annotationTypeId, that.annotationTypeId)
				&& Objects.equals(annotationValueId, that.annotationValueId)
				&& Objects.equals(connectedDeviceType, that.connectedDeviceType)
				&& applicationPriority == that.applicationPriority;
	}

	@Override
	public int hashCode() {
		return Objects.hash(policyId, type, annotationTypeId, annotationValueId, connectedDeviceType, applicationPriority);
	}

	public static com.soltevo.oci.violation.PolicySelection convertToCommonPojo(Connection connection, PolicySelection policySelection) {
		throw new InternalServerRuntimeException("Unsupported");
	}
}

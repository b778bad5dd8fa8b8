/*
 * Persistent rule that picks which objects a policy covers, in one of three ways: by an annotation
 * type and value id pair, by a connected device type string, or by an application priority. Each
 * factory method sets the fields its kind uses and fills the rest with
 * CommonConstant.LONG_NULL_ID, an empty string or null. Each factory also leaves policyId at
 * LONG_NULL_ID until setPolicyId is called. convertToCommonPojo turns the entity into the
 * violation package's PolicySelection, resolving the two annotation ids through the database with
 * a fresh connection for each lookup.
 */
package com.soltevo.oci.serviceassurance.interfaces.data;

import com.soltevo.oci.annotation.AnnotationType;
import com.soltevo.oci.annotation.AnnotationValue;
import com.soltevo.oci.common.CommonConstant;
import com.soltevo.oci.platform.common.InternalServerRuntimeException;
import com.soltevo.oci.platform.common.table.ConnectionHelper;
import com.soltevo.oci.platform.common.table.TableException;
import com.soltevo.oci.server.annotation.impl.AnnotationImpl;
import com.seldania.sanscreen.server.annotation.sessions.UserDataException;
import com.seldania.sanscreen.server.annotation.table.AnnotationValueTable;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.types.Priority;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Entity
public class PolicySelection extends DataObject {
    private static final long serialVersionUID = 8406057567879596109L;

    private Long policyId;

    /**
     * Stored as the constant's name, so reordering PolicySelectionType constants leaves stored
     * rows valid but renaming one does not.
     */
    @Enumerated(EnumType.STRING)
    private PolicySelectionType type;

    /**
     * Set to LONG_NULL_ID by the two non-annotation factories; the retrieve helpers below treat
     * that value like null and skip the database.
     */
    private Long annotationTypeId;

    private Long annotationValueId;

    /**
     * The factories use an empty string, not null, when the selection is not by device type.
     */
    private String connectedDeviceType;

    /**
     * Null for every factory-built selection except the application priority kind.
     */
    private Priority applicationPriority;

    /**
     * No-argument constructor for JPA, which creates entities reflectively before filling their
     * fields.
     */
    public PolicySelection() {
    }

    public PolicySelection(Long objId, Long policyId, PolicySelectionType type, Long annotationTypeId, Long annotationValueId,
            String connectedDeviceType, Priority applicationPriority) {
        super(objId);
        this.policyId = policyId;
        this.type = type;
        this.annotationTypeId = annotationTypeId;
        this.annotationValueId = annotationValueId;
        this.connectedDeviceType = connectedDeviceType;
        this.applicationPriority = applicationPriority;
    }

    /**
     * The entity id and policyId both start as LONG_NULL_ID, the device type is empty and the
     * priority is null.
     */
    public static PolicySelection createAnnotationPolicySelection(Long annotationTypeId, Long annotationValueId) {
        return new PolicySelection(CommonConstant.LONG_NULL_ID, CommonConstant.LONG_NULL_ID, PolicySelectionType.ANNOTATION, annotationTypeId,
                annotationValueId, "", null);
    }

    public static PolicySelection createConnectedDeviceTypePolicySelection(String connectedDeviceType) {
        return new PolicySelection(CommonConstant.LONG_NULL_ID, CommonConstant.LONG_NULL_ID, PolicySelectionType.CONNECTED_DEVICE_TYPE,
                CommonConstant.LONG_NULL_ID, CommonConstant.LONG_NULL_ID, connectedDeviceType, null);
    }

    public static PolicySelection createApplicationPriorityPolicySelection(Priority applicationPriority) {
        return new PolicySelection(CommonConstant.LONG_NULL_ID, CommonConstant.LONG_NULL_ID, PolicySelectionType.APPLICATION_PRIORITY,
                CommonConstant.LONG_NULL_ID, CommonConstant.LONG_NULL_ID, "", applicationPriority);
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
     * policyId takes part in equals and hashCode, so changing it on a selection already held in a
     * hash-based set or map leaves it stored under its old hash.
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

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        PolicySelection that = (PolicySelection) o;
        // The DataObject id is not compared, so two rows with different ids but the same policy
        // and criteria are equal; applicationPriority is compared by reference.
        return Objects.equals(policyId, that.policyId) &&
                type == that.type &&
                Objects.equals(annotationTypeId, that.annotationTypeId) &&
                Objects.equals(annotationValueId, that.annotationValueId) &&
                Objects.equals(connectedDeviceType, that.connectedDeviceType) &&
                applicationPriority == that.applicationPriority;
    }

    @Override
    public int hashCode() {
        return Objects.hash(policyId, type, annotationTypeId, annotationValueId, connectedDeviceType, applicationPriority);
    }

    /**
     * Makes up to two database round trips per call. An id that is null or LONG_NULL_ID yields a
     * null annotation type or value in the result: a device type selection, for example, converts
     * with both set to null and opens no connection.
     */
    public static com.soltevo.oci.violation.PolicySelection convertToCommonPojo(PolicySelection policySelection) {
        return new com.soltevo.oci.violation.PolicySelection(policySelection.getId(), policySelection.getPolicyId(), policySelection.getType(),
                retrieveAnnotationTypeFromId(policySelection.getAnnotationTypeId()),
                retrieveAnnotationValueFromId(policySelection.getAnnotationValueId()), policySelection.getConnectedDeviceType(),
                policySelection.getApplicationPriority());
    }

    private static AnnotationType retrieveAnnotationTypeFromId(Long annotationTypeId) {
        if (annotationTypeId == null || annotationTypeId.equals(CommonConstant.LONG_NULL_ID)) {
            return null;
        }

        // try-with-resources closes the connection whether the lookup returns or throws.
        try (Connection connection = ConnectionHelper.newConnectionNoEjb()) {
            return com.soltevo.oci.server.annotation.data.AnnotationType
                    .convertToCommonPojo(AnnotationImpl.INSTANCE.getAnnotationTypeById(connection, annotationTypeId));
        } catch (SQLException | UserDataException e) {
            throw new InternalServerRuntimeException("Failed to retrieve AnnotationType with id=" + annotationTypeId, e);
        }
    }

    private static AnnotationValue retrieveAnnotationValueFromId(Long annotationValueId) {
        if (annotationValueId == null || annotationValueId.equals(CommonConstant.LONG_NULL_ID)) {
            return null;
        }

        try (Connection connection = ConnectionHelper.newConnectionNoEjb()) {
            AnnotationValueTable annotationValueTable = new AnnotationValueTable(connection);
            List<com.soltevo.oci.server.annotation.data.AnnotationValue> annotationValues =
                    annotationValueTable.find(Collections.singletonList(annotationValueId));
            // This RuntimeException is not one of the types caught below, so it reaches the caller
            // unwrapped, unlike SQL and table failures.
            if (annotationValues.size() < 1) {
                throw new RuntimeException("No AnnotationValue with id=" + annotationValueId + " found in database");
            }
            // Only one id was requested, so the first element is the match.
            return com.soltevo.oci.server.annotation.data.AnnotationValue.convertToCommonPojo(annotationValues.get(0));
        } catch (SQLException | TableException e) {
            throw new InternalServerRuntimeException("Failed to retrieve AnnotationValue with id=" + annotationValueId + " from database", e);
        }
    }

}

/*
 * A plain data object, not marked as a persistence entity, describing one violation recorded
 * against a reservation or request: its type and severity, free-text details, when it began, the
 * target device, and whether it was dismissed. The constructor takes every field at once and
 * passes the id up to the superclass; the setters here then let each field except the id change
 * later.
 */
package com.seldania.sanscreen.server.interfaces.data.reservation;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.ProblemSeverity;

import java.util.Date;

public class ReservationViolation extends DataObject {

    private static final long serialVersionUID = 1L;

    private ViolationType violationType;
    private ProblemSeverity problemSeverity;
    private String details;
    /**
     * Both ids are boxed, so a violation may carry a request id, a reservation id, either, or
     * neither as null.
     */
    private Long requestId;
    private Long reservationId;
    /**
     * The same Date reference passed in is stored and returned as is, so changes a caller makes to
     * that object show up here.
     */
    private Date since;
    private ObjectType targetDeviceType;
    private String targetDevice;
    /**
     * Primitive flag, so it is always true or false; it changes only through the constructor or
     * setDismissed.
     */
    private boolean dismissed;

    public ReservationViolation(long id, ViolationType violationType, ProblemSeverity problemSeverity, String details, Long requestId, Long reservationId, Date since, ObjectType targetDeviceType, String targetDevice, boolean dismissed) {
        super(id);
        this.violationType = violationType;
        this.problemSeverity = problemSeverity;
        this.details = details;
        this.requestId = requestId;
        this.reservationId = reservationId;
        this.since = since;
        this.targetDeviceType = targetDeviceType;
        this.targetDevice = targetDevice;
        this.dismissed = dismissed;
    }

    public ViolationType getViolationType() {
        return violationType;
    }

    public void setViolationType(ViolationType violationType) {
        this.violationType = violationType;
    }

    public ProblemSeverity getProblemSeverity() {
        return problemSeverity;
    }

    public void setProblemSeverity(ProblemSeverity problemSeverity) {
        this.problemSeverity = problemSeverity;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public Long getReservationId() {
        return reservationId;
    }

    public void setReservationId(Long reservationId) {
        this.reservationId = reservationId;
    }

    public Date getSince() {
        return since;
    }

    public void setSince(Date since) {
        this.since = since;
    }

    public ObjectType getTargetDeviceType() {
        return targetDeviceType;
    }

    public void setTargetDeviceType(ObjectType targetDeviceType) {
        this.targetDeviceType = targetDeviceType;
    }

    public String getTargetDevice() {
        return targetDevice;
    }

    public void setTargetDevice(String targetDevice) {
        this.targetDevice = targetDevice;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }
}

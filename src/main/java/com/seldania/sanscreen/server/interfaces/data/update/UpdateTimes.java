/*
 * Serializable holder of three maps, each giving a Long time per key: by update type, by violation
 * type string, and by object type then a Long key.
 */
package com.seldania.sanscreen.server.interfaces.data.update;

import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.util.Map;

public class UpdateTimes implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<UpdateType, Long> updateTypeToTime;
    private Map<String, Long> violationTypeToTime;
    private Map<ObjectType, Map<Long, Long>> objectTypeToAnnotationTypeToTime;

    /**
     * Leaves all three maps null until the setters fill them.
     */
    public UpdateTimes() {
    }

    /**
     * The object-type map comes second and the violation map third, unlike the field order. Each
     * map is kept as passed, so outside changes show through the getters. Its contents must be
     * serializable for this object to serialize.
     */
    public UpdateTimes(Map<UpdateType, Long> updateTypeToTime, Map<ObjectType, Map<Long, Long>> objectTypeToAnnotationTypeToTime,
            Map<String, Long> violationTypeToTime) {
        this.updateTypeToTime = updateTypeToTime;
        this.objectTypeToAnnotationTypeToTime = objectTypeToAnnotationTypeToTime;
        this.violationTypeToTime = violationTypeToTime;
    }

    public Map<UpdateType, Long> getUpdateTypeToTime() {
        return updateTypeToTime;
    }

    public void setUpdateTypeToTime(Map<UpdateType, Long> updateTypeToTime) {
        this.updateTypeToTime = updateTypeToTime;
    }

    public Map<ObjectType, Map<Long, Long>> getObjectTypeToAnnotationTypeToTime() {
        return objectTypeToAnnotationTypeToTime;
    }

    public void setObjectTypeToAnnotationTypeToTime(Map<ObjectType, Map<Long, Long>> objectTypeToAnnotationTypeToTime) {
        this.objectTypeToAnnotationTypeToTime = objectTypeToAnnotationTypeToTime;
    }

    public Map<String, Long> getViolationTypeToTime() {
        return violationTypeToTime;
    }

    public void setViolationTypeToTime(Map<String, Long> violationTypeToTime) {
        this.violationTypeToTime = violationTypeToTime;
    }

}

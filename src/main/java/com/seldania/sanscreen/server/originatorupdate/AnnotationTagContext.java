/*
 * Collects annotation tag assignments reported for named targets during an origin update, then
 * resolves them to object ids and annotation ids and publishes them. addKnownAnnotations must run
 * once first: it fills the case-insensitive name lookup that addAnnotationTagKey,
 * getKnownAnnotationKeys and sendAnnotationTagEvent read. addAnnotationTagAssignment gathers raw
 * name and value pairs per TargetKey, and sendAnnotationTagEvent turns them into a type, object
 * id, annotation id to value map, posts it on the event bus and, in a remote app, also runs
 * AnnotationTagEngine on it directly.
 */
package com.seldania.sanscreen.server.originatorupdate;

import com.soltevo.oci.common.util.SystemUtil;
import com.soltevo.oci.eventbus.EventBusFactory;
import com.soltevo.oci.platform.common.table.ConnectionHelper;
import com.soltevo.oci.server.annotation.impl.AnnotationTagEngine;
import com.soltevo.oci.server.eventbus.event.shared.AnnotationTagAssignmentEvent;
import com.seldania.sanscreen.server.dataobject.historyobject.key.DeviceKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvDataStore;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvVirtualDisk;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvVirtualMachine;
import com.seldania.sanscreen.types.ObjectType;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AnnotationTagContext {

    private static final Logger logger = LogManager.getLogger();
    private boolean annotationsDiscovered = false;
    /**
     * Lowercased annotation name to annotation; null until addKnownAnnotations runs, then an
     * unmodifiable map.
     */
    private Map<String,Annotation> knownAnnotations;

    /**
     * Assignments per reported target, kept with tag names in their reported case until
     * sendAnnotationTagEvent resolves them.
     */
    private final Map<TargetKey, Assignments> reportedTagAssignments = new HashMap<>();

    public AnnotationTagContext() {
    }

    public boolean isAnnotationNamesDiscovered() {
        return annotationsDiscovered;
    }

    /**
     * Allowed once; a second call throws IllegalStateException before touching the current lookup.
     * Names differing only in case collapse to one entry, and which annotation survives depends on
     * the set's iteration order.
     */
    public void addKnownAnnotations(Set<Annotation> annotations) {
        Map<String,Annotation> ociAnnotations = new HashMap<>();
        if ( annotationsDiscovered == true ) {
            throw new IllegalStateException("Annotation Names already discovered.");
        }
        annotations.forEach(annotation -> ociAnnotations.put(annotation.name.toLowerCase(), annotation));
        this.knownAnnotations = Collections.unmodifiableMap(ociAnnotations);
        this.annotationsDiscovered = true;
    }

    public Set<String> getKnownAnnotationKeys() {
        return knownAnnotations.keySet();
    }

    /**
     * Only checks the call order and logs at debug when the key names a known annotation; unknown
     * keys are accepted without effect.
     */
    public void addAnnotationTagKey(String tagKey) {
        if ( annotationsDiscovered == false ) {
            throw new IllegalStateException("Annotation Names not discovered.");
        }
        String normalKey = tagKey.toLowerCase();
        Annotation annotation = knownAnnotations.get(normalKey);
        if ( annotation != null ) {
            logger.debug(() -> "Discovered annotation for tag " + normalKey);
        }
    }

    /**
     * A later value for the same tag name on the same target replaces the earlier one; names
     * differing only in case stay separate here but resolve to the same annotation when sent,
     * where the last one iterated wins.
     */
    public void addAnnotationTagAssignment(TargetKey targetKey, String tagKey, String tagValue) {
        getOrCreateAssignments(targetKey).assignments.put(tagKey,tagValue);
    }

    private Assignments getOrCreateAssignments(TargetKey targetKey) {
        if ( reportedTagAssignments.containsKey(targetKey) == false ) {
            reportedTagAssignments.put(targetKey, new Assignments(targetKey));
        }
        return reportedTagAssignments.get(targetKey);
    }

    /**
     * A target type other than the four handled throws IllegalArgumentException and aborts the
     * whole send, before anything is posted.
     */
    public void sendAnnotationTagEvent(long startTime, OriginatorWorkingSet originatorWorkingSet) throws Exception {
        // ObjectType -> TargetId -> AnnotationId -> AnnotationValue
        Map<ObjectType, Map<Long,Map<Long,String>>> objectTypeToAnnotationAssignment = new HashMap<>();
        for ( Map.Entry<TargetKey,Assignments> assignmentsEntry : reportedTagAssignments.entrySet() ) {
            TargetKey nameTargetKey = assignmentsEntry.getKey();
            ObjectType targetObjectType;
            Long targetObjectId;
            switch (nameTargetKey.targetType) {
                case "Host":
                    targetObjectType = ObjectType.HOST;
                    targetObjectId = getHostIdFromWorkingSet(originatorWorkingSet, nameTargetKey.targetId);
                    break;
                case "HV_VirtualMachine":
                    targetObjectType = ObjectType.HV_VIRTUAL_MACHINE;
                    targetObjectId = getHvVirtualMachineIdFromWorkingSet(originatorWorkingSet, nameTargetKey.targetId);
                    break;
                case "HV_DataStore":
                    targetObjectType = ObjectType.HV_DATA_STORE;
                    targetObjectId = getHvDataStoreIdFromWorkingSet(originatorWorkingSet, nameTargetKey.targetId);
                    break;
                case "HV_VirtualDisk":
                    targetObjectType = ObjectType.HV_VIRTUAL_DISK;
                    targetObjectId = getHvVirtualDiskIdFromWorkingSet(originatorWorkingSet, nameTargetKey.targetId);
                    break;
                default:
                    throw new IllegalArgumentException(String.format("ObjectType '%s' does not support Tag Annotations.", nameTargetKey.targetType));
            }
            // Targets whose name is not in the working set are logged and skipped, so a host with
            // an unknown IP contributes nothing.
            if ( targetObjectId == null ) {
                logger.warn(String.format("Unknown Tag Annotation target %s", nameTargetKey));
                continue;
            }
            // The per-type map is created as soon as one target of that type resolves, even if
            // none of its tag names match a known annotation.
            if ( objectTypeToAnnotationAssignment.containsKey(targetObjectType) == false ) {
                objectTypeToAnnotationAssignment.put(targetObjectType, new HashMap<>());
            }
            Map<Long,Map<Long,String>> typedAnnoAssignments = objectTypeToAnnotationAssignment.get(targetObjectType);
            Assignments targetAssignments = assignmentsEntry.getValue();
            for ( Map.Entry<String,String> assignmentEntry : targetAssignments.assignments.entrySet() ) {
                String casedAnnotationName = assignmentEntry.getKey();
                Annotation annotation = knownAnnotations.get(casedAnnotationName.toLowerCase());
                if ( annotation == null ) {
                    logger.warn(String.format("Failed to find annotation '%s', ignoring.", casedAnnotationName));
                } else {
                    // A target's entry appears only once one of its tags resolves, and its values
                    // are keyed by annotation id.
                    if ( typedAnnoAssignments.containsKey(targetObjectId) == false ) {
                        typedAnnoAssignments.put(targetObjectId, new HashMap<>());
                    }
                    typedAnnoAssignments.get(targetObjectId).put(annotation.id,assignmentEntry.getValue());
                }
            }
        }
        // The guard checks reported targets, not resolved ones, so if every target was skipped the
        // event still goes out with an empty map.
        if ( reportedTagAssignments.isEmpty() == false ) {
            EventBusFactory.get().post(new AnnotationTagAssignmentEvent(originatorWorkingSet.getOriginId(),
                    startTime, objectTypeToAnnotationAssignment));
            // In a remote app the engine also runs here on a new connection, which
            // try-with-resources closes; any failure propagates to the caller.
            if ( SystemUtil.isRemoteApp() ) {
                try ( Connection connection = ConnectionHelper.newConnectionNoEjb() ) {
                    AnnotationTagEngine.run(connection, originatorWorkingSet.getOriginId(), startTime, objectTypeToAnnotationAssignment);
                }
            }
        }
    }

    /**
     * Host targets are named by IP and looked up as a HOST device key; null means no such host in
     * the working set.
     */
    private Long getHostIdFromWorkingSet(OriginatorWorkingSet originatorWorkingSet, String ip) {
        DeviceKey hostKey = new DeviceKey(ip, ObjectType.HOST);
        Device host = originatorWorkingSet.getOriginObjectByKey(hostKey);
        return host == null ? null : host.getId();
    }

    /**
     * The three virtualization lookups work alike, keying by the object's oid and returning null
     * when the working set lacks it.
     */
    private Long getHvVirtualMachineIdFromWorkingSet(OriginatorWorkingSet originatorWorkingSet, String oid) {
        HvVirtualMachine.HvVirtualMachineKey key = new HvVirtualMachine.HvVirtualMachineKey(oid);
        HvVirtualMachine hvVirtualMachine = originatorWorkingSet.getOriginObjectByKey(key);
        return hvVirtualMachine == null ? null : hvVirtualMachine.getId();
    }

    private Long getHvDataStoreIdFromWorkingSet(OriginatorWorkingSet originatorWorkingSet, String oid) {
        HvDataStore.HvDataStoreKey key = new HvDataStore.HvDataStoreKey(oid);
        HvDataStore hvDataStore = originatorWorkingSet.getOriginObjectByKey(key);
        return hvDataStore == null ? null : hvDataStore.getId();
    }

    private Long getHvVirtualDiskIdFromWorkingSet(OriginatorWorkingSet originatorWorkingSet, String oid) {
        HvVirtualDisk.HvVirtualDiskKey key = new HvVirtualDisk.HvVirtualDiskKey(oid);
        HvVirtualDisk hvVirtualDisk = originatorWorkingSet.getOriginObjectByKey(key);
        return hvVirtualDisk == null ? null : hvVirtualDisk.getId();
    }
}

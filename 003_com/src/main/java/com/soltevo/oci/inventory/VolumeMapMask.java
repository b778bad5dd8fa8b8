/*
 * Holds one immutable record linking a storage volume to a host, and supports sorting and
 * free-text filtering of lists of such records. The public constructor fills all seventeen data
 * fields and then caches their combined hash, which must stay consistent with equals and hashCode.
 * getSortComparator picks a field by name through getFieldValue and orders records on it.
 * getFilterPredicate matches whitespace-separated search words against a fixed subset of the text
 * fields.
 */
package com.soltevo.oci.inventory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class VolumeMapMask implements Serializable {

    private final Long   id;
    private final String technologyType;
    private final Long   storageId;
    private final Long   volumeId;
    private final Long   hostId;
    private final String virtualizedType;
    private final String storagePort;
    private final Long   storagePortId;
    private final String lun;
    private final String status;
    private final String hostName;
    private final String hostInitiator;
    private final String storageTarget;
    private final String initiatorAlias;
    private final String protocolController;
    private final String storageName;
    private final String volumeName;
    /**
     * Hash of all seventeen data fields, taken once at construction and used by the comparator to
     * break ties between records whose sort field is equal.
     */
    private final int    hashcode;


    /**
     * Leaves every field null and the cached hash at 0; a record built this way equals another
     * only if that one is also all null, since equals ignores the cached hash.
     */
    @SuppressWarnings("unused")
    private VolumeMapMask(){
        this.id                 = null;
        this.technologyType     = null;
        this.storageId          = null;
        this.volumeId           = null;
        this.hostId             = null;
        this.virtualizedType    = null;
        this.storagePortId      = null;
        this.storagePort        = null;
        this.lun                = null;
        this.status             = null;
        this.hostName           = null;
        this.hostInitiator      = null;
        this.storageTarget      = null;
        this.initiatorAlias     = null;
        this.protocolController = null;
        this.volumeName         = null;
        this.storageName        = null;
        this.hashcode           = 0;
    }

    /**
     * Argument order differs from field declaration order: storageName follows storageId,
     * volumeName follows volumeId and hostName follows hostId. Callers must match this signature,
     * not the field list.
     */
    public VolumeMapMask(Long id,
                         String technologyType,
                         Long storageId,
                         String storageName,
                         Long volumeId,
                         String volumeName,
                         String virtualizedType,
                         Long storagePortId, String storagePort,
                         String lun,
                         String status,
                         Long hostId, String hostName,
                         String hostInitiator,
                         String storageTarget,
                         String initiatorAlias,
                         String protocolController) {
        this.id                 = id;
        this.technologyType     = technologyType;
        this.storageId          = storageId;
        this.volumeId           = volumeId;
        this.virtualizedType    = virtualizedType;
        this.storagePortId      = storagePortId;
        this.storagePort        = storagePort;
        this.lun                = lun;
        this.status             = status;
        this.hostId             = hostId;
        this.hostInitiator      = hostInitiator;
        this.storageTarget      = storageTarget;
        this.initiatorAlias     = initiatorAlias;
        this.protocolController = protocolController;
        this.storageName        = storageName;
        this.volumeName         = volumeName;
        this.hostName           = hostName;
        // Must stay the last assignment, because hashCode reads every field; computing it earlier
        // would cache the hash of a partly null record and change tie ordering in the comparator.
        this.hashcode           = this.hashCode();
    }

    public Long getId() {
        return this.id;
    }

    public String getTechnologyType() {
        return this.technologyType;
    }

    public Long getStorageId() {
        return this.storageId;
    }

    public Long getVolumeId() {
        return this.volumeId;
    }

    public String getVirtualizedType() {
        return this.virtualizedType;
    }

    public String getStoragePort() {
        return this.storagePort;
    }

    public Long getStoragePortId() {
        return this.storagePortId;
    }

    public String getLun() {
        return this.lun;
    }

    public String getStatus() {
        return this.status;
    }

    public Long getHostId() {
        return this.hostId;
    }

    public String getHostInitiator() {
        return this.hostInitiator;
    }

    public String getStorageTarget() {
        return this.storageTarget;
    }

    public String getInitiatorAlias() {
        return this.initiatorAlias;
    }

    public String getProtocolController() {
        return this.protocolController;
    }

    public String getHostName() {
        return hostName;
    }

    public String getStorageName() {
        return storageName;
    }

    public String getVolumeName() {
        return volumeName;
    }

    /**
     * Maps a sort field name to its value. Names must match the field names exactly, including
     * case, and a null or unknown name yields null. Every record then yields null, so sorting on
     * an unknown name falls through to the hash tie-break.
     */
    private Object getFieldValue(String fieldName) {
        if (fieldName != null) {
            switch (fieldName) {
                case "id":
                    return id;

                case "technologyType":
                    return technologyType;

                case "storageId":
                    return storageId;

                case "volumeId":
                    return volumeId;

                case "virtualizedType":
                    return virtualizedType;

                case "storagePort":
                    return storagePort;

                case "storagePortId":
                    return storagePortId;

                case "lun":
                    return lun;

                case "status":
                    return status;

                case "hostId":
                    return hostId;

                case "hostInitiator":
                    return hostInitiator;

                case "storageTarget":
                    return storageTarget;

                case "initiatorAlias":
                    return initiatorAlias;

                case "protocolController":
                    return protocolController;

                case "storageName":
                    return storageName;

                case "volumeName":
                    return volumeName;

                case "hostName":
                    return hostName;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VolumeMapMask)) return false;
        VolumeMapMask that = (VolumeMapMask) o;
        // Compares every data field with null-safe equality; the cached hashcode is not compared,
        // but it follows from the same fields.
        return Objects.equals(id, that.id) &&
                Objects.equals(technologyType, that.technologyType) &&
                Objects.equals(storageId, that.storageId) &&
                Objects.equals(storageName, that.storageName) &&
                Objects.equals(volumeId, that.volumeId) &&
                Objects.equals(volumeName, that.volumeName) &&
                Objects.equals(hostId, that.hostId) &&
                Objects.equals(hostName, that.hostName) &&
                Objects.equals(virtualizedType, that.virtualizedType) &&
                Objects.equals(storagePortId, that.storagePortId) &&
                Objects.equals(storagePort, that.storagePort) &&
                Objects.equals(lun, that.lun) &&
                Objects.equals(status, that.status) &&
                Objects.equals(hostInitiator, that.hostInitiator) &&
                Objects.equals(storageTarget, that.storageTarget) &&
                Objects.equals(initiatorAlias, that.initiatorAlias) &&
                Objects.equals(protocolController, that.protocolController);
    }

    @Override
    public int hashCode() {
        // Uses the same seventeen fields as equals, so equal records hash alike, which the copy
        // cached in the constructor depends on.
        return Objects.hash(id, technologyType, storageId, storageName, volumeId, volumeName, hostId, hostName, virtualizedType, storagePortId, storagePort, lun,
                status, hostInitiator, storageTarget, initiatorAlias, protocolController);
    }

    /**
     * The field name is captured once, and getFieldValue is called on both records for every
     * comparison.
     */
    public static Comparator<VolumeMapMask> getSortComparator(String sortFiledName) {
        return new Comparator<VolumeMapMask>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(VolumeMapMask d0, VolumeMapMask d1) {
                Object o1 = d0.getFieldValue(sortFiledName);
                Object o2 = d1.getFieldValue(sortFiledName);
                int result;
                // Two nulls tie here and go on to the hash tie-break.
                if (o1 == null || o2 == null) {
                    // nulls sort first
                    result = o1 == o2 ? 0 : (o1 == null ? -1 : 1);
                } else if (o1 instanceof Comparable && o2 instanceof Comparable) {
                    // Both values come from the same field and so share a type. For example,
                    // sorting on "lun" compares Strings lexicographically, so "10" sorts before
                    // "9".
                    result = ((Comparable<Object>) o1).compareTo(o2);
                } else {
                    // Fallback that compares string forms; every listed field is a Long or a
                    // String, both Comparable, so the listed names do not reach this branch.
                    result = o1.toString().compareTo(o2.toString());
                }
                // keep the ordering stable for equal field values
                if (result == 0) {
                    // Equal hashes still return 0, so two distinct records with colliding hashes
                    // stay tied.
                    result = Integer.compare(d0.hashcode, d1.hashcode);
                }
                return result;
            }
        };
    }

    /**
     * Builds a predicate that accepts a record only when every search word appears somewhere in
     * its text fields; the ids and protocolController are not searched.
     */
    public static Predicate<VolumeMapMask> getFilterPredicate(String filter) {

        // A null, empty or all-whitespace filter accepts every record.
        if (Objects.isNull(filter) || filter.trim().isEmpty()) {
            return volumeMapMask -> true;
        }
        // Words are split on runs of whitespace and lowercased with Locale.US, so "Host1  ONLINE"
        // becomes ["host1", "online"]. Matching is by substring, so "on" also matches "online".
        List<String> tokens = Arrays.stream(filter.trim().split("\\s+")).
                map(stringToSearch -> stringToSearch.toLowerCase(Locale.US))
                .collect(Collectors.toList());
        return volumeMapMask -> {
            // Rebuilt and lowercased for every record tested, with null fields turned into empty
            // text. Words contain no whitespace, so a word can never match across the single space
            // between two fields.
            String searchString = (
                    Objects.toString(volumeMapMask.technologyType, "") + " " +
                    Objects.toString(volumeMapMask.virtualizedType, "") + " " +
                    Objects.toString(volumeMapMask.storagePort, "") + " " +
                    Objects.toString(volumeMapMask.lun, "") + " " +
                    Objects.toString(volumeMapMask.status, "") + " " +
                    Objects.toString(volumeMapMask.hostInitiator, "") + " " +
                    Objects.toString(volumeMapMask.storageTarget, "") + " " +
                    Objects.toString(volumeMapMask.initiatorAlias, "") + " " +
                    Objects.toString(volumeMapMask.volumeName, "") + " " +
                    Objects.toString(volumeMapMask.storageName, "") + " " +
                    Objects.toString(volumeMapMask.hostName, "") + " ").toLowerCase(Locale.US);

            // Returns false at the first missing word. For ["host1", "online"], a record with
            // hostName "host1" and status "Offline" fails on "online".
            for (String token : tokens) {
                if ( !searchString.contains(token) ) {
                    return false;
                }
            }
            return true;
        };
    }

    @Override
    public String toString() {
        // Leaves out storageId, volumeId, hostId, storagePortId, virtualizedType and status, so
        // two unequal records can print alike.
        return "VolumeMapMask{" +
                "id=" + id +
                ", technologyType='" + technologyType + '\'' +
                ", storagePort='" + storagePort + '\'' +
                ", lun='" + lun + '\'' +
                ", hostName='" + hostName + '\'' +
                ", hostInitiator='" + hostInitiator + '\'' +
                ", storageTarget='" + storageTarget + '\'' +
                ", initiatorAlias='" + initiatorAlias + '\'' +
                ", protocolController='" + protocolController + '\'' +
                ", storageName='" + storageName + '\'' +
                ", volumeName='" + volumeName + '\'' +
                '}';
    }
}

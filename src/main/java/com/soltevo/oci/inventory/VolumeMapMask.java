/*
 * Immutable, serializable record of one volume mapping or masking row. It holds ids and names for
 * a storage, a volume and a host, plus port, LUN, status, initiator, target and controller values.
 * Static helpers build a sort comparator keyed by a field name given at runtime and a free-text
 * filter predicate. These suit lists passed to InventoryQueryUtil. equals and hashCode cover every
 * field. The hash is computed once in the constructor and cached, and the comparator uses the
 * cached value to break ties, while getFieldValue maps a field name to its value for sorting.
 */
package com.soltevo.oci.inventory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class VolumeMapMask implements Serializable {
    /**
     * Any of these Long and String fields may be null. The comparator orders nulls ahead of
     * values, and the filter reads a null as empty text.
     */
    private final Long id;
    private final String technologyType;
    private final Long storageId;
    private final Long volumeId;
    private final Long hostId;
    private final String virtualizedType;
    private final String storagePort;
    private final Long storagePortId;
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
     * Cached result of hashCode, assigned as the constructor's final step. Comparators read it
     * directly as a tie-breaker, and hashCode itself does not use it.
     */
    private final int hashcode;

    /**
     * Sets every field to null and the cached hash to 0.
     */
    private VolumeMapMask() {
        id = null;
        this.technologyType = null;
        storageId = null;
        this.volumeId = null;
        this.hostId = null;
        this.virtualizedType = null;
        this.storagePortId = null;
        this.storagePort = null;
        this.lun = null;
        this.status = null;
        this.hostName = null;
        this.hostInitiator = null;
        this.storageTarget = null;
        this.initiatorAlias = null;
        this.protocolController = null;
        this.volumeName = null;
        this.storageName = null;
        hashcode = 0;
    }

    /**
     * Parameter order differs from field order: storageName follows storageId, volumeName follows
     * volumeId, and hostId comes after status. Callers must follow this signature rather than the
     * field list.
     */
    public VolumeMapMask(Long id, String technologyType, Long storageId, String storageName, Long volumeId, String
        volumeName, String virtualizedType, Long storagePortId, String storagePort, String lun, String status,
        Long hostId, String hostName, String hostInitiator, String storageTarget, String initiatorAlias, String
        protocolController) {
        this.id = id;
        this.technologyType = technologyType;
        this.storageId = storageId;
        this.volumeId = volumeId;
        this.virtualizedType = virtualizedType;
        this.storagePortId = storagePortId;
        this.storagePort = storagePort;
        this.lun = lun;
        this.status = status;
        this.hostId = hostId;
        this.hostInitiator = hostInitiator;
        this.storageTarget = storageTarget;
        this.initiatorAlias = initiatorAlias;
        this.protocolController = protocolController;
        this.storageName = storageName;
        this.volumeName = volumeName;
        this.hostName = hostName;
        // This assignment must stay last, because hashCode reads every field; called earlier, it
        // would cache a hash of fields that are still null.
        this.hashcode = this.hashCode();
    }

    public Long getId() {
        return id;
    }

    public String getTechnologyType() {
        return technologyType;
    }

    public Long getStorageId() {
        return storageId;
    }

    public Long getVolumeId() {
        return volumeId;
    }

    public String getVirtualizedType() {
        return virtualizedType;
    }

    public String getStoragePort() {
        return storagePort;
    }

    public Long getStoragePortId() {
        return storagePortId;
    }

    public String getLun() {
        return lun;
    }

    public String getStatus() {
        return status;
    }

    public Long getHostId() {
        return hostId;
    }

    public String getHostInitiator() {
        return hostInitiator;
    }

    public String getStorageTarget() {
        return storageTarget;
    }

    public String getInitiatorAlias() {
        return initiatorAlias;
    }

    public String getProtocolController() {
        return protocolController;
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
     * Resolves a sort key name to the matching field, matching exact names with case included, for
     * example "volumeName" but not "VolumeName". A null or unrecognised name yields null, which
     * the comparator then treats as a missing value for every object.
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
                default:
                    //do nothing.
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof rather than a class check, so a subclass instance can equal a
        // VolumeMapMask that has the same field values.
        if (!(o instanceof VolumeMapMask))
            return false;
        VolumeMapMask that = (VolumeMapMask) o;
        // All seventeen fields take part, the same set hashed in hashCode, so equal objects always
        // share a hash.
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
        // The argument order determines the value produced. Reordering it changes every cached
        // hashcode and with it the comparator's tie-break order.
        return Objects.hash(id, technologyType, storageId, storageName, volumeId, volumeName, hostId, hostName,
            virtualizedType, storagePortId, storagePort, lun, status, hostInitiator, storageTarget, initiatorAlias,
            protocolController);
    }


    /**
     * Returns the Comparator that compares fields of VolumeMapMask based on sortFiledName.
     *
     * @param sortFiledName Name of the field on which sorting should be performed.
     * @return Comparator which compares fields of VolumeMapMask based on sortFiledName.
     */
    public static Comparator<VolumeMapMask> getSortComparator(String sortFiledName) {
        // Nulls sort before any value in compare, and reversed() is its exact reverse. If the
        // field name is unknown, every value is null and only hash order remains.
        return new Comparator<VolumeMapMask>() {
            @Override
            public Comparator<VolumeMapMask> reversed() {
                // Exact reverse of compare: nulls come last when descending, and two-null ties
                // take descending hash order.
                return (obj1, obj2) -> compare(obj2, obj1);
            }

            // orElse receives an argument that is already computed, so valueCheck runs on every
            // comparison, even when nullCheck has already decided. In that case valueCheck's own
            // null guard makes it return a value that is then discarded.
            @Override
            public int compare(VolumeMapMask obj1, VolumeMapMask obj2) {
                return nullCheck(obj1, obj2).orElse(valueCheck(obj1, obj2));
            }

            // Compares the two values with their natural compareTo, so Long fields sort
            // numerically and String fields lexically. For example, lun "12" sorts before lun "3",
            // because '1' precedes '3'.
            private int valueCheck(VolumeMapMask obj1, VolumeMapMask obj2) {
                @SuppressWarnings("unchecked")
                Comparable field1 = (Comparable) obj1.getFieldValue(sortFiledName);
                @SuppressWarnings("unchecked")
                Comparable field2 = (Comparable) obj2.getFieldValue(sortFiledName);
                int compareRes = 0;
                if (field2 != null && field1 != null) {
                    compareRes = field1.compareTo(field2);
                }
                // Equal values fall back to the cached hashes. For example, equal names with
                // hashcodes 10 and 20 give -1. Only rows with equal values and equal hashes
                // compare as 0.
                return compareRes == 0 ? Integer.compare(obj1.hashcode, obj2.hashcode) : compareRes;
            }

            // Decides only when a null is involved: both null gives hash order, only the first
            // null gives -1, and only the second null gives 1. Otherwise it returns empty and
            // valueCheck decides. For example, sorting volumeName values null, "a" and null places
            // both nulls first, ordered between themselves by cached hash.
            private Optional<Integer> nullCheck(VolumeMapMask obj1, VolumeMapMask obj2) {
                @SuppressWarnings("unchecked")
                Comparable field1 = (Comparable) obj1.getFieldValue(sortFiledName);
                @SuppressWarnings("unchecked")
                Comparable field2 = (Comparable) obj2.getFieldValue(sortFiledName);
                if (Objects.isNull(field1) && Objects.isNull(field2)) {
                    return Optional.of(Integer.compare(obj1.hashcode, obj2.hashcode));
                } else if (Objects.isNull(field1)) {
                    return Optional.of(-1);

                } else if (Objects.isNull(field2)) {
                    return Optional.of(1);
                }
                return Optional.empty();
            }
        };
    }

    /**
     * A null, empty or all-blank filter yields a predicate that accepts every row.
     */
    public static Predicate<VolumeMapMask> getFilterPredicate(String filter) {
        if (Objects.isNull(filter) || filter.trim().isEmpty()) {
            return map -> true;
        }
        // The filter is trimmed, split on runs of whitespace and lower-cased with Locale.US. For
        // example, "  Host1   ONLINE " becomes the tokens host1 and online.
        List<String> tokens = Arrays.stream(filter.trim().split("\\s+"))
            .map(stringToSearch -> stringToSearch.toLowerCase(Locale.US))
            .collect(Collectors.toList());
        // Each test rebuilds one lower-cased string from the text fields joined by spaces, with
        // null fields as empty text. Ids and protocolController are not included, so a token can
        // never match them.
        return volumeMapMask -> {
            String searchString = (Objects.toString(volumeMapMask.technologyType, "") + " "
                    + Objects.toString(volumeMapMask.virtualizedType, "") + " "
                    + Objects.toString(volumeMapMask.storagePort, "") + " "
                    + Objects.toString(volumeMapMask.lun, "") + " "
                    + Objects.toString(volumeMapMask.status, "") + " "
                    + Objects.toString(volumeMapMask.hostInitiator, "") + " "
                    + Objects.toString(volumeMapMask.storageTarget, "") + " "
                    + Objects.toString(volumeMapMask.initiatorAlias, "") + " "
                    + Objects.toString(volumeMapMask.volumeName, "") + " "
                    + Objects.toString(volumeMapMask.storageName, "") + " "
                    + Objects.toString(volumeMapMask.hostName, "") + " "
            ).toLowerCase(Locale.US);
            // A row matches only if every token occurs as a substring, in any order and in any
            // field. For example, the tokens vol and online match volumeName "vol7" with status
            // "ONLINE", but fail when status is "offline".
            for (String token : tokens) {
                if (!searchString.contains(token)) {
                    return false;
                }
            }
            return true;
        };
    }

    @Override
    public String toString() {
        // Leaves out storageId, volumeId, hostId, storagePortId, virtualizedType and status, so
        // two rows that are not equal can print the same text.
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

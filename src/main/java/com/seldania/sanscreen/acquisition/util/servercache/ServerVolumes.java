package com.seldania.sanscreen.acquisition.util.servercache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Class to map externally obtained unique identifiers of underlying storage objects in a storage system to their corresponding lower level pass
 * through server volume objects from which their underlying logical unit numbers can be obtained.
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
class ServerVolumes {
    
    @XmlJavaTypeAdapter(value=MapXmlAdapter.class)
    private final Map<Long, Set<ServerVolume>> serverVolumeMap = new HashMap<>();
    
    /**
     * Add {@code serverVolume} to an existing key in the map or create a new one should it not exist.
     * 
     * @param storageObjectId
     * @param serverVolume
     */
    void addServerVolume(final Long storageObjectId, final ServerVolume serverVolume) {
        // A null key is accepted like any other, as HashMap allows it.
        Set<ServerVolume> serverVolumes = serverVolumeMap.get(storageObjectId);
        if (serverVolumes == null) {
            // Key was not found so create a new one
            serverVolumes = new HashSet<>();
            // The new set is registered before the add below, so the first volume for a key is
            // kept.
            serverVolumeMap.put(storageObjectId, serverVolumes);
        }
        // Duplicates collapse according to ServerVolume's equals and hashCode.
        serverVolumes.add(serverVolume);
    }
    
    void addServerVolumeSet(Long storageObjectId, Set<ServerVolume> serverVolumes) {
        // Overwrites any existing set for the key. The set is stored as given, so a later
        // addServerVolume for the same key adds into it, which needs it to be mutable.
        serverVolumeMap.put(storageObjectId, serverVolumes);
    }
    
    Map<Long, Set<ServerVolume>> getServerVolumeMap() {
        // Returns the live map; callers can see and change the stored sets.
        return serverVolumeMap;
    }
}

package com.seldania.sanscreen.acquisition.util.servercache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Class to map externally obtained unique identifiers of underlying storage objects in a storage system to one or more server volume
 * (export) masks.
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
class ServerVolumeMasks {
    
    @XmlJavaTypeAdapter(value=MapXmlAdapter.class)
    private final Map<Long, Set<ServerVolumeMask>> map = new HashMap<>();
    
    void addServerVolumeMaskSet(final Long storageObjectId, final Set<ServerVolumeMask> serverVolumeMasks) {
        // Replaces any set already stored under the key. The set is stored by reference, so later
        // changes to it show in the map.
        map.put(storageObjectId, serverVolumeMasks);
    }
    
    Map<Long, Set<ServerVolumeMask>> getServerVolumeMaskMap() {
        // Returns the live map, not a copy.
        return map;
    }
}

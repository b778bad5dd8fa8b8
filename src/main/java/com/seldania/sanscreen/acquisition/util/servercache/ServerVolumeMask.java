/*
 * Holds one server volume mask, meaning a volume id plus initiator, storage port and protocol
 * controller names, under a fixed object id. Setters are package-private, so only this package
 * fills in a mask, while other code reads it. With JAXB field access, every field is written and
 * read directly without the accessors.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Concrete class representing a VM mask across a storage object.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerVolumeMask {
    
    /**
     * Written as an XML attribute of the mask element, whereas the other fields map to child
     * elements.
     */
    @XmlAttribute
    private final long objectId;    // DO NOT CHANGE OR YOU WILL BREAK CACHE SERIALISATION
    
    private long volumeId;
    private String initiator;
    private String storagePort;
    private String protocolController;
    
    /**
     * No arg constructor required by JAXB
     */
    private ServerVolumeMask() {
        // A final field must be assigned in every constructor, so 0 is written here.
        objectId = 0;
    }

    /**
     * @param objectId the identifier of this mask
     */
    ServerVolumeMask(long objectId) {
        this.objectId = objectId;
    }
    
    public long getObjectId() {
        return objectId;
    }

    public long getVolumeId() {
        return volumeId;
    }

    void setVolumeId(long volumeId) {
        this.volumeId = volumeId;
    }

    public String getInitiator() {
        return initiator;
    }

    void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public String getStoragePort() {
        return storagePort;
    }

    void setStoragePort(String storagePort) {
        this.storagePort = storagePort;
    }

    public String getProtocolController() {
        return protocolController;
    }

    void setProtocolController(String protocolController) {
        this.protocolController = protocolController;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServerVolumeMask that = (ServerVolumeMask) o;

        // Only the object id takes part, so two masks with the same id are equal even if their
        // volume or port differ, and a set keeps just one of them.
        if (objectId != that.objectId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, matching
        // Long.hashCode; for id 0x100000002, 1 ^ 2 gives 3.
        return (int) (objectId ^ (objectId >>> 32));
    }
}

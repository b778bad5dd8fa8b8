/*
 * Carries a volume name, a filer name and a volume capacity as one serializable value; the
 * constructor sets all three and only getters read them back.
 */
package com.seldania.sanscreen.server.interfaces.data.validation.info;

import java.io.Serializable;

public class NasPathViolationInfo implements Serializable {
    
    /**
     * Fixed serialization version; changing it makes instances serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    private String volumeName;
    private String filerName;
    private long volumeCapacity;
    
    public NasPathViolationInfo(String volumeName, String filerName, long volumeCapacity) {
        this.volumeName = volumeName;
        this.filerName = filerName;
        this.volumeCapacity = volumeCapacity;
    }
    
    /**
     * @return the volumeName
     */
    public String getVolumeName() {
        return volumeName;
    }
    
    /**
     * @return the filerName
     */
    public String getFilerName() {
        return filerName;
    }

    /**
     * @return Capacity of the underlying volume
     */
    public long getVolumeCapacity() {
    	return volumeCapacity;
    }
}

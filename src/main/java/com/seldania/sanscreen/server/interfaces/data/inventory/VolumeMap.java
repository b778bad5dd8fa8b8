/*
 * Records one mapping entry that ties a volume, given by numeric id, to a storage port and a lun,
 * along with a protocol controller, tid, masking flag and technology type. An entry is either
 * built empty and filled through setters, or built with every field plus the id and time values,
 * which go straight to the parent constructor. equals and hashCode first defer to the parent and
 * then compare or mix every local field. Two entries with the same parent state but a different
 * lun, port or flag are therefore distinct.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;
import com.seldania.sanscreen.server.interfaces.data.TechnologyType;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a VolumeMap which is a combination of Volume, Target Port and Target LUN.
 * 
 */
public class VolumeMap extends HistoryObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String          storagePort;
    private String protocolController;
    /**
     * This is a primitive long, so an unset id reads as 0 rather than null.
     */
    private long volumeId;
    private String lun;
    private long tid;
    private  boolean maskingRequired;
    private TechnologyType technologyType;
  
    public VolumeMap() {
    }
  
    /**
     * The first four arguments go to the parent unchanged, and the rest are stored exactly as
     * given, with no null or range checks.
     */
    public VolumeMap(long objId,
        Date startTime,
        Date endTime,
        Date createTime,
        String storagePort,
        String protocolController,
        long volumeId,
        String lun,
        long tid,
        boolean maskingRequired, 
        TechnologyType technologyType) {
      super(objId, startTime, endTime, createTime);
      this.storagePort = storagePort;
      this.protocolController = protocolController;
      this.volumeId = volumeId;
      this.lun = lun;
      this.tid = tid;
      this.maskingRequired = maskingRequired;
      this.technologyType = technologyType;
    }

    public TechnologyType getTechnologyType() {
        return technologyType;
    }

    public void setTechnologyType(TechnologyType technologyType) {
        this.technologyType = technologyType;
    }

    public String getStoragePort() {
        return storagePort;
    }

    public void setStoragePort(String storagePort) {
        this.storagePort = storagePort;
    }

    public String getProtocolController() {
        return protocolController;
    }

    public void setProtocolController(String protocolController) {
        this.protocolController = protocolController;
    }

    public long getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(long volumeId) {
        this.volumeId = volumeId;
    }

    public String getLun() {
        return lun;
    }

    public void setLun(String lun) {
        this.lun = lun;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public boolean isMaskingRequired() {
        return maskingRequired;
    }

    public void setMaskingRequired(boolean maskingRequired) {
        this.maskingRequired = maskingRequired;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = super.hashCode();
      result = prime * result + ((lun == null) ? 0 : lun.hashCode());
      // The boolean adds a fixed 1231 for true and 1237 for false, the same constants
      // Boolean.hashCode uses.
      result = prime * result + (maskingRequired ? 1231 : 1237);
      result =
          prime * result + ((protocolController == null) ? 0 : protocolController.hashCode());
      result = prime * result + ((storagePort == null) ? 0 : storagePort.hashCode());
      result = prime * result + ((technologyType == null) ? 0 : technologyType.hashCode());
      // Folds the 64-bit value into 32 bits by XOR-ing its high and low halves. For example, tid 5
      // adds 5, while tid 2^32 adds 1.
      result = prime * result + (int) (tid ^ (tid >>> 32));
      result = prime * result + (int) (volumeId ^ (volumeId >>> 32));
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      // The class comparison below calls obj.getClass() without its own null test, so a null
      // argument must be turned away by this parent check.
      if (!super.equals(obj)) {
        return false;
      }
      // Requires an exact class match rather than instanceof, so a subclass instance never equals
      // a plain VolumeMap, even with identical fields.
      if (getClass() != obj.getClass()) {
        return false;
      }
      VolumeMap other = (VolumeMap) obj;
      // Each object field matches only when both sides are null or both are equal. The same
      // pattern repeats for the protocol controller, storage port and technology type.
      if (lun == null) {
        if (other.lun != null) {
          return false;
        }
      }
      else if (!lun.equals(other.lun)) {
        return false;
      }
      if (maskingRequired != other.maskingRequired) {
        return false;
      }
      if (protocolController == null) {
        if (other.protocolController != null) {
          return false;
        }
      }
      else if (!protocolController.equals(other.protocolController)) {
        return false;
      }
      if (storagePort == null) {
        if (other.storagePort != null) {
          return false;
        }
      }
      else if (!storagePort.equals(other.storagePort)) {
        return false;
      }
      if (technologyType == null) {
        if (other.technologyType != null) {
          return false;
        }
      }
      else if (!technologyType.equals(other.technologyType)) {
        return false;
      }
      if (tid != other.tid) {
        return false;
      }
      if (volumeId != other.volumeId) {
        return false;
      }
      return true;
    }
}

/*
 * Records one masking entry that ties a volume, given by numeric id, to an initiator string, along
 * with a storage port, protocol controller and technology type. An entry is built either empty or
 * from all fields, and the id and time values pass to the parent constructor. equals and hashCode
 * defer first to the parent and then cover all five local fields, with a null equal only to
 * another null.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;
import com.seldania.sanscreen.server.interfaces.data.TechnologyType;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a VolumeMask which is a combination of Volume and Initiator.
 * 
 */
public class VolumeMask extends HistoryObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String          storagePort;
    private String protocolController;
    private long volumeId;
    private String initiator;
    private TechnologyType technologyType;
  
    public VolumeMask() {
    }
  
    /**
     * Stores the arguments as given. The first four go to the parent constructor, so any rules on
     * those times belong to the parent.
     */
    public VolumeMask(long objId,
        Date startTime,
        Date endTime,
        Date createTime,
        String storagePort,
        String protocolController,
        long volumeId,
        String initiator,
        TechnologyType technologyType) {
      super(objId, startTime, endTime, createTime);
      this.storagePort = storagePort;
      this.protocolController = protocolController;
      this.volumeId = volumeId;
      this.initiator = initiator;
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

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = super.hashCode();
      // Each step multiplies the running result by 31 before adding a field's hash, so the hash
      // depends on which field holds a value and not only on the values present. A null field adds
      // 0.
      result = prime * result + ((initiator == null) ? 0 : initiator.hashCode());
      result =
          prime * result + ((protocolController == null) ? 0 : protocolController.hashCode());
      result = prime * result + ((storagePort == null) ? 0 : storagePort.hashCode());
      result = prime * result + ((technologyType == null) ? 0 : technologyType.hashCode());
      // The long id is folded by XOR-ing its halves. Ids whose halves cancel, such as 0 and
      // 0x100000001, both add 0.
      result = prime * result + (int) (volumeId ^ (volumeId >>> 32));
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      // The class comparison below has no null test of its own, so a null argument must be
      // rejected here by the parent check.
      if (!super.equals(obj)) {
        return false;
      }
      // Requires an exact class match, so subclasses never compare equal to a plain VolumeMask.
      if (getClass() != obj.getClass()) {
        return false;
      }
      VolumeMask other = (VolumeMask) obj;
      // A null initiator equals only another null initiator, and the three object fields that
      // follow use the same rule.
      if (initiator == null) {
        if (other.initiator != null) {
          return false;
        }
      }
      else if (!initiator.equals(other.initiator)) {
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
      if (volumeId != other.volumeId) {
        return false;
      }
      return true;
    }
}

/*
 * Records one zone set of a fabric, referenced by fabric id, with a wwn, an active flag, a
 * configuration name and two enum settings for default zone behavior and merge control. It is
 * built either empty or from all fields, with the id and time values handed to the parent
 * constructor, and is then read and changed through plain getters and setters. equals and hashCode
 * start from the parent and then cover all six local fields.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;

public class ZoneSet extends HistoryObject implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /****************** enum types **********************/
    public enum DefaultZoneBehavior {
        PERMIT,
        RESTRICT
    }
    
    /**
     * The constants are listed in the opposite order from DefaultZoneBehavior, so RESTRICT has
     * ordinal 0 here but 1 there. Any code that stores or compares ordinals must not mix the two
     * enums.
     */
    public enum MergeControl {
        RESTRICT,
        PERMIT
    }
    
    private long fabricId;
    private String wwn;
    /**
     * With the empty constructor this defaults to false, fabricId defaults to 0, and the object
     * fields default to null.
     */
    private boolean active;
    private String configurationName;
    private DefaultZoneBehavior defaultZoningBehavior;
    private MergeControl mergeControl;
    
    public ZoneSet(){        
    }
    
    public ZoneSet(long objId, Date startTime, Date endTime, Date createTime,
            long fabricId, String wwn, boolean active, String configurationName, DefaultZoneBehavior defaultZoningBehavior, MergeControl mergeControl) {
        super(objId, startTime, endTime, createTime);
        this.fabricId = fabricId;
        this.wwn = wwn;
        this.active = active;
        this.configurationName = configurationName;
        this.defaultZoningBehavior = defaultZoningBehavior;
        this.mergeControl = mergeControl;
    }

    public long getFabricId() {
        return fabricId;
    }

    public void setFabricId(long fabricId) {
        this.fabricId = fabricId;
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    public void setConfigurationName(String configurationName) {
        this.configurationName = configurationName;
    }

    public DefaultZoneBehavior getDefaultZoningBehavior() {
        return defaultZoningBehavior;
    }

    public void setDefaultZoningBehavior(DefaultZoneBehavior defaultZoningBehavior) {
        this.defaultZoningBehavior = defaultZoningBehavior;
    }

    public MergeControl getMergeControl() {
        return mergeControl;
    }

    public void setMergeControl(MergeControl mergeControl) {
        this.mergeControl = mergeControl;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = super.hashCode();
      result = prime * result + (active ? 1231 : 1237);
      result = prime * result + ((configurationName == null) ? 0 : configurationName.hashCode());
      // Enum hash codes come from object identity, so this part of the hash is consistent within
      // one JVM run but can differ between runs.
      result = prime * result + ((defaultZoningBehavior == null) ? 0 : defaultZoningBehavior.hashCode());
      result = prime * result + (int) (fabricId ^ (fabricId >>> 32));
      result = prime * result + ((mergeControl == null) ? 0 : mergeControl.hashCode());
      result = prime * result + ((wwn == null) ? 0 : wwn.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      // The exact class test below calls obj.getClass() directly, so a null argument must be
      // rejected here by the parent check.
      if (!super.equals(obj)) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      ZoneSet other = (ZoneSet) obj;
      // The local fields are compared one by one, and the first mismatch returns false. Their
      // order only affects how soon a mismatch returns, not the result.
      if (active != other.active) {
        return false;
      }
      // A null configuration name matches only another null. The enum fields and wwn below follow
      // the same rule, and the enums compare by identity.
      if (configurationName == null) {
        if (other.configurationName != null) {
          return false;
        }
      }
      else if (!configurationName.equals(other.configurationName)) {
        return false;
      }
      if (defaultZoningBehavior == null) {
        if (other.defaultZoningBehavior != null) {
          return false;
        }
      }
      else if (!defaultZoningBehavior.equals(other.defaultZoningBehavior)) {
        return false;
      }
      if (fabricId != other.fabricId) {
        return false;
      }
      if (mergeControl == null) {
        if (other.mergeControl != null) {
          return false;
        }
      }
      else if (!mergeControl.equals(other.mergeControl)) {
        return false;
      }
      if (wwn == null) {
        if (other.wwn != null) {
          return false;
        }
      }
      else if (!wwn.equals(other.wwn)) {
        return false;
      }
      return true;
    }   
}

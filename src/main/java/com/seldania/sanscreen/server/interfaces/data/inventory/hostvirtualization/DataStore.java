/*
 * Holds one datastore's inventory as a HistoryObject: its name, its virtual center address,
 * capacity figures in MB, counts of VMs, hypervisors and ports, and a days-to-full figure. The
 * three capacity fields and the VM disk capacity start at -1 to mark a value that is not known.
 * The derived getters for free space, over-commitment and commit ratio return -1 rather than
 * compute from such a value. Equality and hashing use the HistoryObject state plus the name, the
 * virtual center address and the capacity, provisioned and used figures, so two instances that
 * differ only in counts, VM disk capacity or days-to-full compare equal.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;

/**
 * Represents a generic Virtual DataStore.
 */
public class DataStore extends HistoryObject implements Serializable
{
   private static final long serialVersionUID = 1L;

   private String virtualCenterIp;
   private String name;

   /**
    * -1 marks a value that is not yet known, and the derived getters check for a negative value
    * before using it; a capacity of 0 still counts as known for free and over-committed space.
    */
   private long capacityMB = -1;
   private long provisionedCapacityMB = -1;
   private long usedCapacityMB = -1;
   private long virtualMachineDiskCapacityMB = -1;
   /**
    * The counts start at 0, not -1, so an unset count cannot be told apart from a true zero.
    */
   private long virtualMachineCount;
   private long hypervisorCount;
   private int portCount;


   /**
    * How long till we fill up the dataStore
    */
   private int daysToFullDataStoreCapacity = 0;


   public String getVirtualCenterIp()
   {
      return virtualCenterIp;
   }

   public void setVirtualCenterIp(String virtualCenterIp)
   {
      this.virtualCenterIp = virtualCenterIp;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

    public long getCapacityMB()
    {
        return capacityMB;
    }

    public void setCapacityMB(long capacityMB)
    {
        this.capacityMB = capacityMB;
    }

    public long getProvisionedCapacityMB()
    {
        return provisionedCapacityMB;
    }


    public void setProvisionedCapacityMB(long provisionedCapacityMB)
    {
        this.provisionedCapacityMB = provisionedCapacityMB;
    }

    public long getUsedCapacityMB()
    {
         return usedCapacityMB;
    }

    public void setUsedCapacityMB(long usedCapacityMB)
    {
        this.usedCapacityMB = usedCapacityMB;
    }

    public long getFreeCapacityMB()
    {
        // Free space is capacity minus used when both are known, e.g. 1000 - 250 = 750; with
        // either at -1 it returns -1.
        return capacityMB >= 0 && usedCapacityMB >= 0 ? capacityMB - usedCapacityMB : -1;
    }

    /**
     * Returns how far provisioned space exceeds capacity, or -1 when capacity is unknown or
     * nothing is over-committed. For example, capacity 1000 with provisioned 1500 gives 500, and
     * provisioned 800 gives -1. An unknown provisioned value of -1 is never greater than a known
     * capacity, so it also yields -1.
     */
    public long getOverCommittedCapacityMB()
    {
        return capacityMB >= 0 ? provisionedCapacityMB > capacityMB ? provisionedCapacityMB - capacityMB : -1 : -1;
    }

    /**
     * Capacity must be strictly positive, which avoids dividing by zero. For example, 1500
     * provisioned over 1000 capacity gives 1.5, while a capacity of 0 or an unknown provisioned
     * value gives -1.0.
     */
    public double getCommitRatio()
    {
        return (capacityMB > 0 ? (provisionedCapacityMB >= 0 ? (double)provisionedCapacityMB / (double)capacityMB : -1) : -1);
    }

    public long getHypervisorCount() {
      return hypervisorCount;
    }

    public void setHypervisorCount(long hypervisorCount) {
      this.hypervisorCount = hypervisorCount;
    }

   public long getVirtualMachineCount() {
      return virtualMachineCount;
    }

    public void setVirtualMachineCount(long virtualMachineCount) {
      this.virtualMachineCount = virtualMachineCount;
    }

    /**
    * Returns the total Virtual Machine disk capacity used in the DataStore.
    */
   public long getVirtualMachineDiskCapacityMB()
   {
      return virtualMachineDiskCapacityMB;
   }

   public void setVirtualMachineDiskCapacityMB(long virtualMachineDiskCapacityMB)
   {
      this.virtualMachineDiskCapacityMB = virtualMachineDiskCapacityMB;
   }

   /**
    * Returns the number of ports.
    */
   public int getPortCount()
   {
      return portCount;
   }

   /**
    * Sets the number of ports.
    * 
    * @param portCount the number of ports
    */
   public void setPortCount(int portCount)
   {
      this.portCount = portCount;
   }

   public int getDaysToFullDataStoreCapacity()
   {
      return daysToFullDataStoreCapacity;
   }

   public void setDaysToFullDataStoreCapacity(int daysToFullDataStoreCapacity)
   {
      this.daysToFullDataStoreCapacity = daysToFullDataStoreCapacity;
   }

   /**
    * Requires the same concrete class and equal HistoryObject state, then compares only capacity,
    * provisioned, used, name and virtual center address. The counts, VM disk capacity, port count
    * and days-to-full are left out.
    */
   @Override
   public boolean equals(Object o)
   {
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;
      if (!super.equals(o))
         return false;

      DataStore dataStore = (DataStore)o;

      if (capacityMB != dataStore.capacityMB)
         return false;
      if (provisionedCapacityMB != dataStore.provisionedCapacityMB)
         return false;
      if (usedCapacityMB != dataStore.usedCapacityMB)
         return false;
      if (name != null ? !name.equals(dataStore.name) : dataStore.name != null)
         return false;
      if (virtualCenterIp != null ? !virtualCenterIp.equals(dataStore.virtualCenterIp) : dataStore.virtualCenterIp != null)
         return false;

      return true;
   }

   /**
    * Mixes exactly the fields that equals compares, so equal instances hash alike; each long is
    * folded to an int by XOR of its high and low 32 bits, the same way Long.hashCode does.
    */
   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      result = 31 * result + (name != null ? name.hashCode() : 0);
      result = 31 * result + (int)(capacityMB ^ (capacityMB >>> 32));
      result = 31 * result + (int)(provisionedCapacityMB ^ (provisionedCapacityMB >>> 32));
      result = 31 * result + (int)(usedCapacityMB ^ (usedCapacityMB >>> 32));
      result = 31 * result + (virtualCenterIp != null ? virtualCenterIp.hashCode() : 0);
      return result;
   }

   /**
    * Also lists the counts and the VM disk capacity, but leaves out the port count and
    * days-to-full.
    */
   @Override
   public String toString()
   {
      return "DataStore{" +
            ", name='" + name + '\'' +
            ", capacityMB=" + capacityMB +
            ", provisionedCapacityMB=" + provisionedCapacityMB +
            ", usedCapacityMB=" + usedCapacityMB +
            ", virtualCenterIp='" + virtualCenterIp + '\'' +
            ", virtualMachineCount=" + virtualMachineCount +
            ", hypervisorCount=" + hypervisorCount +
            ", virtualMachineDiskCapacityMB=" + virtualMachineDiskCapacityMB +
            '}';
   }   
}

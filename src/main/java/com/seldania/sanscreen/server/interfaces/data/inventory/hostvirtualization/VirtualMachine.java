/*
 * Holds one virtual machine's inventory as a HistoryObject: identity and naming, power and guest
 * state, OS, processor and memory sizes, capacity figures, an RDM flag, a port count, and the ids
 * of its host and datastore. It is filled either through the no-argument constructor and the
 * setters, or in one step through the full constructor, which also passes the history identity and
 * times up to HistoryObject. The oid field has no setter, so only the full constructor sets it.
 * Equality, hashing and toString each cover every field, including the deprecated vmCapacityMB,
 * and equals and hashCode also include the HistoryObject state.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;

public class VirtualMachine extends HistoryObject implements Serializable
{
   private static final long serialVersionUID = 1L;

   private String oid;
   private String name;
   private String dnsName;
   private String ips;
   private String powerState;
   private long powerStateChangeTime;
   private String guestState;
   private String os;
   private int processors;
   private int memory;

   /**
    * The host and datastore are held by id rather than as objects, and as Long so that either link
    * can be null; equals and hashCode treat two nulls as equal.
    */
   private Long hostId;
   private Long dataStoreId;
   /**
    * Still stored, set by the full constructor, exposed through accessors, and part of equals,
    * hashCode and toString, so changing it alters equality even though it is marked deprecated.
    */
   @Deprecated
   private long vmCapacityMB;
   private long provisionedCapacityMB;
   private long usedCapacityMB;
   private boolean hasRdm;
   private int portCount;

   /**
    * Leaves every field at its Java default: null for strings and ids, 0 for numbers and false for
    * hasRdm. Unlike DataStore, there is no -1 marker for an unknown capacity.
    */
   public VirtualMachine()
   {
   }

   /**
    * Argument order must match this parameter list exactly. Many neighbouring parameters share a
    * type, such as the three long capacities and the two Long ids, so swapping two of them
    * compiles and stores the values in the wrong fields.
    */
   public VirtualMachine(long objId, Date startTime, Date endTime, Date createTime, String oid, String name, String dnsName, String ips, String powerState, long powerStateChangeTime, String guestState,
                         String os, int processors, int memory, Long hostId, Long dataStoreId, long vmCapacityMB, long provisionedCapacityMB, long usedCapacityMB, boolean hasRdm, int portCount)
   {
      // The first four arguments belong to HistoryObject and go to its constructor before any
      // field here is set, as Java requires.
      super(objId, startTime, endTime, createTime);
      this.oid = oid;
      this.name = name;
      this.dnsName = dnsName;
      this.ips = ips;
      this.powerState = powerState;
      this.powerStateChangeTime = powerStateChangeTime;
      this.guestState = guestState;
      this.os = os;
      this.processors = processors;
      this.memory = memory;
      this.hostId = hostId;
      this.dataStoreId = dataStoreId;
      this.vmCapacityMB = vmCapacityMB;
      this.provisionedCapacityMB = provisionedCapacityMB;
      this.usedCapacityMB = usedCapacityMB;
      this.hasRdm = hasRdm;
      this.portCount = portCount;
   }

   /**
    * Read-only here: with no setter, a VirtualMachine built with the no-argument constructor keeps
    * a null oid.
    */
   public String getOid()
   {
      return oid;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getDnsName()
   {
      return dnsName;
   }

   public void setDnsName(String dnsName)
   {
      this.dnsName = dnsName;
   }

   public String getIps()
   {
      return ips;
   }

   public void setIps(String ips)
   {
      this.ips = ips;
   }

   public String getPowerState()
   {
      return powerState;
   }

   public void setPowerState(String powerState)
   {
      this.powerState = powerState;
   }

   public long getPowerStateChangeTime()
   {
      return powerStateChangeTime;
   }

   public void setPowerStateChangeTime(long powerStateChangeTime)
   {
      this.powerStateChangeTime = powerStateChangeTime;
   }

   public String getGuestState()
   {
      return guestState;
   }

   public void setGuestState(String guestState)
   {
      this.guestState = guestState;
   }

   public String getOs()
   {
      return os;
   }

   public void setOs(String os)
   {
      this.os = os;
   }

   public int getProcessors()
   {
      return processors;
   }

   public void setProcessors(int processors)
   {
      this.processors = processors;
   }

   public int getMemory()
   {
      return memory;
   }

   public void setMemory(int memory)
   {
      this.memory = memory;
   }

   /**
    * Returns null when the id was never set or was set to null.
    */
   public Long getDataStoreId()
   {
      return dataStoreId;
   }

   public void setDataStoreId(Long dataStoreId)
   {
      this.dataStoreId = dataStoreId;
   }

   public Long getHostId()
   {
      return hostId;
   }

   public void setHostId(Long hostId)
   {
      this.hostId = hostId;
   }

   public long getVmCapacityMB()
   {
      return vmCapacityMB;
   }

   public void setVmCapacityMB(long vmCapacityMB)
   {
      this.vmCapacityMB = vmCapacityMB;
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

   public boolean isHasRdm()
   {
      return hasRdm;
   }

   public void setHasRdm(boolean hasRdm)
   {
      this.hasRdm = hasRdm;
   }

   public int getPortCount()
   {
      return portCount;
   }

   public void setPortCount(int portCount)
   {
      this.portCount = portCount;
   }

   /**
    * Requires the same concrete class, so a subclass instance never equals a plain VirtualMachine.
    * Primitive fields are compared first with !=, then each reference field with a null-safe check
    * in which two nulls count as equal.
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

      VirtualMachine that = (VirtualMachine)o;

      if (hasRdm != that.hasRdm)
         return false;
      if (memory != that.memory)
         return false;
      if (portCount != that.portCount)
         return false;
      if (powerStateChangeTime != that.powerStateChangeTime)
         return false;
      if (processors != that.processors)
         return false;
      if (provisionedCapacityMB != that.provisionedCapacityMB)
         return false;
      if (usedCapacityMB != that.usedCapacityMB)
         return false;
      if (vmCapacityMB != that.vmCapacityMB)
         return false;
      // The boxed Long ids are compared with equals, not ==, because == compares references and
      // can report two equal values as different outside the small range of cached Long instances.
      if (dataStoreId != null ? !dataStoreId.equals(that.dataStoreId) : that.dataStoreId != null)
         return false;
      if (dnsName != null ? !dnsName.equals(that.dnsName) : that.dnsName != null)
         return false;
      if (guestState != null ? !guestState.equals(that.guestState) : that.guestState != null)
         return false;
      if (hostId != null ? !hostId.equals(that.hostId) : that.hostId != null)
         return false;
      if (ips != null ? !ips.equals(that.ips) : that.ips != null)
         return false;
      if (name != null ? !name.equals(that.name) : that.name != null)
         return false;
      if (os != null ? !os.equals(that.os) : that.os != null)
         return false;
      if (powerState != null ? !powerState.equals(that.powerState) : that.powerState != null)
         return false;
      if (oid != null ? !oid.equals(that.oid) : that.oid != null)
         return false;

      return true;
   }

   /**
    * Combines the HistoryObject hash with every field that equals compares, in multiply-by-31
    * steps. Longs are folded by XOR of their high and low halves and the boolean maps to 1 or 0,
    * so any field added to equals must be added here too.
    */
   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      result = 31 * result + (oid != null ? oid.hashCode() : 0);
      result = 31 * result + (name != null ? name.hashCode() : 0);
      result = 31 * result + (dnsName != null ? dnsName.hashCode() : 0);
      result = 31 * result + (ips != null ? ips.hashCode() : 0);
      result = 31 * result + (powerState != null ? powerState.hashCode() : 0);
      result = 31 * result + (int)(powerStateChangeTime ^ (powerStateChangeTime >>> 32));
      result = 31 * result + (guestState != null ? guestState.hashCode() : 0);
      result = 31 * result + (os != null ? os.hashCode() : 0);
      result = 31 * result + processors;
      result = 31 * result + memory;
      result = 31 * result + (hostId != null ? hostId.hashCode() : 0);
      result = 31 * result + (dataStoreId != null ? dataStoreId.hashCode() : 0);
      result = 31 * result + (int)(vmCapacityMB ^ (vmCapacityMB >>> 32));
      result = 31 * result + (int)(provisionedCapacityMB ^ (provisionedCapacityMB >>> 32));
      result = 31 * result + (int)(usedCapacityMB ^ (usedCapacityMB >>> 32));
      result = 31 * result + (hasRdm ? 1 : 0);
      result = 31 * result + portCount;
      return result;
   }

   /**
    * Prints dataStoreId first and then the other fields in declaration order; the HistoryObject
    * state is not included.
    */
   @Override
   public String toString()
   {
      return "VirtualMachine{" +
            "dataStoreId=" + dataStoreId +
            ", oid='" + oid + '\'' +
            ", name='" + name + '\'' +
            ", dnsName='" + dnsName + '\'' +
            ", ips='" + ips + '\'' +
            ", powerState='" + powerState + '\'' +
            ", powerStateChangeTime=" + powerStateChangeTime +
            ", guestState='" + guestState + '\'' +
            ", os='" + os + '\'' +
            ", processors=" + processors +
            ", memory=" + memory +
            ", hostId=" + hostId +
            ", vmCapacityMB=" + vmCapacityMB +
            ", provisionedCapacityMB=" + provisionedCapacityMB +
            ", usedCapacityMB=" + usedCapacityMB +
            ", hasRdm=" + hasRdm +
            ", portCount=" + portCount +
            '}';
   }
}

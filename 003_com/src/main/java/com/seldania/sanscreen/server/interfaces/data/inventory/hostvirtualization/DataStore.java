/*
 * Holds one datastore's capacity figures as a persisted history entity, with -1 marking a capacity
 * value that is not known. The free, over-committed and commit-ratio getters are computed from the
 * stored capacities and return -1 whenever an input they need is missing. Counts, VM disk capacity
 * and days-to-full are marked @Transient, so JPA does not persist them and callers fill them in
 * through the setters. Equality and hashing use the parent's result plus the name, IP and three
 * persisted capacities, so the transient values never affect them.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class DataStore extends HistoryObject implements Serializable {
    /**
     * Default serialVersionUID value.
     */
    private static final long serialVersionUID = 1L;

    private String virtualCenterIp;
    private String name;
    /**
     * The value -1 means the capacity is not known, and the derived getters below check for
     * negative values before using it.
     */
    private long capacityMB = -1;
    private long provisionedCapacityMB = -1;
    private long usedCapacityMB = -1;
    @Transient private long virtualMachineDiskCapacityMB = -1;
    @Transient private long virtualMachineCount;
    @Transient private long hypervisorCount;
    @Transient private int portCount;
    /**
     * Starts at 0, unlike the capacity fields, which use -1 for an unknown value.
     */
    @Transient private int daysToFullDataStoreCapacity = 0;
    
    public DataStore() {
    }

    public String getVirtualCenterIp() {
        return virtualCenterIp;
    }
    
    public void setVirtualCenterIp(String virtualCenterIp) {
        this.virtualCenterIp = virtualCenterIp;
    }
    
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public long getCapacityMB() {
        return capacityMB;
    }
    public void setCapacityMB(long capacityMB) {
        this.capacityMB = capacityMB;
    }
    public long getProvisionedCapacityMB() {
        return provisionedCapacityMB;
    }
    public void setProvisionedCapacityMB(long provisionedCapacityMB) {
        this.provisionedCapacityMB = provisionedCapacityMB;
    }
    public long getUsedCapacityMB() {
        return usedCapacityMB;
    }
    public void setUsedCapacityMB(long usedCapacityMB) {
        this.usedCapacityMB = usedCapacityMB;
    }
    /**
     * Both capacityMB and usedCapacityMB are checked for -1. For example, capacity 1000 and used 400 give 600.
     */
    public long getFreeCapacityMB() {
        // If used exceeds capacity the result is negative rather than -1; for example, capacity
        // 1000 and used 1200 give -200.
        return (capacityMB >= 0 && usedCapacityMB >= 0) ? capacityMB - usedCapacityMB : -1;   
    }
    public long getOverCommittedCapacityMB() {
        // Returns -1 both when capacity is unknown and when nothing is over-committed, never 0;
        // for example, capacity 1000 and provisioned 1500 give 500, while provisioned 800 gives
        // -1.
        return (capacityMB >= 0) ? (provisionedCapacityMB > capacityMB) ? provisionedCapacityMB - capacityMB : -1 : -1;
    }
    public double getCommitRatio() {
        // Capacity must be strictly above zero, which avoids dividing by zero; for example,
        // provisioned 1500 on capacity 1000 gives 1.5, and capacity 0 or a negative provisioned
        // value gives -1.
        return (capacityMB > 0) ? (provisionedCapacityMB >= 0) ? (double)provisionedCapacityMB/capacityMB : -1 : -1;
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
    
    
    public long getVirtualMachineDiskCapacityMB(){
        return virtualMachineDiskCapacityMB ;
    }
    
    public void setVirtualMachineDiskCapacityMB(long virtualMachineDiskCapacity ){
        this.virtualMachineDiskCapacityMB = virtualMachineDiskCapacity ;
    }
    
    public int getPortCount(){
        return portCount;
    }
    public void setPortCount(int p){
        portCount = p;
    }
    
    public int getDaysToFullDataStoreCapacity(){
        return daysToFullDataStoreCapacity;
    }
    
    public void setDaysToFullDataStoreCapacity( int daysToFullDataStoreCapacity){
        this.daysToFullDataStoreCapacity = daysToFullDataStoreCapacity;
    }
    

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The parent's equality is checked first, so whatever it compares must also match before
        // any field here is looked at.
        if (!super.equals(o)) return false;

        DataStore dataStore = (DataStore) o;

        // Only the persisted fields are compared, so two datastores that differ only in a
        // transient value such as hypervisorCount are equal.
        if (capacityMB != dataStore.capacityMB) return false;
        if (provisionedCapacityMB != dataStore.provisionedCapacityMB) return false;
        if (usedCapacityMB != dataStore.usedCapacityMB) return false;
        if (name != null ? !name.equals(dataStore.name) : dataStore.name != null) return false;
        if (virtualCenterIp != null ? !virtualCenterIp.equals(dataStore.virtualCenterIp) : dataStore.virtualCenterIp != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals on top of the parent's hash, so equal objects hash alike;
        // each long is folded to an int by XOR of its upper and lower 32 bits.
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (int) (capacityMB ^ (capacityMB >>> 32));
        result = 31 * result + (int) (provisionedCapacityMB ^ (provisionedCapacityMB >>> 32));
        result = 31 * result + (int) (usedCapacityMB ^ (usedCapacityMB >>> 32));
        result = 31 * result + (virtualCenterIp != null ? virtualCenterIp.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Prints the persisted fields plus three transient ones, while portCount and
        // daysToFullDataStoreCapacity are left out.
        sb.append("DataStore");
        sb.append("{, name='").append(name).append('\'');
        sb.append(", capacityMB=").append(capacityMB);
        sb.append(", provisionedCapacityMB=").append(provisionedCapacityMB);
        sb.append(", usedCapacityMB=").append(usedCapacityMB);
        sb.append(", virtualCenterIp='").append(virtualCenterIp).append('\'');
        sb.append(", virtualMachineCount=").append(virtualMachineCount);
        sb.append(", hypervisorCount=").append(hypervisorCount);
        sb.append(", virtualMachineDiskCapacityMB=").append(virtualMachineDiskCapacityMB);
        sb.append('}');
        return sb.toString();
    }

}

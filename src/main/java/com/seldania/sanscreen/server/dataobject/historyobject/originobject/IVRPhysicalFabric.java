/*
 * Tracks an IVR physical fabric as an OriginObject, identified by its lowest IVR chassis WWN and
 * holding the full set of IVR chassis WWNs. The WWN list arrives as a comma-separated string and
 * is parsed into a sorted set on construction and on a String update. getIVRChassisWwnsAsString
 * writes the set back out as a comma-joined string. update replaces only the set; the lowest WWN,
 * which forms the key, has no setter and stays as constructed.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.IVRPhysicalFabricKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

import java.util.Arrays;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class IVRPhysicalFabric extends OriginObject {
    private static final long serialVersionUID = 1L;

    private String lowestIVRChassisWWN;
    /**
     * The set is kept sorted, so duplicates collapse and the string form has a stable order.
     */
    private SortedSet<String> ivrChassisWWNs;

    @SuppressWarnings("unused")
    private IVRPhysicalFabric() {
    }

    public IVRPhysicalFabric(Long id, Long originId, String lowestIVRChassisWWN, String ivrChassisWWNs, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.lowestIVRChassisWWN = lowestIVRChassisWWN;
        this.ivrChassisWWNs = parseIVRChassisWwnsSetFromString(ivrChassisWWNs);
    }
    
    public IVRPhysicalFabric(Long id, Long originId, String lowestIVRChassisWWN, String ivrChassisWWNs) {
        super(id, originId);
        this.lowestIVRChassisWWN = lowestIVRChassisWWN;
        this.ivrChassisWWNs = parseIVRChassisWwnsSetFromString(ivrChassisWWNs);
    }
    
    public IVRPhysicalFabric(IVRPhysicalFabric t) {
        super(t.getId(), t.getOriginId(), t.getChangeId(), t.getStartTime(), t.getEndTime(), t.getCreateTime(), t.isCreate(), t.isTerminate());
        this.lowestIVRChassisWWN = t.getLowestIVRChassisWWN();
        // Assigns t's set itself rather than a copy, so in-place changes to that set are seen by
        // both objects.
        this.ivrChassisWWNs = t.getIvrChassisWWNs();
    }

    

    @Override
    public boolean update(OriginObject arg) {
        IVRPhysicalFabric newIvrPhysicalFabric = (IVRPhysicalFabric)arg;
        // The argument is a SortedSet, so this call resolves to the private set overload rather
        // than the String one.
        return update(newIvrPhysicalFabric.getIvrChassisWWNs());
    }
    
    public boolean update(String new_ivrChassisWWNs) {
        return update(parseIVRChassisWwnsSetFromString(new_ivrChassisWWNs));
    }

    /**
     * Compares by element through Set.equals, so only a change in membership marks an update. The
     * new set is then stored as given, not copied.
     */
    private boolean update(SortedSet<String> ivrChassisWWNs) {
        setUnchanged();
        if (!getIvrChassisWWNs().equals(ivrChassisWWNs)) {
            setIvrChassisWWNs(ivrChassisWWNs);
            setUpdated();
        }
        return isUpdate();
    }
    
    @Override
    public Key getKey() {
        return new IVRPhysicalFabricKey(lowestIVRChassisWWN);
    }

    public SortedSet<String> getIvrChassisWWNs() {
        return ivrChassisWWNs;
    }
    
    // Splits a comma-separated list of chassis WWNs into a sorted set
    private TreeSet<String> parseIVRChassisWwnsSetFromString(String ivrChassisWWNs) {
        // For example, "c2,c1,c1" gives {c1, c2}. Entries are not trimmed, so "c1, c2" keeps a
        // leading space on the second entry, and a null string throws NullPointerException.
        return new TreeSet<String>(Arrays.asList(ivrChassisWWNs.split(",")));
    }
    
    /**
     * Joins the entries in the set's sorted order with commas and no trailing separator, so the
     * set {c1, c2} becomes "c1,c2".
     */
    public String getIVRChassisWwnsAsString() {
        StringBuilder sb = new StringBuilder();

        Iterator<String> iterator = ivrChassisWWNs.iterator();
        while (iterator.hasNext()) {
            String chassisWwn = iterator.next();
            sb.append(chassisWwn);
            if (iterator.hasNext()) {
                sb.append(",");
            }
        }
        
        return sb.toString();
    }

    public String getLowestIVRChassisWWN() {
        return lowestIVRChassisWWN;
    }

    public void setIvrChassisWWNs(SortedSet<String> ivrChassisWWNs) {
        this.ivrChassisWWNs = ivrChassisWWNs;
    }
}

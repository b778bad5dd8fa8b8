/*
 * Serializable holder of per-host query results: the Host, two capacity totals, counts per
 * violation type and a set of vulnerability types. The constructor sets both capacities to zero,
 * puts a zero count for every ViolationType and starts an empty vulnerability set, so a new
 * instance has no null collections.
 */
package com.seldania.sanscreen.server.application.query.data;

import com.seldania.sanscreen.server.interfaces.data.inventory.Host;
import com.seldania.sanscreen.types.ViolationType;
import com.seldania.util.Counter;

import java.io.Serializable;
import java.util.EnumSet;

public class HostData implements Serializable {

    static final long serialVersionUID = 1L;

    private Host host;
    private long capacity;
    private long rawCapacity;
    private Counter<ViolationType> violations;
    private EnumSet<VulnerabilityType> vulnerabilityTypes;

    public HostData(Host host) {
        this.host = host;
        capacity = 0L;
        rawCapacity = 0L;
        violations = new Counter<>();
        // Seeding each type with 0 gives every ViolationType an entry before any counting starts.
        for (ViolationType violationType : ViolationType.getAll()) {
            violations.set(violationType, 0L);
        }
        vulnerabilityTypes = EnumSet.noneOf(VulnerabilityType.class);
    }

    public Host getHost() {
        return host;
    }

    public void setHost(Host host) {
        this.host = host;
    }

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public long getRawCapacity() {
        return rawCapacity;
    }

    public void setRawCapacity(long rawCapacity) {
        this.rawCapacity = rawCapacity;
    }

    /**
     * Returns the stored counter itself, so changes made by callers show up in this object.
     */
    public Counter<ViolationType> getViolations() {
        return violations;
    }

    /**
     * A replacement counter carries no zero seeding unless the caller supplies it.
     */
    public void setViolations(Counter<ViolationType> violations) {
        this.violations = violations;
    }

    /**
     * Returns the stored set itself; callers adding types change this object.
     */
    public EnumSet<VulnerabilityType> getVulnerabilityTypes() {
        return vulnerabilityTypes;
    }

    public void setVulnerabilityTypes(EnumSet<VulnerabilityType> vulnerabilityTypes) {
        this.vulnerabilityTypes = vulnerabilityTypes;
    }
}

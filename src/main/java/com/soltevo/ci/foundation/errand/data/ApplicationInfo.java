/*
 * Serializable value object holding an application's numeric id, name, priority and sharing flag.
 * Two instances are equal only when all four fields match, and hashCode combines the same four
 * fields, so equal objects share a hash and can key hash-based collections.
 */
package com.soltevo.ci.foundation.errand.data;

import java.io.Serializable;
import java.util.Objects;

public class ApplicationInfo implements Serializable {
    private long objid;
    private String name;
    private String priority;
    private boolean ignoreSharing;

    /**
     * The no-arg constructor leaves objid at 0, name and priority null and ignoreSharing false,
     * and no setter here changes them.
     */
    public ApplicationInfo(){}

    public ApplicationInfo(long objid, String name, String priority, boolean ignoreSharing) {
        this.objid = objid;
        this.name = name;
        this.priority = priority;
        this.ignoreSharing = ignoreSharing;
    }

    public long getObjid() {
        return objid;
    }

    public String getName() {
        return name;
    }

    public String getPriority() {
        return priority;
    }

    public boolean isIgnoreSharing() {
        return ignoreSharing;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass comparison, a subclass instance never equals a plain
        // ApplicationInfo, even when its fields are identical.
        if (o == null || getClass() != o.getClass()) return false;
        ApplicationInfo that = (ApplicationInfo) o;
        return objid == that.objid &&
            ignoreSharing == that.ignoreSharing &&
            Objects.equals(name, that.name) &&
            Objects.equals(priority, that.priority);
    }

    @Override
    public int hashCode() {
        return Objects.hash(objid, name, priority, ignoreSharing);
    }
}

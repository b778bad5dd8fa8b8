/*
 * Records one linked snapshot on a Symmetrix instance as an XML node named LinkedSnap. Its
 * identity lives in the immutable SymKey built from the instance key, snapshot name, source device
 * and linked device, and the name getters read through that key. The state fields hold the raw
 * strings given to the setters, and marshallAttributes writes them unchanged, leaving null
 * handling to addAttribute.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Modeled as one directional arc from source device to the disk snapshot
 */
public class SymmetrixLinkSnap extends XMLNode<SymmetrixInstance> {
    private final SymKey key;
    private String failed;
    private String copy;
    private String modified;
    private String defined;
    private String remainingInMB;


    /**
     * The deviceName argument becomes the key's source device name and linkedSnapshotName becomes
     * its linked device name, so getLinkDeviceName returns the latter.
     */
    SymmetrixLinkSnap(SymmetrixInstance parent, String snapShotName, String deviceName, String linkedSnapshotName) {
        super(parent, "LinkedSnap");
        key = new SymKey(parent.getKey(), snapShotName, deviceName, linkedSnapshotName);
    }

    public String getSourceDeviceName() {
        return getKey().getSourceDeviceName();
    }

    public String getLinkDeviceName() {
        return getKey().getLinkedDeviceName();
    }

    public String getSnapshotName() {
        return getKey().getSnapShotName();
    }

    public String getCopy() {
        return copy;
    }

    public void setCopy(String strCpy) {
        copy = strCpy;
    }

    public String getFailed() {
        return failed;
    }

    public void setFailed(String failed) {
        this.failed = failed;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getDefined() {
        return defined;
    }

    public void setDefined(String defined) {
        this.defined = defined;
    }

    public String getRemainingInMB() {
        return remainingInMB;
    }

    public void setRemainingInMB(String remainingInMB) {
        this.remainingInMB = remainingInMB;
    }

    @Override
    public SymKey getKey() {
        return key;
    }

    /**
     * Names are written first, then state; the defined value goes out under the attribute name
     * define.
     */
    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "linkDeviceName", getLinkDeviceName());
        addAttribute(writer, "sourceDeviceName", getSourceDeviceName());
        addAttribute(writer, "snapshotName", getSnapshotName());
        addAttribute(writer, "failed", getFailed());
        addAttribute(writer, "copy", getCopy());
        addAttribute(writer, "modified", getModified());
        addAttribute(writer, "define", getDefined());
        addAttribute(writer, "remainingInMB", getRemainingInMB());
    }

    /**
     * Identifies a link snap by four parts; equals and hashCode compare all four null-safely,
     * while compareTo ranks them in a different order.
     */
    public static final class SymKey implements Key<SymKey> {

        private final SymmetrixInstance.SymKey symmetrixInstanceKey;
        private final String snapShotName;
        private final String sourceDeviceName;
        private final String linkedDeviceName;

        public SymKey(SymmetrixInstance.SymKey symmetrixInstanceKey, String snapShotName, String sourceDeviceName, String linkedDeviceName) {
            this.symmetrixInstanceKey = symmetrixInstanceKey;
            this.snapShotName = snapShotName;
            this.sourceDeviceName = sourceDeviceName;
            this.linkedDeviceName = linkedDeviceName;
        }

        public SymmetrixInstance.SymKey getSymmetrixInstanceKey() {
            return symmetrixInstanceKey;
        }

        public String getSnapShotName() {
            return snapShotName;
        }

        public String getSourceDeviceName() {
            return sourceDeviceName;
        }

        public String getLinkedDeviceName() {
            return linkedDeviceName;
        }

        /**
         * Two keys match only if they are the same class and each of the four parts is equal or
         * null on both sides; the instance key comparison is left to
         * SymmetrixInstance.SymKey.equals.
         */
        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SymKey that = (SymKey) o;

            if (symmetrixInstanceKey != null ? !symmetrixInstanceKey.equals(that.symmetrixInstanceKey) : that.symmetrixInstanceKey != null)
                return false;
            if (snapShotName != null ? !snapShotName.equals(that.snapShotName) : that.snapShotName != null) return false;
            if (sourceDeviceName != null ? !sourceDeviceName.equals(that.sourceDeviceName) : that.sourceDeviceName != null)
                return false;
            if (linkedDeviceName != null ? !linkedDeviceName.equals(that.linkedDeviceName) : that.linkedDeviceName != null)
                return false;


            return true;
        }

        /**
         * Folds the four parts with multiplier 29, a null part counting as 0: for part hashes 1,
         * 2, 3 and 4 the result is ((1*29+2)*29+3)*29+4 = 26162.
         */
        @Override
        public final int hashCode() {
            int result;
            result = (symmetrixInstanceKey != null ? symmetrixInstanceKey.hashCode() : 0);
            result = 29 * result + (snapShotName != null ? snapShotName.hashCode() : 0);
            result = 29 * result + (sourceDeviceName != null ? sourceDeviceName.hashCode() : 0);
            result = 29 * result + (linkedDeviceName != null ? linkedDeviceName.hashCode() : 0);
            return result;
        }

        /**
         * Sorts by snapshot name, then source device, then linked device, and only then by
         * instance key, so keys from different instances interleave by snapshot name. The three
         * names are dereferenced directly and must be non-null; a null instance key sorts before a
         * non-null one and two nulls tie.
         */
        @Override
        public int compareTo(SymKey otherKey) {
            int i = snapShotName.compareTo(otherKey.snapShotName);
            if (i != 0) return i;

            i = sourceDeviceName.compareTo(otherKey.sourceDeviceName);
            if (i != 0) return i;

            i = linkedDeviceName.compareTo(otherKey.linkedDeviceName);
            if (i != 0) return i;

            return symmetrixInstanceKey != null ?
                    otherKey.symmetrixInstanceKey != null ?
                            symmetrixInstanceKey.compareTo(otherKey.symmetrixInstanceKey) :
                            1 :
                    otherKey.symmetrixInstanceKey != null ? -1 : 0;
        }

        @Override
        public String toString() {
            // Joins the instance key string and the three names with colons, as in
            // <instance>:snapA:00A1:00B2; the instance key must be non-null here.
            return symmetrixInstanceKey.toString() + ":" + snapShotName + ":" + sourceDeviceName + ":" + linkedDeviceName;
        }
    }
}

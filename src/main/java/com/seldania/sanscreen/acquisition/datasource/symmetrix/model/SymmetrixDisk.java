/*
 * Models one physical or external disk of a storage array as a "Disk" node under its instance,
 * holding hardware and placement details that are set after construction and written out as XML
 * attributes. Its key combines the instance key, the disk name and a local/external flag, so a
 * local disk and an external disk with the same name are distinct entries. Boolean details stay
 * null until set, except hasHypers, which starts as FALSE. Null values are handed to addAttribute
 * like any other value.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

public class SymmetrixDisk extends XMLNode<SymmetrixInstance> {

    /**
     * Constant for describing an unidentified disk.
     */
    public static final String UNKNOWN = "UNKNOWN";

    private final String name;
    private final SymKey key;

    private Capacity capacity;
    private String model;
    private String vendor;
    private String group;
    private String serialNumber;
    private Boolean hasHypers = Boolean.FALSE;
    private String spindleId;
    private Boolean isFailed;
    private String externalDeviceName;
    private String externalWwn;
    private String externalArrayId;
    private String daNumber;
    private String directorIdent;
    /**
     * Held for callers of getSpeed; marshallAttributes does not include it.
     */
    private int speed;
    private Boolean spareDisk;
    private Boolean hotSpare;

    /**
     * The external flag is stored only in the key, so isExternal reads it from there and it cannot
     * change after construction.
     */
    SymmetrixDisk(SymmetrixInstance parent, String name, boolean external) {
        super(parent, "Disk");
        this.name = name;
        this.key = new SymKey(parent.getKey(), this.name, external);
    }

    public boolean isExternal() {
        return key.isExternal();
    }

    public String getName() {
        return name;
    }

    public String getExternalDeviceName() {
        return externalDeviceName;
    }

    public String getSpindleId() {
        return spindleId;
    }

    public void setSpindleId(String spindleId) {
        this.spindleId = spindleId;
    }

    public Boolean getFailed() {
        return isFailed;
    }

    public void setFailed(Boolean failed) {
        isFailed = failed;
    }

    public Capacity getCapacity() {
        return capacity;
    }

    /**
     * Stores the result of Capacity.create on the argument rather than the argument reference
     * itself.
     */
    public void setCapacity(Capacity capacity) {
        this.capacity = Capacity.create(capacity);
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public Boolean getHasHypers() {
        return hasHypers;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setHasHypers(Boolean hasHypers) {
        this.hasHypers = hasHypers;
    }

    @Override
    public SymKey getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "name", name);
        addAttribute(writer, "capacity", capacity);
        addAttribute(writer, "model", model);
        addAttribute(writer, "serialNumber", serialNumber);
        addAttribute(writer, "vendor", vendor);
        addAttribute(writer, "group", group);
        addAttribute(writer, "hasHypers", hasHypers);
        addAttribute(writer, "spindleId", spindleId);
        addAttribute(writer, "isFailed", isFailed);
        addAttribute(writer, "externalArrayId", externalArrayId);
        addAttribute(writer, "externalDeviceName", externalDeviceName);
        addAttribute(writer, "externalWwn", externalWwn);
        addAttribute(writer, "daNumber", daNumber);
        addAttribute(writer, "directorIdent", directorIdent);
        // The XML names differ from the field names: spareDisk is written as isSpareDisk and
        // hotSpare as isHotSpare.
        addAttribute(writer, "isSpareDisk", spareDisk);
        addAttribute(writer, "isHotSpare", hotSpare);
    }

    public void setExternalDeviceName(String externalDeviceName) {
        this.externalDeviceName = externalDeviceName;
    }

    public void setExternalWwn(String externalWwn) {
        this.externalWwn = externalWwn;
    }

    public String getExternalWwn() {
        return externalWwn;
    }

    public void setExternalArrayId(String externalArrayId) {
        this.externalArrayId = externalArrayId;
    }

    public void setDaNumber(String daNumber) {
        this.daNumber = daNumber;
    }

    public void setDirectorIdent(String directorIdent) {
        this.directorIdent = directorIdent;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * True only for a local disk whose model reads "N/A" in any letter case; a null model or any
     * external disk never counts as invalid.
     */
    public boolean isInvalid() {
        return "N/A".equalsIgnoreCase(model) && !isExternal();
    }

    /**
     * Returns null until setSpareDisk is called, so callers must not unbox the result without a
     * check.
     */
    public Boolean isSpareDisk() {
        return spareDisk;
    }

    public void setSpareDisk(Boolean spareDisk) {
        this.spareDisk = spareDisk;
    }

    public Boolean isHotSpare() {
        return hotSpare;
    }

    public void setHotSpare(Boolean hotSpare) {
        this.hotSpare = hotSpare;
    }

    /**
     * Identifies a disk within one instance; equality, hashing, ordering and toString all use the
     * same three fields.
     */
    public static final class SymKey implements Key<SymKey> {
        private final SymmetrixInstance.SymKey symmetrixInstanceKey;
        private final String name;
        private final boolean isExternal;

        /**
         * Shorthand for a local disk key, the same as passing false to the three-argument
         * constructor.
         */
        public SymKey(SymmetrixInstance.SymKey symmetrixInstanceKey, String name) {
            this.symmetrixInstanceKey = symmetrixInstanceKey;
            this.name = name;
            this.isExternal = false;
        }

        public SymKey(SymmetrixInstance.SymKey symmetrixInstanceKey, String name, boolean external) {
            this.symmetrixInstanceKey = symmetrixInstanceKey;
            this.name = name;
            this.isExternal = external;
        }

        public SymmetrixInstance.SymKey getSymmetrixInstanceKey() {
            return symmetrixInstanceKey;
        }

        public String getName() {
            return name;
        }

        public boolean isExternal() {
            return isExternal;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SymKey that = (SymKey) o;

            // The instance key and name are compared null-safely, and then the external flag must
            // match as well.
            if (symmetrixInstanceKey != null ? !symmetrixInstanceKey.equals(that.symmetrixInstanceKey) : that.symmetrixInstanceKey != null)
                return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            if (isExternal != that.isExternal) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            int result = symmetrixInstanceKey != null ? symmetrixInstanceKey.hashCode() : 0;
            result = 29 * result + (name != null ? name.hashCode() : 0);
            // Adds the flag using the same 1231/1237 values as Boolean.hashCode, after the running
            // result is multiplied by 29 at each step.
            result = 29 * result + (isExternal ? 1231 : 1237);
            return result;
        }

        /**
         * Orders by instance, then name, then the flag, with local (false) before external (true);
         * the instance key and name must be non-null.
         */
        @Override
        public int compareTo(SymKey otherKey) {

            int i;

            i = symmetrixInstanceKey.compareTo(otherKey.symmetrixInstanceKey);
            if (i != 0) return i;

            i = name.compareTo(otherKey.name);
            if (i != 0) return i;

            return Boolean.valueOf(isExternal).compareTo(Boolean.valueOf(otherKey.isExternal));
        }

        @Override
        public String toString() {
            // Renders, e.g., "<instance>:d12:external", or ":local" for a local disk.
            return symmetrixInstanceKey.toString()+':'+name+":"+(isExternal?"external":"local");
        }
    }
}

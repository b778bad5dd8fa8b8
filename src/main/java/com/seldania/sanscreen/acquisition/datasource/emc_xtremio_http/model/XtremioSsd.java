/*
 * Holds the attributes of one SSD read from an XtremIO array, created under its parent brick; the
 * @NodeAttribute fields are filled through plain setters. On top of storage it derives a vendor
 * and a model by splitting the trimmed model name at its first whitespace character. It also wraps
 * the KiB size as a Capacity, checks the enabled state by exact text match, and tests membership
 * in a DPG by matching the stored DPG id and state.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.util.Capacity;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 *  Mapping structure for XtremIO SSD data model.
 *
 *  The annotated instance fields are the SSD node attributes.
 */
public class XtremioSsd extends XtremioBase<XtremioBrick> {

    @NodeAttribute
    private String modelName = null;
    @NodeAttribute
    private String serialNumber = null;
    @NodeAttribute
    private String partNumber = null;
    /**
     * Starts at -1, so an SSD whose slot was never set can be told apart from one in slot 0.
     */
    @NodeAttribute
    private int slotNum = -1;
    @NodeAttribute
    private long sizeKib = 0;
    @NodeAttribute
    private long spaceInUseKib = 0;
    @NodeAttribute
    private XtremioHealthState healthState = null;
    @NodeAttribute
    private String healthStateRaw = null;
    @NodeAttribute
    private String enabledState = null;
    /**
     * Boxed so that an SSD with no reported DPG keeps null; belongsTo then matches only a DPG
     * whose id is also null.
     */
    @NodeAttribute
    private Long dpgId = null;
    @NodeAttribute
    private String dpgState = null;

    XtremioSsd(XtremioBrick parent) {
        // Passes the simple class name, "XtremioSsd", as the node type. The package-private
        // constructor means SSDs are created only from inside this package.
        super(XtremioSsd.class.getSimpleName(), parent);
    }

    //
    //  SSD attributes
    //

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Returns the vendor from the model name.
     * @return the first word of the trimmed model name. If the
     * model name has no whitespace then null.
     */
    public String getDiskVendor() {
        // Trims first, so leading blanks cannot yield an empty vendor. For "  ABC X1 200GB " the
        // trimmed text is "ABC X1 200GB", the first whitespace is at index 3, and the result is
        // "ABC". A single word such as "ABC", or an empty or null name, gives null.
        String modelName = StringUtils.trim(this.modelName);
        if (modelName != null) {
            int index = indexOfWhitespace(modelName);
            if (index > 0) {
                return modelName.substring(0, index);
            }
        }
        return null;
    }

    /**
     * Returns the model from the model name.
     * @return the rest of the model name after the first word, trimmed.
     * If not found or empty then null.
     */
    public String getDiskModel() {
        String modelName = StringUtils.trim(this.modelName);
        if (modelName != null) {
            int index = indexOfWhitespace(modelName);
            if (index > 0) {
                // Skips the separator and trims the rest, so runs of spaces between words
                // collapse. "ABC   X1 200GB" gives "X1 200GB". A name made of one word gives -1
                // from the search, and so null.
                String model = modelName.substring(index + 1).trim();
                if (!model.isEmpty()) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Uses Character.isWhitespace, so tabs and other whitespace split the name as well as spaces.
     * Returns -1 for null or when no whitespace is found.
     */
    private static int indexOfWhitespace(String str) {
        if (str != null) {
            int len = str.length();
            for (int i=0; i<len; i++) {
                if (Character.isWhitespace(str.charAt(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public int getSlotNum() {
        return slotNum;
    }

    public void setSlotNum(int slotNum) {
        this.slotNum = slotNum;
    }

    public long getSizeKib() {
        return sizeKib;
    }

    public Capacity getSize() {
        // Treats sizeKib as a count of 1024-byte units. The default of 0 gives a zero-size
        // Capacity, not null.
        return Capacity.create(getSizeKib(), Capacity.Unit.KB_1024);
    }

    public void setSizeKib(long sizeKib) {
        this.sizeKib = sizeKib;
    }

    public long getSpaceInUseKib() {
        return spaceInUseKib;
    }

    public void setSpaceInUseKib(long spaceInUseKib) {
        this.spaceInUseKib = spaceInUseKib;
    }

    public XtremioHealthState getHealthState() {
        return healthState;
    }

    public void setHealthState(XtremioHealthState healthState) {
        this.healthState = healthState;
    }

    public String getHealthStateRaw() {
        return healthStateRaw;
    }

    public void setHealthStateRaw(String healthStateRaw) {
        this.healthStateRaw = healthStateRaw;
    }

    public String getEnabledState() {
        return enabledState;
    }

    public void setEnabledState(String enabledState) {
        this.enabledState = enabledState;
    }

    public boolean isEnabled() {
        // Case-sensitive exact match: "Enabled", "disabled" or a null state all give false.
        return "enabled".equals(getEnabledState());
    }

    //
    // Source DPG attributes
    //

    public Long getDpgId() {
        return dpgId;
    }

    public void setDpgId(Long dpgId) {
        this.dpgId = dpgId;
    }

    public String getDpgState() {
        return dpgState;
    }

    public void setDpgState(String dpgState) {
        this.dpgState = dpgState;
    }

    public boolean belongsTo(XtremioDpg dpg) {
        // True only when the DPG is non-null, its id equals dpgId under Objects.equals, and the
        // state is exactly "in_rg". An SSD carrying the right id in any other state does not
        // count.
        return dpg != null && Objects.equals(dpg.getId(), getDpgId()) && "in_rg".equals(getDpgState());
    }
}

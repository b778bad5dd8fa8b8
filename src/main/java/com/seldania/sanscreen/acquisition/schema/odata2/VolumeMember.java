package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

/**
 * A volume member is held by a MetaVolume and defines the underlying volumes for the Meta.
 *
 */
public class VolumeMember extends BaseVolume<MetaVolume> {

    private final int rank;
    private Integer cylinders = null;
    private final VolumeCapacity capacity;

    /**
     * Constructor. Creates a new VolumeMember as a child to the specified parent.
     *
     * @param parent VolumeMember's parent. Must not be null.
     * @param name Name of new VolumeMember
     * @param rank Member rank. Must start at 1 (one-based).
     * @throws SchemaException in case rank is less than 1.
     */
    VolumeMember(MetaVolume parent, String name, int rank,
                 StoragePool storagePool, Qtree qtree, boolean isDrPackageInstalled) throws SchemaException {

        // A member's storage is the parent of its MetaVolume.
        super(parent, parent.getParent(), "VolumeMember", name, storagePool, qtree, isDrPackageInstalled);
        // The rank is one-based, so zero and negatives are rejected before any field is assigned.
        if(rank <= 0) {
            throw new SchemaException(this.getNodeName() + " Type require rank which is one based");
        }
        this.rank = rank;
        // Each member has its own capacity. MetaVolume raw capacity is summed from these.
        this.capacity = new VolumeCapacity(this);
    }

    @Override
    public Storage getStorage() {
        // Resolved through the owning MetaVolume rather than stored on the member.
        return getVolume().getStorage();
    }

    public Volume getVolume() {
        return getParent();
    }

    public Integer getRank() {
        return rank;
    }


    public Integer getCylinders() {
        return cylinders;
    }

    public void setCylinders(Integer cylinders) {
        this.cylinders = cylinders;
    }

    public VolumeCapacity getCapacity() {
        return capacity;
    }

    public void setRedundancy(String redundancy) {
        capacity.setRedundancy(redundancy);
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {

        super.marshallAttributes(writer);

        // Storage specific attributes
        addAttribute(writer, "Rank", getRank());
        addAttribute(writer, "Cylinders", getCylinders());
        addAttribute(writer, "DiskGroup", diskGroup);
        addAttribute(writer, "CapacityMB", getCapacity().getCapacity(), Capacity.Unit.MB_1024);
        addAttribute(writer, "RawCapacityMB", getCapacity().getRawCapacity(), Capacity.Unit.MB_1024);
        addAttribute(writer, "UsedCapacityMB", getCapacity().getUsedCapacity(), Capacity.Unit.MB_1024);
        addAttribute(writer, "Redundancy", getCapacity().getRedundancy());
    }
}

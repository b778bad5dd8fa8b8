/*
 * Models a device group under a StorageRoot, identified by a required name and a required storage
 * management id and holding an optional type and a sorted set of volume references. The
 * constructor validates both identifiers before building the DeviceGroupKey, so every instance has
 * a key. marshallAttributes writes the three scalar values, and marshallChildren writes one
 * VolumeRef element per reference pair. The set is ordered by VolPrefComparator.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.acqutil.Pair;
import com.seldania.sanscreen.acquisition.common.XmlUtils;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * DeviceGroup schema element.
 * <p/>
 */
public class DeviceGroup extends XMLNode<StorageRoot> {
    private String type = null;
    /**
     * Order and uniqueness in this set come from VolPrefComparator, so two pairs whose string
     * forms match are stored as a single reference.
     */
    private final VolumeRefSet volumeRefs = new VolumeRefSet(new DeviceGroup.VolPrefComparator());
    private final DeviceGroup.DeviceGroupKey key;


    DeviceGroup(StorageRoot parent, String Name, String S_M_ID) throws SchemaException {
        super(parent, "DeviceGroup");

        // StringUtils.isEmpty rejects both null and "", which means the key's requireNonNull check
        // below never fires from this path.
        if (StringUtils.isEmpty(Name)) {
            throw new SchemaException(getNodeName() + " must have non-empty name");
        }

        // Same null-or-empty rule as for the name, written out by hand.
        if (S_M_ID == null || S_M_ID.length() == 0) {
            throw new SchemaException(getNodeName() + " DeviceGroup must have non-empty storageManagementId");
        }

        this.key = new DeviceGroupKey(Name, S_M_ID);
    }

    @Override
    public final DeviceGroupKey getKey() {
        return key;
    }

    @Override
    public final StorageRoot getRoot() {
        return getParent();
    }

    public final String getName() {
        return key.getName();
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getStorageManagementID() {
        return key.getStorageManagementID();
    }

    public final VolumeRefSet getVolumeRefs() {
        return volumeRefs;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException {
        addAttribute(writer, "Name", getName());
        addAttribute(writer, "Type", type);
        addAttribute(writer, "StorageManagementId", getStorageManagementID());
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Each pair's y value becomes the Name attribute and its x value becomes StorageIp, with
        // both escaped for XML attribute context.
        for(Pair <String, String> volumeRef: volumeRefs){
            addTabulation(writer, tabs);
            writer.append("<").append("VolumeRef").append(' ');
            writer.append("Name=\"").append(XmlUtils.escapeAttribute(volumeRef.y)).append("\" ");
            writer.append("StorageIp=\"").append(XmlUtils.escapeAttribute(volumeRef.x)).append("\" ");
            writer.append("/>").append(lineSeperator);
        }
    }

    public static class VolumeRefSet extends TreeSet<Pair<String, String>> {
        public VolumeRefSet(Comparator<? super Pair<String, String> > c) {
            super(c);
        }
    }

    public static final class DeviceGroupKey extends MultiPartKey<DeviceGroup.DeviceGroupKey> {
        private final String name;
        private final String storageManagementID;

        public DeviceGroupKey(String name, String Storagemanagementid) {
            // Only the name is null-checked here; the storage management id is stored as given.
            this.name = Objects.requireNonNull(name);
            this.storageManagementID = Storagemanagementid;

        }

        public final String getName() {
            return name;
        }

        public final String getStorageManagementID() {
            return storageManagementID;
        }

        @Override
        protected List<Comparable> getParts() {
            // The parts are listed name first, then storage management id, and this list is what
            // the MultiPartKey base class receives for the key.
            return Arrays.asList(name, storageManagementID);
        }
    }
    static class VolPrefComparator implements Comparator<Pair<String, String>>, Serializable {
        @Override
        public int compare(Pair<String, String> o1, Pair<String, String> o2) {
            // Comparison is by the pairs' string forms, so ordering and duplicate detection depend
            // entirely on Pair.toString.
            return o1.toString().compareTo(o2.toString());
        }
    }
}

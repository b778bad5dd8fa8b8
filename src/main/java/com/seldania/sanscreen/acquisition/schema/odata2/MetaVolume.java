/*
 * Models a volume built from member volumes, kept in a Members map that this volume owns. It has
 * no storage pool of its own: getStoragePool throws, getUnderlyingStoragePool returns null, and
 * each member is created with its own pool or qtree instead. Marshalling writes a Meta attribute
 * that is "true" only when members exist, and a "Members" group after the inherited children.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

/**
 * This class represents a meta volume in the SanScreen XML schema.
 *
 */
public class MetaVolume extends Volume {
    /**
     * Created with this volume as owner, so the map is in place before any member is made.
     */
    protected final Members members = new Members(this);

    MetaVolume(Storage storage, String oid, StoragePool storagePool, Qtree qtree,boolean isDrPackageInstalled) throws SchemaException {
        super(storage, oid, storagePool, qtree, isDrPackageInstalled);
    }

    @Override
    @Deprecated
    public final StoragePool getStoragePool() {
        throw new RuntimeException("Cannot access a storage pool from a metavolume");
    }

    @Override
    public StoragePool getUnderlyingStoragePool() { return null;}

    public Members getMembers() {
        return this.members;
    }

    public VolumeMember createVolumeMember(String memberId, int sequence, StoragePool storagePool) throws SchemaException {
        // Every member inherits this volume's DR package flag; the pool-based and qtree-based
        // overloads differ only in which of the two they pass.
        return new VolumeMember(this, memberId, sequence, storagePool, null, this.isDrPackageInstalled());
    }

    public VolumeMember createVolumeMember(String memberId, int sequence, Qtree qtree) throws SchemaException {
        return new VolumeMember(this, memberId, sequence, null, qtree, this.isDrPackageInstalled());
    }

    @Deprecated
    public VolumeMember createVolumeMember(String memberId, int sequence) throws SchemaException {
        return new VolumeMember(this, memberId, sequence, null, null, this.isDrPackageInstalled());
    }

    @Override
    protected void marshallAttributes(Writer writer)
            throws IOException, SchemaException {
        super.marshallAttributes(writer);
        // With zero members Meta is written as "false"; one member or more gives "true".
        addAttribute(writer, "Meta", Boolean.toString(this.members.size()>0));
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs)
            throws IOException, SchemaException {
        super.marshallChildren(writer, tabs);
        // Runs after the parent's children, so the Members group comes last in the element.
        addAllChildrenUnderNode(writer,"Members",this.members.values(), tabs);
    }
}

/*
 * Keeps one server sample set per pair of element type and device key, and creates each set on
 * first request. Creation uses reflection on a fixed map from element type to sample set class.
 * The typed getCreate getters all go through the generic getCreateSampleSet and cast its result,
 * while getSampleSet only looks up and discardSampleSet and clear remove entries. The shared state
 * is the one table, and the synchronized methods guard it with the instance monitor, so lookup and
 * insertion happen as a single step.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Table;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

public class PerformanceData implements Serializable
{
    /**
     * Fixed stream identifier, so that serialized instances of this Serializable class stay
     * readable while the class changes compatibly.
     */
    private static final long serialVersionUID = -7832931865563818252L;

    /**
     * Maps 13 element types to their sample set class; getCreateSampleSet looks up the public
     * constructor taking a DeviceKey, so each listed class needs one. Any element type not listed
     * here makes getCreateSampleSet throw IllegalArgumentException.
     */
    private static final ImmutableMap<ElementType,Class<? extends ServerSampleSet>> SAMPLE_SET_CLASSES;
    static
    {
        ImmutableMap.Builder<ElementType,Class<? extends ServerSampleSet>> builder = new ImmutableMap.Builder<>();

        builder.put(ElementType.STORAGE, ServerStorageSampleSet.class);
        builder.put(ElementType.STORAGE_NODE, ServerStorageNodeSampleSet.class);
        builder.put(ElementType.STORAGE_POOL_DISK, ServerStoragePoolSampleSet.class);
        builder.put(ElementType.STORAGE_VIRTUAL_MACHINE, ServerStorageVirtualMachineSampleSet.class);
        builder.put(ElementType.DISK, ServerDiskSampleSet.class);
        builder.put(ElementType.VOLUME, ServerVolumeSampleSet.class);
        builder.put(ElementType.INTERNAL_VOLUME, ServerInternalVolumeSampleSet.class);
        builder.put(ElementType.QTREE, ServerQtreeSampleSet.class);
        builder.put(ElementType.HYPERVISOR, ServerHypervisorSampleSet.class);
        builder.put(ElementType.VIRTUAL_MACHINE, ServerVirtualMachineSampleSet.class);
        builder.put(ElementType.VIRTUAL_DISK, ServerVirtualDiskSampleSet.class);
        builder.put(ElementType.DATASTORE, ServerDataStoreSampleSet.class);
        builder.put(ElementType.PORT, ServerPortSampleSet.class);

        SAMPLE_SET_CLASSES = builder.build();
    }

    /**
     * Rows are element types and columns are device keys. The create arguments only size the
     * table, expecting 13 rows of about 4 devices each, and it grows past that.
     */
    private final Table<ElementType, DeviceKey, ServerSampleSet> sampleSetsByElementType =
            HashBasedTable.create(SAMPLE_SET_CLASSES.size(), 4);

    public boolean isEmpty()
    {
        return sampleSetsByElementType.isEmpty();
    }

    /**
     * The cast matches because SAMPLE_SET_CLASSES pairs STORAGE with ServerStorageSampleSet, and a
     * stored set for this pair can only have been built from that entry; the other typed getters
     * follow the same pattern.
     */
    public ServerStorageSampleSet getCreateStorageSampleSet(DeviceKey deviceKey)
    {
        ServerSampleSet<ServerStorageSample> sampleSet = getCreateSampleSet(ElementType.STORAGE, deviceKey);
        return (ServerStorageSampleSet) sampleSet;
    }

    public ServerStorageNodeSampleSet getCreateStorageNodeSampleSet(DeviceKey deviceKey)
    {
        ServerSampleSet<ServerStorageNodeSample> sampleSet = getCreateSampleSet(ElementType.STORAGE_NODE, deviceKey);
        return (ServerStorageNodeSampleSet) sampleSet;
    }

    public ServerStorageVirtualMachineSampleSet getCreateStorageVmSampleSet(DeviceKey deviceKey)
    {
        ServerSampleSet<ServerStorageVirtualMachineSample> sampleSet = getCreateSampleSet(ElementType.STORAGE_VIRTUAL_MACHINE, deviceKey);
        return (ServerStorageVirtualMachineSampleSet) sampleSet;
    }

    /**
     * Uses the STORAGE_POOL_DISK element type, which the class map pairs with
     * ServerStoragePoolSampleSet.
     */
    public ServerStoragePoolSampleSet getCreateStoragePoolSampleSet(DeviceKey deviceKey)
    {
        ServerSampleSet<ServerStoragePoolDiskSample> sampleSet = getCreateSampleSet(ElementType.STORAGE_POOL_DISK, deviceKey);
        return (ServerStoragePoolSampleSet) sampleSet;
    }

    public ServerDiskSampleSet getCreateDiskSampleSet(DeviceKey deviceKey)
    {
        ServerSampleSet<ServerDiskSample> sampleSet = getCreateSampleSet(ElementType.DISK, deviceKey);
        return (ServerDiskSampleSet) sampleSet;
    }

    public ServerVolumeSampleSet getCreateVolumeSampleSet(DeviceKey deviceKey)
    {
        ServerSampleSet<ServerVolumeSample> sampleSet = getCreateSampleSet(ElementType.VOLUME, deviceKey);
        return (ServerVolumeSampleSet) sampleSet;
    }

    public ServerInternalVolumeSampleSet getCreateInternalVolumeSampleSet(DeviceKey deviceKey)
    {
        ServerSampleSet<ServerInternalVolumeSample> sampleSet = getCreateSampleSet(ElementType.INTERNAL_VOLUME, deviceKey);
        return (ServerInternalVolumeSampleSet) sampleSet;
    }

    public ServerQtreeSampleSet getCreateQTreeSampleSet(DeviceKey deviceKey)
    {
        ServerSampleSet<ServerQtreeSample> sampleSet = getCreateSampleSet(ElementType.QTREE, deviceKey);
        return (ServerQtreeSampleSet) sampleSet;
    }

    public ServerHypervisorSampleSet getCreateHypervisorSampleSet(DeviceKey deviceKey)
    {
        ServerSampleSet<ServerHypervisorSample> sampleSet = getCreateSampleSet(ElementType.HYPERVISOR, deviceKey);
        return (ServerHypervisorSampleSet) sampleSet;
    }

    public ServerVirtualMachineSampleSet getCreateVirtualMachineSampleSet(DeviceKey deviceKey)
    {
        ServerSampleSet<ServerVirtualMachineSample> sampleSet = getCreateSampleSet(ElementType.VIRTUAL_MACHINE, deviceKey);
        return (ServerVirtualMachineSampleSet) sampleSet;
    }

    public ServerVirtualDiskSampleSet getCreateVirtualDiskSampleSet(DeviceKey deviceKey)
    {
        ServerSampleSet<ServerVirtualDiskSample> sampleSet = getCreateSampleSet(ElementType.VIRTUAL_DISK, deviceKey);
        return (ServerVirtualDiskSampleSet) sampleSet;
    }

    public ServerDataStoreSampleSet getCreateDataStoreSampleSet(DeviceKey deviceKey)
    {
        ServerSampleSet<ServerDataStoreSample> sampleSet = getCreateSampleSet(ElementType.DATASTORE, deviceKey);
        return (ServerDataStoreSampleSet) sampleSet;
    }

    public ServerPortSampleSet getCreatePortSampleSet(DeviceKey deviceKey)
    {
        ServerSampleSet<ServerPortSample> sampleSet = getCreateSampleSet(ElementType.PORT, deviceKey);
        return (ServerPortSampleSet) sampleSet;
    }


    /**
     * Lookup and insertion run under the instance lock, so two callers asking for the same pair
     * receive the same instance. For example, the first call for (DISK, k) builds a
     * ServerDiskSampleSet for k and stores it, and the next call returns that stored set.
     */
    public synchronized <SS extends ServerSample> ServerSampleSet<SS> getCreateSampleSet(ElementType elementType, DeviceKey deviceKey)
    {
        Objects.requireNonNull(deviceKey);
        Objects.requireNonNull(elementType);
        // The result is cast unchecked to the caller's SS, so the caller must pass an element type
        // whose set really holds SS samples.
        ServerSampleSet<SS> serverSampleSet = sampleSetsByElementType.get(elementType, deviceKey);
        if (serverSampleSet == null)
        {
            try
            {
                Class<?> clazz = SAMPLE_SET_CLASSES.get(elementType);
                // The map has no entry for this element type, so the failure is reported with its
                // name rather than as a reflection error.
                if (clazz == null)
                {
                    throw new IllegalArgumentException("No matching class for element " + elementType.getName());
                }
                Constructor<?> constructor = clazz.getConstructor(DeviceKey.class);
                // Any exception from the constructor arrives wrapped in InvocationTargetException
                // and is rethrown below as IllegalArgumentException with the cause attached.
                serverSampleSet = (ServerSampleSet<SS>) constructor.newInstance(deviceKey);
                // The set is stored only after construction succeeds, so a failed attempt leaves
                // no entry and the next call tries again.
                sampleSetsByElementType.put(elementType, deviceKey, serverSampleSet);
            }
            catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e)
            {
                throw new IllegalArgumentException("Failed to create server sample set", e);
            }
        }
        return serverSampleSet;
    }

    /**
     * Pure lookup that returns null when no set exists for the pair and never creates one.
     */
    public synchronized <SS extends ServerSample> ServerSampleSet<SS> getSampleSet(ElementType elementType,
        DeviceKey deviceKey)
    {
        Objects.requireNonNull(deviceKey);
        Objects.requireNonNull(elementType);
        return sampleSetsByElementType.get(elementType, deviceKey);
    }

    public synchronized void discardSampleSet(ElementType elementType,
        DeviceKey deviceKey)
    {
        // Removing a pair that is not present changes nothing.
        sampleSetsByElementType.remove(elementType, deviceKey);
    }

    /**
     * Copies the values before clearing, so the list returned to the caller keeps every set while
     * the table starts empty. An empty table returns an immutable empty list.
     */
    public synchronized Collection<ServerSampleSet> clear()
    {
        if (sampleSetsByElementType.isEmpty())
        {
            return Collections.emptyList();
        }
        ImmutableList<ServerSampleSet> result = ImmutableList.copyOf(sampleSetsByElementType.values());
        sampleSetsByElementType.clear();
        return result;
    }
}

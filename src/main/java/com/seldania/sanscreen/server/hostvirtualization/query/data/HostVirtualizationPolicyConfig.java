/*
 * Holds the host-virtualization approval policy: three boolean checks, the set of storage vendor
 * models chosen for approval, and the distinct vendor models found on storage devices in the
 * inventory. loadFromDB builds an instance by reading the flags and the model list from Param
 * under the fixed keys below and by scanning the inventory. saveInDB writes the same four values
 * back. The inventory-derived names are only read, never stored, and equals and hashCode leave
 * them out, so two configs compare equal when their persisted settings match. The class is
 * Serializable so instances can pass through the remote session interface.
 */
package com.seldania.sanscreen.server.hostvirtualization.query.data;

import com.soltevo.oci.platform.common.param.ParamException;
import com.soltevo.sanscreen.server.framework.Param;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.hostvirtualization.HostVirtualizationException;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class HostVirtualizationPolicyConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Param keys for the four persisted settings; loadFromDB and saveInDB share them, so renaming
     * one leaves an already stored value unreachable.
     */
    private static final String STORAGE_MODELS = "GLOBAL_APPROVE_VM_STORAGE_MODELS";
    private static final String SINGLE_STORAGE_PROCESSOR = "GLOBAL_APPROVE_VM_SINGLE_STORAGE_PROCESSOR";
    private static final String IDENTICAL_VOLUME_ACCESS = "GLOBAL_APPROVE_VM_IDENTICAL_VOLUME_ACCESS";
    private static final String IDENTICAL_VOLUME_LUN = "GLOBAL_APPROVE_VM_IDENTICAL_VOLUME_LUN";

    private boolean singleStorageProcessor;
    private boolean identicalVolumeAccess;
    private boolean identicalVolumeLun;
    /**
     * Vendor/model strings from storage devices, one per case-insensitive value; filled only at
     * load time and never persisted.
     */
    private Set<String> existingStorageVendorModelNames;
    /**
     * Models chosen in the policy, persisted under STORAGE_MODELS.
     */
    private Set<String> selectedStorageVendorModels;

    /**
     * Keeps the given sets by reference without copying, so later changes made through those sets
     * show in this config.
     */
    public HostVirtualizationPolicyConfig(boolean singleStorageProcessor, boolean identicalVolumeAccess, boolean identicalVolumeLun,
                                          Set<String> existingStorageVendorModelNames,
                                          Set<String> selectedStorageVendorModels) {
        this.existingStorageVendorModelNames = existingStorageVendorModelNames;
        this.identicalVolumeAccess = identicalVolumeAccess;
        this.identicalVolumeLun = identicalVolumeLun;
        this.selectedStorageVendorModels = selectedStorageVendorModels;
        this.singleStorageProcessor = singleStorageProcessor;
    }

    /**
     * This set has no setter and comes only from the constructor.
     */
    public Set<String> getExistingStorageVendorModelNames() {
        return existingStorageVendorModelNames;
    }

    public boolean isIdenticalVolumeAccess() {
        return identicalVolumeAccess;
    }

    public boolean isIdenticalVolumeLun() {
        return identicalVolumeLun;
    }

    public boolean isSingleStorageProcessor() { return singleStorageProcessor; }

    public Set<String> getSelectedStorageVendorModels() {
        return selectedStorageVendorModels;
    }

    public void setIdenticalVolumeAccess(boolean identicalVolumeAccess) {
        this.identicalVolumeAccess = identicalVolumeAccess;
    }

    public void setIdenticalVolumeLun(boolean identicalVolumeLun) {
        this.identicalVolumeLun = identicalVolumeLun;
    }

    public void setSelectedStorageVendorModels(Set<String> selectedStorageVendorModels) {
        this.selectedStorageVendorModels = selectedStorageVendorModels;
    }

    public void setSingleStorageProcessor(boolean singleStorageProcessor) {
        this.singleStorageProcessor = singleStorageProcessor;
    }

    /**
     * Reads each flag with true as the fallback value passed to Param, then copies the stored
     * model list into a new HashSet, which drops duplicates and gives the caller a set it may
     * modify.
     */
    public static HostVirtualizationPolicyConfig loadFromDB(Inventory inventory)
    {
        boolean singleStorageProcessor = Param.getInstance().getBoolean(SINGLE_STORAGE_PROCESSOR, true);
        boolean identicalVolumeAccess  = Param.getInstance().getBoolean(IDENTICAL_VOLUME_ACCESS,  true);
        boolean identicalVolumeLun     = Param.getInstance().getBoolean(IDENTICAL_VOLUME_LUN,     true);
        Set<String> selectedStorageVendorModels = new HashSet<>(Arrays.asList(Param.getInstance().getStrings(STORAGE_MODELS)));
        Set<String> existingStorageVendorModelNames = calcExistingStorageVendorModelNames(inventory);
        return new HostVirtualizationPolicyConfig(singleStorageProcessor, identicalVolumeAccess, identicalVolumeLun,
                                                  existingStorageVendorModelNames, selectedStorageVendorModels);
    }

    /**
     * Collects the distinct vendor models of STORAGE devices, comparing case-insensitively but
     * keeping the spelling met first; the lower-case set serves only as a seen-marker. Example:
     * devices with "Ab 7", "AB 7" and "Cd 2" in that order give {"Ab 7", "Cd 2"}.
     */
    private static Set<String> calcExistingStorageVendorModelNames(Inventory inventory) {
        Set<String> existingStorageVendorModelNames = new HashSet<>();
        Set<String> lowerCaseStorageVendorModelNames = new HashSet<>();
        for (Device storage : inventory.getDeviceByType(ObjectType.STORAGE))
        {
            String vendorModel = storage.getVendorModel();
            // add returns false for a lower-case value already seen, which is how later case
            // variants are skipped; devices with a null vendor model are ignored.
            if (vendorModel != null && lowerCaseStorageVendorModelNames.add(vendorModel.toLowerCase()))
            {
                existingStorageVendorModelNames.add(vendorModel);
            }
        }
        return existingStorageVendorModelNames;
    }

    /**
     * Writes the three flags and the selected models but not the inventory-derived names, which
     * loadFromDB recomputes. The model set is turned into a String array of matching size. A
     * ParamException is rethrown as HostVirtualizationException whose message holds this config's
     * toString text.
     */
    public static void saveInDB(HostVirtualizationPolicyConfig hostVirtualizationPolicyConfig) throws HostVirtualizationException {
        try
        {
            Param.getInstance().setBoolean(SINGLE_STORAGE_PROCESSOR, hostVirtualizationPolicyConfig.isSingleStorageProcessor() );
            Param.getInstance().setBoolean(IDENTICAL_VOLUME_ACCESS, hostVirtualizationPolicyConfig.isIdenticalVolumeAccess() );
            Param.getInstance().setBoolean(IDENTICAL_VOLUME_LUN,    hostVirtualizationPolicyConfig.isIdenticalVolumeLun() );
            Param.getInstance().setStrings(STORAGE_MODELS, hostVirtualizationPolicyConfig.getSelectedStorageVendorModels().toArray(
                    new String[hostVirtualizationPolicyConfig.getSelectedStorageVendorModels().size()]));
        }
        catch (ParamException e) {
            throw new HostVirtualizationException("Failed to set Host Vistualization Policy Config: " + hostVirtualizationPolicyConfig, e);
        }
    }

    @Override
    public String toString() {
        // Lists all five fields, including the inventory-derived names that equals ignores.
        return "HostVirtualizationPolicyConfig{" +
                "existingStorageVendorModelNames=" + existingStorageVendorModelNames +
                ", singleStorageProcessor=" + singleStorageProcessor +
                ", identicalVolumeAccess=" + identicalVolumeAccess +
                ", identicalVolumeLun=" + identicalVolumeLun +
                ", selectedStorageVendorModels=" + selectedStorageVendorModels +
                '}';
    }

    /**
     * Compares the three flags and the selected models only, so configs loaded against different
     * inventories can still be equal; a null selected set equals only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HostVirtualizationPolicyConfig that = (HostVirtualizationPolicyConfig) o;

        if (identicalVolumeAccess != that.identicalVolumeAccess) return false;
        if (identicalVolumeLun != that.identicalVolumeLun) return false;
        if (singleStorageProcessor != that.singleStorageProcessor) return false;
        if (selectedStorageVendorModels != null ? !selectedStorageVendorModels.equals(that.selectedStorageVendorModels) : that.selectedStorageVendorModels != null) return false;

        return true;
    }

    /**
     * Combines the same four fields as equals with factor 31, which keeps the two consistent.
     * Example: all flags true and an empty selected set give 1, 32, 993 and then 30783.
     */
    @Override
    public int hashCode() {
        int result = (singleStorageProcessor ? 1 : 0);
        result = 31 * result + (identicalVolumeAccess ? 1 : 0);
        result = 31 * result + (identicalVolumeLun ? 1 : 0);
        result = 31 * result + (selectedStorageVendorModels != null ? selectedStorageVendorModels.hashCode() : 0);
        return result;
    }
}

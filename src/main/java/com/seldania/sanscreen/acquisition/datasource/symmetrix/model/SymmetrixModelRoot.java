/*
 * Serves as the root of an acquired Symmetrix model: it holds at most one SymmetrixInstance plus
 * optional SE name, SE version and builder set text, and marshals the instance as its child. Once
 * the model is built, checkIntegrity runs director, device, disk, pool and device-group checks
 * that all add messages to one shared set. Any message makes it log every entry and throw
 * IntegrityException; the instance must already exist, since checkIntegrity and getKeyString read
 * it without a null check.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice.MetaType;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.schema.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class SymmetrixModelRoot extends BaseModelRoot {
    private static final Logger logger = Logger.getLogger(SymmetrixModelRoot.class);

    /**
     * Set once by createAndSetSymmetrixInstance and null until then.
     */
    private SymmetrixInstance symmetrix;
    private String builderSet;
    private String seName;
    private String seVersion;

    public SymmetrixModelRoot() throws SchemaException {
        super();
    }

    /**
     * A second call throws SchemaException and leaves the first instance in place, so each root
     * carries at most one Symmetrix.
     */
    public SymmetrixInstance createAndSetSymmetrixInstance(String symId) throws SchemaException {
        if (symmetrix != null) {
            throw new SchemaException("ROOT Type requires only one instance of Symmetrix");
        }

        symmetrix = new SymmetrixInstance(this, symId);
        return symmetrix;
    }

    public SymmetrixInstance getSymmetrixInstance() {
        return symmetrix;
    }

    /**
     * The prefix comes from PackageContext, so the same text leads each log line the integrity
     * check writes.
     */
    public String getLogPrefix() {
        return PackageContext.getLogPrefix();
    }

    public void setBuilderSet(String builderSet) {
        this.builderSet = builderSet;
    }

    public String getSeName() {
        return seName;
    }

    public void setSeName(String seName) {
        this.seName = seName;
    }

    public String getSeVersion() {
        return seVersion;
    }

    public void setSeVersion(String seVersion) {
        this.seVersion = seVersion;
    }

    @Override
    public void addAttributesAndChildren() throws SchemaException {
        // The Symmetrix instance is the only child registered for marshaling.
        addMarshalingChild(symmetrix);
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // Base attributes go first; each optional attribute is written only when its value is
        // non-null.
        super.marshallAttributes(writer);

        if (seName != null) addAttribute(writer, "seName", seName);
        if (seVersion != null) addAttribute(writer, "seVersion", seVersion);
        if (builderSet != null) addAttribute(writer, "builderSet", builderSet);
    }

    /**
     * Check the model for the following integrity failures:
     * 1.  Incomplete directors and RDF directors of non-RDF type
     * 2.  Thin devices without pools or with dangling pool references
     * 3.  Thin devices with disk references
     * 4.  Devices whose meta type does not match their class or member list
     * 5.  Dangling disk references from devices and pools
     * 6.  Disks without a model
     * 7.  Dangling device references from pools and device groups
     * 8.  System pools or their devices with non-zero used capacity
     */
    @Override
    public void checkIntegrity() throws IntegrityException {
        // A set, so identical messages from several checks are logged and counted once, and their
        // log order is not fixed.
        Set<String> errors = new HashSet<>();

        checkDirectorIntegrity(errors);
        checkDeviceIntegrity(errors);
        checkDiskIntegrity(errors);
        checkPoolIntegrity(errors);
        checkDeviceGroupIntegrity(errors);

        // Example: two dangling disk references and one disk without a model give three entries,
        // three log lines after the header, and an exception message citing 3 violations.
        if (errors.size() > 0) {
            logger.error(getLogPrefix() + " - Model for symmetrix " + symmetrix.getSymId() + " failed.  Details:");
            for (String error : errors) {
                logger.error(getLogPrefix() + "\t - " + error);
            }

            throw new IntegrityException("Internal model of symmetrix " + symmetrix.getSymId() + " had " + errors.size() + " integrity violations.  More details in the log.");
        }
    }

    @Override
    public String getKeyString() {
        // Delegates to the instance key, so the instance must be created first.
        return symmetrix.getKey().toString();
    }

    /**
     * Flags directors whose key was not confirmed by a definition and RDF directors whose type is
     * anything but RDF.
     */
    private void checkDirectorIntegrity(Set<String> errors) {
        Collection<SymmetrixDirector> directors = symmetrix.getDirectors().values();

        errors.addAll(directors.stream()
                .filter(director -> !director.isKeyFromDefinition())
                .map(director -> "Definition for Director " + director.getCanonicalId() + " was not encountered.")
                .collect(Collectors.toList()));

        // RDF directors come from their own map, separate from the general director map checked
        // above.
        SymmetrixRDFDirectors rdfDirectors = symmetrix.getRDFDirectors();
        errors.addAll(rdfDirectors.values().stream()
                .filter(rdf -> rdf.getTypeEnum() != SymmetrixDirector.Type.RDF)
                .map(rdf -> "RDF director " + rdf.getCanonicalId() + " had non-RDF type: " + rdf.getTypeEnum())
                .collect(Collectors.toList()));
    }

    private void checkDeviceIntegrity(Set<String> errors) {
        // Each device in the main list goes through thin-provisioning checks, a meta-type check
        // and a disk-reference check, in that order; each disk key the instance's disk map cannot
        // resolve yields one message.
        for (SymmetrixBaseDevice device : symmetrix.getDevices().values()) {
            if (device.getThinProvisioned()) {
                // A thin device being deleted skips every remaining check in this loop, including
                // meta type and disk references.
                if (device instanceof SymmetrixDevice && ((SymmetrixDevice) device).isDeviceBeingDeleted()) {
                    continue;
                }

                //meta devices and VMAX3/PowerMax devices are not checked for pool references
                if (MetaType.Head != device.getMetaType() &&
                        !symmetrix.isVmax3OrPowerMax()) {
                    if (device.getPoolRef() == null) {
                        errors.add("Thin provisioned device " + device.getName() + " had no pool reference.");
                    } else {
                        SymmetrixDevicePool pool = symmetrix.getDevicePools().get(device.getPoolRef());
                        if (pool == null) {
                            errors.add("Thin provisioned device " + device.getName() + " had a dangling pool reference " + device.getPoolRef().getName());
                        } else {
                            // Only a used capacity above zero bytes is flagged; a null or zero
                            // used capacity on a system pool device passes.
                            if (pool.isSystemPool() &&
                                    device.getUsedCapacity() != null &&
                                    device.getUsedCapacity().value(Capacity.Unit.BYTE) > 0) {
                                errors.add("Device " + device.getName() + " using a system pool " + pool.getName() + " and has non-zero used capacity: " + device.getUsedCapacity().toString());
                            }
                        }
                    }
                }

                // Applies to every thin device not being deleted, heads and VMAX3/PowerMax devices
                // included, since it sits outside the pool-reference branch.
                if (device.getDiskRefs().size() > 0) {
                    errors.add("Thin provisioned device " + device.getName() + " had a non-zero disk reference: " + device.getDiskRefs().size());
                }
            }

            //validate meta type
            switch (device.getMetaType()) {
                // None requires a SymmetrixDevice, Head requires a SymmetrixMetaDevice whose
                // members include one named like the head, and Member is always an error here
                // because members belong in their head's map.
                case None:
                    if (!(device instanceof SymmetrixDevice)) {
                        errors.add("Traditional device " + device.getName() + " is not of maskable class type.");
                    }
                    break;
                case Head:
                    if (!(device instanceof SymmetrixMetaDevice)) {
                        errors.add("Meta device " + device.getName() + " is not of meta class type.");
                    } else {
                        SymmetrixMetaDevice metaDevice = (SymmetrixMetaDevice) device;
                        boolean foundHead = false;
                        for (SymmetrixMemberDevice member : metaDevice.getMemberDevices().values()) {
                            // The self-named member is the concatenated-hyper head; without it the
                            // head fails the check below.
                            if (member.getName().equals(metaDevice.getName())) foundHead = true;

                            //member references should only point to member type devices
                            if (member.getMetaType() != MetaType.Member) {
                                errors.add("Meta device " + device.getName() + " has a member reference for a non-member type device " + member.getName());
                            }
                        }

                        if (!foundHead) {
                            errors.add("Meta device " + device.getName() + " device list did not contain a  member reference to itself.");
                        }
                    }
                    break;
                case Member:
                    errors.add("Found a member device type in main device list: " + device.getName());
                    break;
                default:
                    errors.add("Device " + device.getName() + " had an unrecognized meta type: " + device.getMetaType());
                    break;
            }

            //validate disk references are valid
            errors.addAll(device.getDiskRefs().stream()
                    .filter(diskRef -> symmetrix.getDisks().get(diskRef) == null)
                    .map(diskRef -> "Device " + device.getName() + " had a reference to a non-existent disk: " + diskRef.getName())
                    .collect(Collectors.toList()));
        }
    }

    /**
     * Flags internal disks with no model; external disks are exempt.
     */
    private void checkDiskIntegrity(Set<String> errors) {
        errors.addAll(symmetrix.getDisks().values().stream()
                .filter(disk -> !disk.isExternal() && disk.getModel() == null)
                .map(disk -> "Disk " + disk.getName() + " had no model.")
                .collect(Collectors.toList()));
    }

    private void checkPoolIntegrity(Set<String> errors) {
        for (SymmetrixDevicePool pool : symmetrix.getDevicePools().values()) {
            Capacity deviceUsedCap = Capacity.create();

            // Each pool device key the device map cannot resolve yields a message and is skipped.
            for (SymmetrixDevice.SymKey deviceKey : pool.getDeviceRefs()) {
                if (symmetrix.getDevices().get(deviceKey) == null) {
                    errors.add("Pool " + pool.getName() + " had a dangling device reference: " + deviceKey.getName());
                    continue;
                }

                SymmetrixDevice device = symmetrix.getDevices().get(deviceKey);
                deviceUsedCap.add(device.getUsedCapacity());
            }

            // Pool disk keys are checked against the instance's disk map the same way.
            errors.addAll(pool.getDiskRefs().stream()
                    .filter(diskKey -> symmetrix.getDisks().get(diskKey) == null)
                    .map(diskKey -> "Pool " + pool.getName() + " had a dangling disk reference: " + diskKey.getName())
                    .collect(Collectors.toList()));

            // A system pool is flagged only when its own used capacity is non-null and above zero
            // bytes.
            if (pool.isSystemPool()) {
                if (pool.getUsedCapacity() != null &&
                        pool.getUsedCapacity().value(Capacity.Unit.BYTE) > 0) {
                    errors.add("System pool " + pool.getName() + " had a finite used capacity: " + pool.getUsedCapacity().toString());
                }
            }
        }
    }

    private void checkDeviceGroupIntegrity(Set<String> errors) {
        // Device groups are named by node name in messages, and each unresolved device reference
        // adds one message.
        for (SymmetrixDeviceGroup deviceGroup : symmetrix.getDeviceGroups().values()) {
            errors.addAll(deviceGroup.getDeviceRefs().stream()
                    .filter(deviceRef -> symmetrix.getDevices().get(deviceRef) == null)
                    .map(deviceRef -> "Device group " + deviceGroup.getNodeName() + " had a dangling device reference: " + deviceRef.getName())
                    .collect(Collectors.toList()));
        }
    }
}

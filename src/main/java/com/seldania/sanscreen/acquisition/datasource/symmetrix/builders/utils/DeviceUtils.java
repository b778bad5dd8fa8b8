package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.Utils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node.ElementValueMap;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDisk;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixMemberDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixMetaDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRaidType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.util.Capacity;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Helpers that normalise Symmetrix device names and fill in or merge device fields while devices
 * are built from parsed data.
 */
public class DeviceUtils {

    private static final Logger logger = Logger.getLogger(DeviceUtils.class);
    private static final String ZEROS = "0000";
    public static final String LOCK_ERROR = "The operation failed because another process has an exclusive lock on the local Symmetrix";
    public static final String INTERNAL_EMC_ERROR = "An internal error occurred during a SYMAPI operation.";


    /**
     * Figure out/translate the 'raid_s' setting from symmetrix 'show' data into number of disks.
     */
    public static void figureOutRaidSSetting(SymmetrixBaseDevice device, String raid_s_cfg) throws DataSourceErrorException {
        // Devices whose default RAID type is not RAID_S are left unchanged.
        if (device.getDeviceConfig().getDefaultRaidType() == SymmetrixRaidType.RAID_S) {
            // "RAID-S (7+1)"
            if (raid_s_cfg == null || (raid_s_cfg.length() != "RAID-S (7+1)".length()))
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Unknown RAID-S configuration : " + raid_s_cfg, null);
            // Index 8 holds the data-disk count, and one disk is added for parity. For example,
            // "RAID-S (7+1)" gives 8. A non-digit at index 8 throws NumberFormatException.
            device.setNumberOfDisks((1+Integer.parseInt(raid_s_cfg.substring(8, 9))));
        }
    }

    /**
     * Figure out if the device is encapsulated and if so fill in the object.
     *
     * @throws DataSourceErrorException
     */
    public static void figureOutEncapsulation(SymmetrixBaseDevice device, ElementValueMap elementMap) throws DataSourceErrorException {
        // Only the exact value "Yes" marks the device as encapsulated. Null or any other value
        // leaves the device untouched.
        String encapsulated = elementMap.getElementValue("encapsulated");
        if ("Yes".equals(encapsulated)) {
            device.setEncapsulated(true);
            device.setEncapsulatedWwn(elementMap.getElementValue("encapsulated_wwn"));
            device.setEncapsulatedArrayId(elementMap.getElementValue("encapsulated_array_id"));
            device.setEncapsulatedDeviceName(elementMap.getElementValue("encapsulated_device_name"));
        }
    }

    /**
     * Reformat a device name, which only in Hex and we want leading zeros in the name.
     */
    public static String formatDeviceName(String sym_devname) {
        // Names of up to 4 characters are left-padded with zeros, so "1A" becomes "001A". A
        // 5-character name with a leading '0' loses that zero, so "0ABCD" becomes "ABCD". Other
        // names are only uppercased. A null name throws.
        StringBuilder sb = new StringBuilder(sym_devname);
        if (sym_devname.length() <= 4) {
            sb.insert(0, ZEROS, 0, (4-sym_devname.length()));
        } else if (sym_devname.length() == 5 && sym_devname.charAt(0) == '0') {
            sb.deleteCharAt(0);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Reformat a device name, which only in Hex and we want leading zeros in the name.
     * Only for VMAX3 or PowerMax SID.
     */
    public static String formatDeviceName(String sym_devname, String symId) {
        // VMAX3 and PowerMax names keep their own width. A null symId falls back to the
        // zero-padding rule.
        if (symId != null && Utils.isVmax3OrPowerMaxSerialNumber(symId)) {
            return sym_devname.toUpperCase();
        } else {
            return formatDeviceName(sym_devname);
        }
    }

    /**
     * Convert the basic Scratch Device into the correct device type.  This includes either creating a new Device
     * instance and adding that to the list of devices in the SymmetrixInstance, retrieving the device from that
     * list in the SymmetrixInstance or just simply using the Scratch Device that was sent into the method.
     *
     * In any case the settings in the scratchDevice argument will be merged into the device 
     * returned out.
     *
     * Note: parent device may already in the symmetrix's device list.
     */
    public static SymmetrixBaseDevice convertScratchDeviceToMetaType(SymmetrixBaseDevice scratchDevice, SymmetrixBaseDevice.MetaType metaType) {
        // scratchDevice must have a parent. None always creates and registers a new device. Head
        // reuses a device already registered under the same key. Member reuses a registered
        // member, or else returns scratchDevice itself.
        SymmetrixInstance symmetrix = scratchDevice.getParent();
        SymmetrixBaseDevice newDevice;
        switch (metaType) {
        case None:
            newDevice = symmetrix.createDevice(scratchDevice.getName());
            symmetrix.getDevices().add((SymmetrixDevice) newDevice);
            break;

        case Head:
            SymmetrixDevice.SymKey deviceKey = new SymmetrixDevice.SymKey(symmetrix.getKey(), scratchDevice.getName());
            if (symmetrix.getDevices().containsKey(deviceKey)) {
                newDevice = symmetrix.getDevices().get(deviceKey);
            } else {
                newDevice = symmetrix.createMetaHeadDevice(scratchDevice.getName());
                symmetrix.getDevices().add((SymmetrixMetaDevice) newDevice);
            }
            break;

        case Member:
            SymmetrixMemberDevice temp = symmetrix.getMemberDeviceByName(scratchDevice.getName());
            if (temp == null) 
                newDevice = scratchDevice;
            else
                newDevice = temp;
            break;

        default:
            throw new RuntimeException("A unexpected internal error occurred building device for: "+scratchDevice.getName()+"; unknown device type: "+metaType);
        }

        scratchDevice.copyToDevice(newDevice);
        // The SRP pool reference is set separately here. Whenever the result is a SymmetrixDevice,
        // scratchDevice must also be one, or the cast throws.
        if (newDevice instanceof SymmetrixDevice) {
            ((SymmetrixDevice) newDevice).setSrpPoolRef(((SymmetrixDevice) scratchDevice).getSrpPoolRef());
        }
        return newDevice;
    }

    /**
     * Based on the device's config, meta qualities and such, fill in its 'type' field.
     */
    public static void fillInDeviceType(SymmetrixBaseDevice baseDevice) {
        // Tags are appended in a fixed order after the config type. For example, a meta head
        // gatekeeper with config type "TDEV" gets "TDEV, Meta, Gate".
        StringBuilder type = new StringBuilder();
        type.append(baseDevice.getDeviceConfig().getType());
        if (baseDevice.getMetaType() == SymmetrixBaseDevice.MetaType.Head) {
            type.append(", Meta");
        }
        if (baseDevice.getVcm()) {
            type.append(", VCMDB");
        }
        if (baseDevice.getCloneSourceDevName() != null) {
            type.append(", Clone");
        }
        if (baseDevice.getGateKeeper()) {
            type.append(", Gate");
        }
        baseDevice.setType(type.toString());
    }

    /**
     * When constructing a Device, either local or remote, we sometimes have "Head" device which encompass all of
     * the info for the meta devices as well we must merge the information from the Head device over to each
     * meta member devices so that it appears as if each of those were fully constructed.  This will allow for 
     * retrieval of stats and such, to operate as if it were that actual meta device data and to overall simply
     * the design.
     * 
     * This is run to finalize each member devices data, this should be the last call.
     * 
     * TODO: this is approaching a safe 'merge()' method on SymmetrixBaseDevice ?
     */
    public static void finishDeviceBuild(SymmetrixBaseDevice device) {
        // In the case of meta devices, copy the settings over to all 
        // member devices for easier tracking.
        if (device.getMetaType() == SymmetrixBaseDevice.MetaType.Head) {
            // Only members whose name equals the head's name are merged. Other members are left
            // unchanged.
            SymmetrixMetaDevice metaDevice = (SymmetrixMetaDevice) device;
            metaDevice.getMemberDevices().values()
                    .stream()
                    .filter(member -> member.getName().equals(metaDevice.getName()))
                    .forEach(member -> {
                // Save off the capacity/stats for the member device, before its getting
                // copied to
                Capacity capcity = member.getCapacity();
                // Capacity, used capacity and disk refs are saved before copyToDevice overwrites
                // them. Afterwards they are restored, and the saved refs are added back into the
                // member's set.
                Capacity usedCapacity = member.getUsedCapacity();
                Set<SymmetrixDisk.SymKey> diskRefs = member.getDiskRefs();
                // Copy the meta head device settings over to the meta member	
                metaDevice.copyToDevice(member);
                // Now put back the previous values
                member.setCapacity(capcity);
                member.setUsedCapacity(usedCapacity);
                member.getDiskRefs().addAll(diskRefs);
                // Note : the device type was initially copied from listvolume then
                // when completing metadevice, it is copied to each member. So after
                // metadevice is merged, we need to recreate type for members.
                fillInDeviceType(member);
            });
        }
    }

    /**
     * Self-pairs are ignored and logged. Pairs whose target is not this device are ignored. An
     * existing source is overwritten by the last pair seen.
     */
    public static void createBCVDeviceEntry(SymmetrixBaseDevice device, String sourceDeviceName, String targetDeviceName) {
        String logPrefix = device.getParent().getParent().getLogPrefix();
        if (targetDeviceName.equals(sourceDeviceName)) {
            if (logger.isDebugEnabled()) {
                logger.debug(logPrefix + " - Found a BCV from a device to itself (sym " + device.getParent().getSymId() + ", volume " + sourceDeviceName + ").");
            }
            return;
        }
        else if (!device.getName().equals(targetDeviceName)) {
            return;
        }
        if (device.getBcvSourceDevName() != null) {
            logger.debug(logPrefix + " Found a device with a source BCV already! Target="+targetDeviceName+"; source="+sourceDeviceName);
        }
        device.setBcvSourceDevName(sourceDeviceName);
    }

    /**
     * Same rules as createBCVDeviceEntry. A clone source set here later makes fillInDeviceType add
     * "Clone".
     */
    public static void createCloneDeviceEntry(SymmetrixBaseDevice device, String sourceDeviceName, String targetDeviceName) {
        String logPrefix = device.getParent().getParent().getLogPrefix();
        if (targetDeviceName.equals(sourceDeviceName)) {
            if (logger.isDebugEnabled()) {
                logger.debug(logPrefix + " - Found a clone from a device to itself (sym " + device.getParent().getSymId() + ", volume " + sourceDeviceName + ").");
            }
            return;
        }
        else if (!device.getName().equals(targetDeviceName)) {
            return;
        }
        if (device.getCloneSourceDevName() != null) {
            logger.debug(logPrefix + " Found a device with a source clone already! Target="+targetDeviceName+"; source="+sourceDeviceName);
        }
        device.setCloneSourceDevName(sourceDeviceName);
    }

    public static boolean isHostNameMeaningful(String hostName) {
        if (hostName == null || hostName.trim().length() == 0) {
            return false;
        }
        // need to handle the case when host's name is bogus (a WWN-like hex string)
        boolean isWWNLengh = hostName.length() == 16;
        // isHexString also accepts whitespace, so a 16-character name containing spaces can match
        // too.
        boolean isAllHex = isHexString(hostName);
        char first = hostName.charAt(0);
        boolean isFirstCharWwn = Character.isDigit(first) || (first == 'C') || (first == 'c');
        if (isWWNLengh && isAllHex && isFirstCharWwn) {
            // it's possible that current host name is bogus one
            return false;
        }
        return true;
    }

    /**
     * Returns whether the given string contains only hexadecimal characters (and whitespace).
     */
    public static boolean isHexString(String sampleData) {
        // An empty string returns true.
        for (int i = 0; i < sampleData.length(); i++) {
            char nextChar = sampleData.charAt(i);
            if (!isHexStringChar(nextChar)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns whether the given character is a hexadecimal character or whitespace.
     */
    public static boolean isHexStringChar(char c) {
        // Character.isDigit also accepts non-ASCII Unicode digits, and whitespace counts as a hex
        // character here.
        return (Character.isDigit(c) || Character.isWhitespace(c)) || "0123456789abcdefABCDEF".indexOf(c) >= 0;
    }

}

/*
 * Maps a disk's vendor and model strings to a shared, constant DiskSpec holding an interface type
 * and a speed. getDiskSpec first trusts a recognized vendor name, then falls back to recognizing
 * the model's prefix, then to an exact SSD model list, and returns null for anything unrecognized.
 * getVendorFromModel reuses the same prefix checks to name a vendor from the model alone.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transform;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

class DiskSpecUtil {
	static class DiskSpec {
		String interfaceType;
		Integer speed;
		private DiskSpec(String interfaceType, Integer speed) {
	        this.interfaceType = interfaceType;
	        this.speed = speed;
        }
	}
	
	/**
	 * Matched exactly, not by prefix, and consulted only after the vendor and prefix checks fail.
	 */
	private static final Set<String> SSD_MODELS = new HashSet<String>(); 
	static {
		SSD_MODELS.add("P300-MTFDDAC200SAL");
		SSD_MODELS.add("MACH8 IOPS");
	}
	private static final DiskSpec DISK_SPEC_SATA_7200 = new DiskSpec("SATA", 7200);
	private static final DiskSpec DISK_SPEC_SATA2_7200 = new DiskSpec("SATA2", 7200);
	private static final DiskSpec DISK_SPEC_SATA3_7200 = new DiskSpec("SATA3", 7200);
	private static final DiskSpec DISK_SPEC_SAS_10000 = new DiskSpec("SAS", 10000);
	private static final DiskSpec DISK_SPEC_SAS_15000 = new DiskSpec("SAS", 15000);
	private static final DiskSpec DISK_SPEC_SSD = new DiskSpec("SSD", 1000000);

	private static boolean isSsdModel(String model) {
		return !StringUtils.isEmpty(model) && SSD_MODELS.contains(model);
	}
	
	/**
	 * The empty-model check comes first because every later branch reads characters from the
	 * model.
	 */
	static DiskSpec getDiskSpec(String vendor, String model) {
		if (StringUtils.isEmpty(model)) {
			return null;
		} else if ("HGST".equals(vendor) || "Hitachi".equals(vendor) || "HITACHI".equals(vendor)) {
            return getHitachiDiskSpec(model);
        } else if ("SEAGATE".equals(vendor)) {
            return getSeagateDiskSpec(model);
		} else if (isHitachiDiskModel(model)) {
			return getHitachiDiskSpec(model);
		} else if (isSeagateDiskModel(model)) {
			return getSeagateDiskSpec(model);
		} else if (isSsdModel(model)) {
			return DISK_SPEC_SSD;
		}
		return null;
	}

	/**
	 * Checks run in order: Hitachi prefix, then "ST", then "P300-"; a model matching none yields
	 * null.
	 */
	static String getVendorFromModel(String model) {
		if (isHitachiDiskModel(model)) {
			return "HITACHI";
		} else if (isSeagateDiskModel(model)) {
			return "SEAGATE";
		} else if (model.startsWith("P300-")) {
            return "MICRON";
        }
		return null;
	}
	
	private static DiskSpec getSeagateDiskSpec(String model) {
    	// For example, "ST4000NM0033-X1" is cut to "ST4000NM0033", which ends with "NM0033" and
    	// gives SATA at 7200. A dash at position 0 leaves the model whole.
    	int index = model.indexOf('-');
    	if (index > 0) {
    		// remove extra info
    		model = model.substring(0, index);
    	}
    	if (model.endsWith("NM0033")
    	|| model.endsWith("NM0035")
    	|| model.endsWith("NM0053")
    	|| model.endsWith("NM0063")
    	|| model.endsWith("NM0073")) {	
    		return DISK_SPEC_SATA_7200;
    	}
    	return null;
	}

	private static boolean isSeagateDiskModel(String model) {
	    return model.startsWith("ST");
    }

	private static DiskSpec getHitachiDiskSpec(String model) {
		// For example, "HUS724030ALA640" has "72" at positions 3-4 and "A6" at positions 11-12,
		// giving SATA3 at 7200.
		String speed = model.substring(3, 5);
		if ("72".equals(speed)) {
			String interfaceType = model.substring(11, 13);
			if ("A6".equals(interfaceType)) {
				return DISK_SPEC_SATA3_7200;
			} else if ("A3".equals(interfaceType)) {
				return DISK_SPEC_SATA2_7200;
			} else {
				return DISK_SPEC_SATA_7200;
			}
		} else if ("10".equals(speed)) {
			return DISK_SPEC_SAS_10000;
		} else if ("15".equals(speed)) {
			return DISK_SPEC_SAS_15000;
		} else if ("MM".equals(speed) || "SL".equals(speed)) {
			// TODO: not sure if MM is actually SSD 
			return DISK_SPEC_SSD;
		}
		return null;
    }

	private static boolean isHitachiDiskModel(String model) {
		// Only the first three characters are compared against the prefix set.
		String modelPrefix = model.substring(0, 3);
	    return HITACHI_DISK_MODEL_PREFIXES.contains(modelPrefix);
    }
	private static final Set<String> HITACHI_DISK_MODEL_PREFIXES = new HashSet<String>();
	static {
		HITACHI_DISK_MODEL_PREFIXES.add("HUA");
		HITACHI_DISK_MODEL_PREFIXES.add("HUC");
		HITACHI_DISK_MODEL_PREFIXES.add("HUH");
		HITACHI_DISK_MODEL_PREFIXES.add("HUS");
	}
}

/*
 * Maps each device configuration string reported for a device to BCV, R1 and R2 flags, a display
 * type and a default RAID type. fromConfigurationString resolves a string through reverseLookup,
 * which a static block fills once from every constant with a non-null config name; a string that
 * is not a key in it raises IllegalArgumentException. Raw-capacity and redundancy calculations
 * delegate to the default RAID type, and the VDEV constant gets a special case for raw capacity.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.util.Capacity;

import java.util.HashMap;
import java.util.Map;

public enum SymmetrixDeviceConfig
{
	// format: name, bcv?, r1?, r2?,  type, defaultRaidType

	SYMAPI_DC_UKNOWN("Unknown", false, false, false, "Volume",  SymmetrixRaidType.RAID_UNKNOWN),

	SYMAPI_DC_UNPROTECTED("Unprotected", false, false, false, "Volume",  SymmetrixRaidType.RAID_0),
	SYMAPI_DC_MIRR_2("2-Way Mir", false, false, false, "Volume",  SymmetrixRaidType.RAID_1),
	SYMAPI_DC_MIRR_3("3-Way Mir", false, false, false, "Volume",  SymmetrixRaidType.RAID_3_WAY),
	SYMAPI_DC_MIRR_4("4-Way Mir", false, false, false, "Volume",  SymmetrixRaidType.RAID_4_WAY),
	SYMAPI_DC_RAID_S("RAID-S", false, false, false, "Volume",  SymmetrixRaidType.RAID_S),
	SYMAPI_DC_RAID_S_MIRR("RAID-S+Mir", false, false, false, "Volume", SymmetrixRaidType.RAID_S),
	SYMAPI_DC_RDF_R1("RDF1", false, true, false, "R1",  SymmetrixRaidType.RAID_0),
	SYMAPI_DC_RDF_R2("RDF2", false, false, true, "R2",  SymmetrixRaidType.RAID_0),
	SYMAPI_DC_RDF_R1_RAID_S("RDF1+R-S", false, true, false, "R1",  SymmetrixRaidType.RAID_S),
	SYMAPI_DC_RDF_R2_RAID_S("RDF2+R-S", false, false, true, "R2",  SymmetrixRaidType.RAID_S),
	SYMAPI_DC_RDF_R1_MIRR("RDF1+Mir", false, true, false, "R1",  SymmetrixRaidType.RAID_1),
	SYMAPI_DC_RDF_R2_MIRR("RDF2+Mir", false, false, true, "R2",  SymmetrixRaidType.RAID_1),
	SYMAPI_DC_BCV("BCV", true, false, false, "BCV",  SymmetrixRaidType.RAID_0),
	SYMAPI_DC_SPARE("SPARE", false, false, false, "Hot Spare",  SymmetrixRaidType.RAID_0),
	SYMAPI_DC_BCV_MIRR_2("2-Way BCV Mir", true, false, false, "BCV",  SymmetrixRaidType.RAID_1),

	/**
	 * Combined BCV and RDF entries set both the bcv flag and the matching r1 or r2 flag. Their
	 * type string lists each role, for example "BCV, R1".
	 */
	SYMAPI_DC_BCV_RDF_R1("RDF1-BCV", true, true, false, "BCV, R1",  SymmetrixRaidType.RAID_0),
	SYMAPI_DC_BCV_RDF_R1_MIRR("RDF1-BCV+Mir", true, true, false, "BCV, R1",  SymmetrixRaidType.RAID_1),
	/**
	 * Entries whose name contains TDEV or DLDEV default to RAID_UNKNOWN.
	 */
	SYMAPI_DC_BCV_TDEV("BCV+TDEV", true, false, false, "TDEV, BCV", SymmetrixRaidType.RAID_UNKNOWN),
	SYMAPI_DC_DRV("DRV", false, false, false, "DRV",  SymmetrixRaidType.RAID_0),
	SYMAPI_DC_DRV_MIRR_2("2-Way DRV Mir", false, false, false, "DRV",  SymmetrixRaidType.RAID_1),
	SYMAPI_DC_BCV_RDF_R2("RDF2-BCV", true, false, true, "BCV, R2",  SymmetrixRaidType.RAID_0),
	SYMAPI_DC_BCV_RDF_R2_MIRR("RDF2-BCV+Mir", true, false, true, "BCV, R2",  SymmetrixRaidType.RAID_1),
	SYMAPI_DC_VDEV("VDEV", false, false, false, "Snap Virtual Device",  SymmetrixRaidType.RAID_0),

	SYMAPI_DC_RAID5("RAID-5", false, false, false, "Volume",  SymmetrixRaidType.RAID_5),
	SYMAPI_DC_RDF_R1_RAID5("RDF1+R-5", false, true, false, "R1",  SymmetrixRaidType.RAID_5),
	SYMAPI_DC_RDF_R2_RAID5("RDF2+R-5", false, false, true,  "R2", SymmetrixRaidType.RAID_5),
	SYMAPI_DC_COVD("COVD", false, false, false, "Cache virtual device",  SymmetrixRaidType.RAID_0),
	SYMAPI_DC_BCV_RAID5("BCV+R-5", true, false, false, "BCV",  SymmetrixRaidType.RAID_5),
	SYMAPI_DC_BCV_RDF_R1_RAID5("RDF1-BCV+R-5", true, true, false, "BCV, R1",  SymmetrixRaidType.RAID_5),
	SYMAPI_DC_BCV_RDF_R2_RAID5("RDF2-BCV+R-5", true, false, true, "BCV, R2",  SymmetrixRaidType.RAID_5),

	SYMAPI_DC_VAULT_DEV("VAULT", false, false, false, "Vault",  SymmetrixRaidType.RAID_0),

	SYMAPI_DC_RAID6("RAID-6", false, false, false, "Volume",  SymmetrixRaidType.RAID_6),
	SYMAPI_DC_RDF_R1_RAID6("RDF1+R-6", false, true, false, "R1",  SymmetrixRaidType.RAID_6),
	SYMAPI_DC_RDF_R2_RAID6("RDF2+R-6", false, false, true, "R2",  SymmetrixRaidType.RAID_6),
	SYMAPI_DC_BCV_RAID6("BCV+R-6", true, false, false, "BCV",  SymmetrixRaidType.RAID_6),
	SYMAPI_DC_BCV_RDF_R1_RAID6("RDF1-BCV+R-6", true, true, false, "BCV, R1",  SymmetrixRaidType.RAID_6),
	SYMAPI_DC_BCV_RDF_R2_RAID6("RDF2-BCV+R-6", true, false, true, "BCV, R2",  SymmetrixRaidType.RAID_6),

	/**
	 * RDF21 entries set both r1 and r2, and their type lists R2 before R1.
	 */
	SYMAPI_DC_RDF_R21_RAID5("RDF21+R-5", false, true, true, "R2, R1",  SymmetrixRaidType.RAID_5),
	SYMAPI_DC_RDF_R21_RAID6("RDF21+R-6", false, true, true, "R2, R1",  SymmetrixRaidType.RAID_6),
	SYMAPI_DC_TDEV("TDEV", false, false, false, "TDEV", SymmetrixRaidType.RAID_UNKNOWN),
	SYMAPI_DC_RDF_R1_TDEV("RDF1+TDEV", false, true, false, "TDEV, R1", SymmetrixRaidType.RAID_UNKNOWN),
	SYMAPI_DC_RDF_R2_TDEV("RDF2+TDEV", false, false, true, "TDEV, R2",  SymmetrixRaidType.RAID_UNKNOWN),
	SYMAPI_DC_RDF_R21_TDEV("RDF21+TDEV", false, true, true, "TDEV, R2, R1",  SymmetrixRaidType.RAID_UNKNOWN),
	SYMAPI_DC_RDF21_MIR("RDF21+Mir", false, true, true, "R2, R1",  SymmetrixRaidType.RAID_1),
	SYMAPI_DC_RDF21_DLDEV("RDF21+DLDEV", false, true, true, "R2, R1, DLDEV",  SymmetrixRaidType.RAID_UNKNOWN),
	SYMAPI_DC_RDF2_DLDEV("RDF2+DLDEV", false, false, true, "R2, DLDEV",  SymmetrixRaidType.RAID_UNKNOWN),
	SYMAPI_DC_DLDEV("DLDEV", false, false, false, "DLDEV",  SymmetrixRaidType.RAID_UNKNOWN),
	SYMAPI_DC_RDF1_BCV_TDEV("RDF1-BCV+TDEV", true, true, false, "BCV, TDEV, R1",  SymmetrixRaidType.RAID_UNKNOWN),
	SYMAPI_DC_RDF2_BCV_TDEV( "RDF2-BCV+TDEV", true, false, true, "BCV, TDEV, R2",  SymmetrixRaidType.RAID_UNKNOWN),

	/**
	 * Its config name is null, so the static block skips it and fromConfigurationString can never
	 * return it. The constants after it are still reachable by their names.
	 */
	SYMAPI_DC_MAXINT(null, false, false, false, "",  null),

	SYMAPI_INT_TDEV("Int+TDEV", false, false, false, "Internal TDEV",  SymmetrixRaidType.RAID_UNKNOWN),
	SYMAPI_DC_VVOL("VVOL", false, false, false, "VVOL", SymmetrixRaidType.RAID_UNKNOWN),
	SYMAPI_DC_PE("PE", false, false, false, "PE", SymmetrixRaidType.RAID_UNKNOWN)

	;

	private final String configName;
	private final boolean bcv;
	private final boolean r1;
	private final boolean r2;
	private final String type;
	private final SymmetrixRaidType defaultRaidType;

	SymmetrixDeviceConfig(String configName, boolean bcv, boolean r1, boolean r2, String type,
			SymmetrixRaidType defaultRaidType)
	{
		this.configName = configName;
		this.bcv = bcv;
		this.r1 = r1;
		this.r2 = r2;
		this.type = type;
		this.defaultRaidType = defaultRaidType;
	}

	public String getConfigName()
	{
		return configName;
	}

	public boolean isBcv()
	{
		return bcv;
	}

	public boolean isR1()
	{
		return r1;
	}

	public boolean isR2()
	{
		return r2;
	}

	public String getType()
	{
		return type;
	}

	public SymmetrixRaidType getDefaultRaidType()
	{
		return defaultRaidType;
	}

	/**
	 * The check is by identity, so only the SYMAPI_DC_VDEV constant takes this branch. Every other
	 * constant passes both arguments unchanged to its default RAID type.
	 */
	public Capacity calculateRawCapacity(Capacity logicalCapacity, Integer numOfTotalDisks){
		// VDEV devices get an empty raw capacity.
		if (this == SYMAPI_DC_VDEV)
			return Capacity.create();

		return defaultRaidType.calculateRawCapacity(logicalCapacity, numOfTotalDisks);
	}

	public String formatRedundancy(int numberOfExtentsOrDisks)
	{
		// The config name is joined directly to the RAID type's formatted text, with no separator
		// added here.
		return configName + defaultRaidType.formatConfiguration(numberOfExtentsOrDisks);
	}

	/**
	 * This is a case-insensitive substring test on the config name. It is true for TDEV, BCV+TDEV,
	 * RDF1+TDEV, RDF2+TDEV, RDF21+TDEV, RDF1-BCV+TDEV, RDF2-BCV+TDEV and Int+TDEV.
	 */
	public boolean isTDEV(){
		return configName.toUpperCase().contains("TDEV");
	}

	/**
	 * True for DLDEV, RDF2+DLDEV and RDF21+DLDEV.
	 */
	public boolean isDLDEV(){
		return configName.toUpperCase().contains("DLDEV");
	}

	/**
	 * Among the defined names, only "VDEV" contains this substring.
	 */
	public boolean isVDEV(){
		return configName.toUpperCase().contains("VDEV");
	}

	/**
	 * Keys are exact, case-sensitive config names such as "RDF1+R-5". The map is filled after all
	 * constants are constructed, because enum constants are initialized before the other static
	 * initializers run.
	 */
	public static final Map<String, SymmetrixDeviceConfig> reverseLookup = new HashMap<>();
	static {
		for (SymmetrixDeviceConfig config : values()) {
			if (config.getConfigName() != null)
				reverseLookup.put(config.getConfigName(), config);
		}
	}

	/**
	 * Matching is exact. "raid-5" throws even though "RAID-5" exists, and a null argument finds no
	 * entry and throws with "null" in the message.
	 */
	public static SymmetrixDeviceConfig fromConfigurationString(String configurationStr){
		SymmetrixDeviceConfig config = reverseLookup.get(configurationStr);
		if (config == null){
			throw new IllegalArgumentException("Device configuration " + configurationStr + " is unknown!");
		}
		return config;
	}

}

/*
 * Maps 24-bit OUI values to vendor names so a WWN can be resolved to a vendor. The table is built
 * once, during class initialization, by parsing the bundled /oui/oui.txt resource. It then applies
 * fixed overrides and renames a few vendor spellings. The result is frozen into an immutable map
 * that both getVendorName overloads read. An IOException while reading makes class initialization
 * fail.
 */
package com.seldania.sanscreen.acquisition.common;

import com.google.common.collect.ImmutableMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The IEEE manufacturer Organizationally Unique Identifier (OUI) file and
 * methods for extracting the information from it.
 * 
 */
public class Oui {
	public static final String VENDOR_CISCO = "Cisco";
	public static final String VENDOR_BROCADE = "Brocade";
	public static final String VENDOR_QLOGIC = "QLogic";
	public static final String VENDOR_EMULEX = "Emulex";
	public static final String VENDOR_SUN = "Sun Microsystems";
	public static final String VENDOR_XIV = "IBM XIV";
	public static final String VENDOR_IBM = "IBM";
	public static final String VENDOR_HP = "HP";
	public static final String VENDOR_3PAR = "3PAR";
	public static final String VENDOR_NETAPP = "NetApp";
	public static final String VENDOR_XSIGO = "Xsigo";
	public static final String VENDOR_ATTO = "ATTO";
	public static final String VENDOR_MCDATA = "McDATA";
	public static final String VENDOR_LSI = "LSI";
	public static final String VENDOR_XTREMIO = "XtremIO";

	private static final String OUI_RESOURCE_NAME = "/oui/oui.txt";

	/**
	 * Built during static initialization, so a parse failure surfaces as an error the first time
	 * the class is used.
	 */
	private static final ImmutableMap<Integer, String> OUI_VENDOR_MAP = parseOuis();

	private static ImmutableMap<Integer, String> parseOuis() {
		try {
			// Presized to 22000 entries to avoid rehashing while the file is loaded.
			final Map<Integer, String> ouiMap = new HashMap<Integer, String>(22000);
			parseAbridgedOuiStream(Oui.class.getResourceAsStream(OUI_RESOURCE_NAME), ouiMap);

			// Overrides run after parsing, so they replace any file entry with the same OUI.
			applyOverrides(ouiMap);

			return ImmutableMap.copyOf(ouiMap);

		} catch (IOException e) {
			throw new RuntimeException("Failed to parse OUI file: " + OUI_RESOURCE_NAME, e);
		}
	}

	private static void parseAbridgedOuiStream(InputStream in, Map<Integer, String> ouiMap) throws IOException {
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Comment lines and lines shorter than 8 characters are skipped. Each line needs
				// six OUI characters, one separator at index 6, and a vendor starting at index 7.
				if (line.startsWith("#") || line.length() < 8) {
					continue;
				}
				// A result of -1 marks the six characters as unparseable, and the check below
				// drops that line.
				int oui = WwnDecoder.parseOui(line.substring(0, 6));
				String vendor = line.substring(7).trim();
				if (oui != -1 && StringUtils.isNotEmpty(vendor)) {
					// Interning lets the many repeated vendor names share one String. A later line
					// with the same OUI overwrites an earlier one.
					ouiMap.put(oui, vendor.intern());
				}
			}
		}
	}
	
	/**
	 * Overrides and normalizes some vendor names read from the OUI file.
	 * @param ouiMap
	 */
	private static void applyOverrides(Map<Integer, String> ouiMap) {
		ouiMap.put(0x000530, VENDOR_CISCO);
		ouiMap.put(0x0002AC, "3PAR");
		ouiMap.put(0x001397, VENDOR_XSIGO);
		ouiMap.put(0x001442, "ATTO Corporation");
		ouiMap.put(0x001738, "IBM XIV");
		ouiMap.put(0x080088, "McDATA");
		ouiMap.put(0x14F0C5, "XtremIO");
		ouiMap.put(0x00805E, VENDOR_LSI);
		// Sun Microsystems OUIs
		ouiMap.put(0x00007d, VENDOR_SUN);
		ouiMap.put(0x00015d, VENDOR_SUN);
		ouiMap.put(0x0003ba, VENDOR_SUN);
		ouiMap.put(0x000782, VENDOR_SUN);
		ouiMap.put(0x00104f, VENDOR_SUN);
		ouiMap.put(0x0010e0, VENDOR_SUN);
		ouiMap.put(0x00144f, VENDOR_SUN);
		ouiMap.put(0x0020f2, VENDOR_SUN);
		ouiMap.put(0x002128, VENDOR_SUN);
		ouiMap.put(0x080020, VENDOR_SUN);
		// Normalize vendor names
		for (Map.Entry<Integer, String> entry : ouiMap.entrySet()) {
			if ("Brocade Systems".equals(entry.getValue())) {
				entry.setValue(VENDOR_BROCADE);
			} else if ("Hewlett Packard".equals(entry.getValue())) {
				entry.setValue(VENDOR_HP);
			}
		}
	}

	/**
	 * Returns null for a null or empty WWN. Otherwise the OUI is taken from the WWN by WwnDecoder.
	 */
	public static String getVendorName(String wwn) {
		return StringUtils.isEmpty(wwn) ? null : getVendorName(WwnDecoder.extractOui(wwn));
	}

	/**
	 * Returns null when the OUI has no entry in the table.
	 */
	public static String getVendorName(int oui) {
		return OUI_VENDOR_MAP.get(oui);
	}
}

/*
 * Turns an HBA symbolic name into an HbaInfo, picking a vendor parser by the name's leading text:
 * "QLA" or "QLE" for QLogic, "Emulex", or "IBM", while null or any other name gives null. Each
 * parser splits the name on runs of spaces, sets fields from tokens by prefix, lets a later
 * matching token overwrite an earlier one, and sets the vendor last.
 */
package com.seldania.sanscreen.acquisition.datasource.smis;

/**
 * Extracts vendor, model, firmware and driver from an HBA symbolic name.
 */
@Deprecated
public class HBAInfoParser {

	public static synchronized HbaInfo parseSymbolicName(final String symbolicName) {
		if (null == symbolicName) {
			return null;
		}

		if (symbolicName.startsWith("QLA") || symbolicName.startsWith("QLE")) {
			return resolveQLogic(symbolicName);
		}

		if (symbolicName.startsWith("Emulex")) {
			return resolveEmulex(symbolicName);
		}

		if (symbolicName.startsWith("IBM")) {
			return resolveIBM(symbolicName);
		}

		return null;
	}

	private static HbaInfo resolveIBM(final String symbolicName) {
		final HbaInfo hbaInfo = new HbaInfo();

		// Model is set to the fixed text "IBM". A value written apart from its "FW:" or "DVR:"
		// label by a space becomes an empty string here, because the following token is not
		// consulted.
		final String[] parts = symbolicName.split("[ ]+");
		for (String part : parts) {
			if (part.startsWith("IBM")) {
				hbaInfo.setModel("IBM");
			} else if (part.startsWith("FW:")) {
				hbaInfo.setFirmware(part.substring(3).trim());
			} else if (part.startsWith("DVR:")) {
				hbaInfo.setDriver(part.substring(4).trim());
			}
		}

		hbaInfo.setVendor("IBM");
		return hbaInfo;
	}

	private static HbaInfo resolveEmulex(final String symbolicName) {
		final HbaInfo hbaInfo = new HbaInfo();

		// Tokens are stored whole, prefix included; for example, "Emulex LP9002 FV3.90A7
		// DV5-4.20A" gives model "LP9002", firmware "FV3.90A7" and driver "DV5-4.20A", and the
		// "Emulex" token matches no branch.
		String[] parts = symbolicName.split("[ ]+");
		for (String part : parts) {
			if (part.startsWith("L")) {
				hbaInfo.setModel(part);
			} else if (part.startsWith("F")) {
				hbaInfo.setFirmware(part);
			} else if (part.startsWith("DV")) {
				hbaInfo.setDriver(part);
			}
		}

		hbaInfo.setVendor("Emulex");
		return hbaInfo;
	}

	// Symbolic Name: QLA2342 FW: v3.03.19 DVR: v8.03.01.04.05.05-k
	private static HbaInfo resolveQLogic(final String symbolicName) {
		final HbaInfo hbaInfo = new HbaInfo();

		final String[] parts = symbolicName.split("[ ]+");
		for (int i = 0; i < parts.length; i++) {
			final String part = parts[i];
			if (part.startsWith("QLA") || part.startsWith("QLE")) {
				// The three-letter prefix is dropped, so "QLA2342" gives model "2342".
				hbaInfo.setModel(part.substring(3).trim());
			} else if (part.startsWith("FW:")) {
				final String firmware = part.substring(3).trim();
				// For "FW: v3.03.19" the label token leaves an empty value, so the next token
				// "v3.03.19" is taken; "FW:v3.03.19" gives the same result directly, and a
				// trailing "FW:" with no next token keeps the empty string. The next token is then
				// also examined by the loop, which is harmless as long as it matches no prefix.
				hbaInfo.setFirmware(firmware.isEmpty() && i + 1 < parts.length ? parts[i + 1] : firmware);
			} else if (part.startsWith("DVR:")) {
				final String driver = part.substring(4).trim();
				hbaInfo.setDriver(driver.isEmpty() && i + 1 < parts.length ? parts[i + 1] : driver);
			}
		}

		hbaInfo.setVendor("QLogic");
		return hbaInfo;
	}

	/**
	 * The setters are private, so only the enclosing parser fills it; a field with no matching
	 * token stays null.
	 */
	public static class HbaInfo {
		private String vendor;
		private String model;
		private String firmware;
		private String driver;

		public final String getVendor() {
			return vendor;
		}

		public final String getModel() {
			return model;
		}

		public final String getFirmware() {
			return firmware;
		}

		public final String getDriver() {
			return driver;
		}

		private void setVendor(String vendor) {
			this.vendor = vendor;
		}

		private void setModel(String model) {
			this.model = model;
		}

		private void setFirmware(String firmware) {
			this.firmware = firmware;
		}

		private void setDriver(String driver) {
			this.driver = driver;
		}
	}
}

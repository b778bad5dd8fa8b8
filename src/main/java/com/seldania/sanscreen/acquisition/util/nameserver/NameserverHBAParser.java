/*
 * Turns a free-text HBA description reported by a fabric nameserver into an HBAData record of
 * vendor, model, firmware, driver and, for Emulex only, host name. parseHBAData trims the text and
 * tries the vendor parsers in a fixed order. It calls each parser only while all earlier ones
 * returned null, so the first parser that accepts the text decides the result. Most parsers key on
 * a leading prefix and then pick fields out of tokens split on whitespace, commas or pipes, while
 * the Emulex parser runs a fixed list of precompiled regular expressions. HBAData turns blank
 * field values into null, so callers see null rather than empty strings.
 */
package com.seldania.sanscreen.acquisition.util.nameserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class NameserverHBAParser {
    private static final Logger logger = Logger.getLogger(NameserverHBAParser.class);

    /**
     * Names of the regex capture groups. parseEmulexHBAData reads fields by these names and also
     * searches a pattern's source text for them to tell which groups that pattern defines.
     */
    private static final String MODEL = "model";
    private static final String FIRMWARE = "firmware";
    private static final String DRIVER = "driver";
    private static final String HOST_NAME = "hostname";

    /**
     * Expands to (?<model>\S+), so one whitespace-free token is captured as the model.
     */
    private static final String MODEL_REGEX = '(' + namedCapturingGroup(MODEL) + "\\S+)";

    /**
     * Firmware and driver tokens carry a two-letter tag, FV or Fv and DV or Dv, joined to the
     * version. Only the text after the tag is captured, so FV3.93A0 yields 3.93A0.
     */
    private static final String FIRMWARE_VERSION_REGEX = "(?:FV|Fv)(" + namedCapturingGroup(FIRMWARE) + "\\S+)";
    private static final String DRIVER_VERSION_REGEX = "(?:DV|Dv)(" + namedCapturingGroup(DRIVER) + "\\S+)";

    private static final Pattern EMULEX_MODEL_FV_DV_HN_EXTRA_REGEX = Pattern.compile("Emulex\\s+" + MODEL_REGEX
        + "\\s+" + FIRMWARE_VERSION_REGEX + "\\s+" + DRIVER_VERSION_REGEX
        + "\\s+(?:HN|Hn)\\:(" + namedCapturingGroup(HOST_NAME) + "\\S+)\\s+.*");
    private static final Pattern EMULEX_MODEL_FV_DV_HN_REGEX = Pattern.compile("Emulex\\s+" + MODEL_REGEX
          + "\\s+" + FIRMWARE_VERSION_REGEX + "\\s+" + DRIVER_VERSION_REGEX
          + "\\s+(" + namedCapturingGroup(HOST_NAME) + "\\S+)\\s*");
    /**
     * The lazy .*? gaps allow extra tokens between model, firmware and driver, but the driver
     * token must end the text; no host is captured.
     */
    private static final Pattern EMULEX_MODEL_FV_DV_REGEX = Pattern.compile("Emulex\\s+" + MODEL_REGEX
         + "\\s+.*?" + FIRMWARE_VERSION_REGEX + "\\s+.*?" + DRIVER_VERSION_REGEX + "\\s*");

    private static final Pattern EMULEX_MODEL__FV_DV_SPACE_HN_VERSION_REGEX = Pattern.compile("Emulex\\s+" + MODEL_REGEX
         + "\\s+" + FIRMWARE_VERSION_REGEX + "\\s+(DV|Dv)\\s+(" + namedCapturingGroup(HOST_NAME) + "\\S+)\\s+("
         + namedCapturingGroup(DRIVER) + "\\S+)\\s*");

    private static final Pattern EMULEX_FV_DV_REGEX = Pattern.compile("Emulex\\s+" + FIRMWARE_VERSION_REGEX + "\\s+"
         + DRIVER_VERSION_REGEX + "\\s*");

    /**
     * Order matters, because parseEmulexHBAData stops at the first pattern that accepts the whole
     * string.
     */
    private static final Pattern EMULEX_PATTERNS[] = {
                                                      EMULEX_MODEL_FV_DV_HN_EXTRA_REGEX,
                                                      EMULEX_MODEL_FV_DV_HN_REGEX,
                                                      EMULEX_MODEL__FV_DV_SPACE_HN_VERSION_REGEX,
                                                      EMULEX_MODEL_FV_DV_REGEX,
                                                      EMULEX_FV_DV_REGEX
    };

    /**
     * Parses a nameserver HBA entry to find relevant information about the card.
     *
     * The vendor specific parsers (QLogic, Emulex, IBM, NetApp, 3PAR, Brocade,
     * ATTO, Cisco, LSI, Xsigo) are tried in turn and the first result is used.
     *
     * If the entry could not be parsed, it is uninteresting.
     *
     * @param nameServerHbaInfo
     * @return an HBAData instance or {@code null} if the entry could not be
     *             interpreted meaningfully
     */
    public static HBAData parseHBAData(String nameServerHbaInfo) {
        // Null or blank input yields null before any parser runs.
        if (StringUtils.isBlank(nameServerHbaInfo)) {
            return null;
        }

        // Trimming lets the startsWith prefix checks below match entries that arrive with leading
        // spaces.
        nameServerHbaInfo = nameServerHbaInfo.trim();

        // Each later parser runs only when every earlier one returned null. So at most one of
        // these variables is non-null, and the order here is the vendor priority; for example,
        // text starting with HP is claimed by the QLogic parser.
        HBAData qLogicHBAData = parseQLogicHBAData(nameServerHbaInfo);
        HBAData emulexHBAData = qLogicHBAData == null ? parseEmulexHBAData(nameServerHbaInfo) : null;
        HBAData ibmHBAData = (qLogicHBAData == null && emulexHBAData == null)
                                 ? parseIbmHBAData(nameServerHbaInfo) : null;
        // The NetApp parser tests contains rather than a prefix, so any text still unclaimed that
        // mentions NetApp anywhere is accepted here.
        HBAData netAppHBAData = (qLogicHBAData == null && emulexHBAData == null && ibmHBAData == null)
                                    ? parseNetAppHBAData(nameServerHbaInfo) : null;
        HBAData par3HBAData = (qLogicHBAData == null && emulexHBAData == null && ibmHBAData == null
                               && netAppHBAData == null) ? parse3ParHBAData(nameServerHbaInfo) : null;
        HBAData brocadeHBAData = (qLogicHBAData == null && emulexHBAData == null && ibmHBAData == null
                                  && netAppHBAData == null && par3HBAData == null) ? parseBrocadeHBAData(nameServerHbaInfo) : null;
        HBAData attoHBAData = (qLogicHBAData == null && emulexHBAData == null && ibmHBAData == null
                                  && netAppHBAData == null && par3HBAData == null && brocadeHBAData == null) ? parseAttoHBAData(nameServerHbaInfo) : null;
        HBAData ciscoHBAData = (qLogicHBAData == null && emulexHBAData == null && ibmHBAData == null
                                   && netAppHBAData == null && par3HBAData == null
                                   && brocadeHBAData == null && attoHBAData == null)
                                  ? parseCiscoHBAData(nameServerHbaInfo) : null;
        HBAData LSIHBAData = (qLogicHBAData == null && emulexHBAData == null && ibmHBAData == null
                                  && netAppHBAData == null && par3HBAData == null && brocadeHBAData == null
                                  && attoHBAData == null && ciscoHBAData==null)
                                  ? parseLSIHBAData(nameServerHbaInfo) : null;
		HBAData XsigoHBAData = (qLogicHBAData == null && emulexHBAData == null && ibmHBAData == null
				&& netAppHBAData == null && par3HBAData == null && brocadeHBAData == null
				&& attoHBAData == null && ciscoHBAData == null && LSIHBAData==null)
				 ? parseXsigoHBAData(nameServerHbaInfo)
				 : null;


        // Picks the first non-null result in the same order. When every parser declined, the Xsigo
        // result, null in that case, is returned.
        return qLogicHBAData != null ? qLogicHBAData : (emulexHBAData != null ? emulexHBAData : (ibmHBAData != null ? ibmHBAData : (netAppHBAData != null ? netAppHBAData : (par3HBAData != null ? par3HBAData : (brocadeHBAData != null ? brocadeHBAData : (attoHBAData != null ? attoHBAData : (ciscoHBAData != null ? ciscoHBAData : (LSIHBAData != null ? LSIHBAData : XsigoHBAData))))))));
    }

    /**
     * Only the prefix is recognised, and model, firmware and driver stay null, so the record
     * carries just the vendor.
     */
    private static HBAData parseXsigoHBAData(String nameServerHbaInfo) {
		if (!nameServerHbaInfo.startsWith("Xsigo")) {
			return null;
		}
		String model = null;
		String firmware = null;
		String driver = null;

		return new HBAData("Xsigo", model, firmware, driver);
	}

	private static HBAData parseAttoHBAData(String nameServerHbaInfo) {
        if (!nameServerHbaInfo.startsWith("ATTO")) {
			return null;
		}
		String firmware = null;
		String model = null;
		String driver = null;

		// Expects "ATTO <model>..., <label> <driver>...", e.g. "ATTO FC-42XS, Driver 1.20" gives
		// model FC-42XS and driver 1.20. Only the second token of each comma part is used. A
		// missing part or token makes the whole entry null, and firmware is never set.
		String[] attoHBAData = nameServerHbaInfo.split(",");
		if (attoHBAData.length<2){
		    return null;
        }
        String[] attoModelData = attoHBAData[0].trim().split("\\s+");
        if (attoModelData.length<2){
            return null;
        }
        model=attoModelData[1];
        String[] attoDriverData = attoHBAData[1].trim().split("\\s+");
        if (attoDriverData.length<2){
            return null;
        }
        driver=attoDriverData[1];

        return new HBAData("ATTO", model, firmware, driver);
    }

    private static HBAData parseBrocadeHBAData(String nameServerHbaInfo) {
        if (!nameServerHbaInfo.startsWith("Brocade")) {
			return null;
		}
		String firmware = null;
		String model = null;
		String driver = null;
        String[] brocadeHBAData = nameServerHbaInfo.split("\\|");
		if (brocadeHBAData.length<2){
		    return null;
        }
        String[] brocadeModelData = brocadeHBAData[0].trim().split("-");
        if (brocadeModelData.length<2){
            return null;
        }
        model=brocadeModelData[1];
        driver=brocadeHBAData[1].trim();
        return new HBAData("Brocade", model, firmware, driver);
    }

    /**
     * Leading text that routes an entry to parseQLogicHBAData; the last two entries are mapped to
     * fixed models.
     */
    private static final String QLOGIC_PREFIXES[] =  new String[] {
		"QLA",
		"QLE",
		"QMH",
		"HP",
		"QMI",
		"QMC",
		"QCP",
        "QME",
        "QEM",
        "FCI/O-CARD2Gb/s",
		"DELL2362M"
	};

	private static HBAData parseQLogicHBAData(String nameServerHbaInfo) {

		HBAData hbaData = null;

		// Without a known prefix the method returns null. With one it always returns a record,
		// even if no field is found.
		if (StringUtils.startsWithAny(nameServerHbaInfo, QLOGIC_PREFIXES)) {

			String[] nsHBAData = nameServerHbaInfo.split("\\s+");

			String vendor = null;
			String model = null;
			String firmware = null;
			String driver = null;

			// Vendor is judged on the whole text, not token by token.
			vendor = nameServerHbaInfo.startsWith("HP") ? "HP" : "QLogic";

			// Every token is examined, and a later match overwrites an earlier one. For example,
			// "QLE2462 FW:v4.00.23 DVR:v8.02.00" gives model 2462, firmware v4.00.23 and driver
			// v8.02.00.
			for (String s : nsHBAData) {
				if ( s.startsWith("QLA") ||
					 s.startsWith("QLE") ||
					 s.startsWith("QMH") ||
					 s.startsWith("HP")  ||
					 s.startsWith("QMI") ||
					 s.startsWith("QMC") ||
					 s.startsWith("QCP") ||
                     s.startsWith("QME") ||
                     s.startsWith("QEM")) {

					// The prefix is cut off, two characters for HP and three for the Q prefixes,
					// so HPAE311A gives model AE311A.
					int length = s.startsWith("HP") ? 2 : 3;

					model = s.substring(length).trim();
				} else if(s.startsWith("FCI/O-CARD2Gb/s")){
                    model="2312";
                }else if(s.startsWith("DELL2362M")){
                    model="2362M";
                }else if (s.startsWith("FW:")) {
					firmware = s.substring(3).trim();
				} else if (s.startsWith("DVR:")) {
					driver = s.substring(4).trim();
				}
			}

			hbaData = new HBAData(vendor, model, firmware, driver);
		}

		return hbaData;
	}

    private static HBAData parseEmulexHBAData(String nameServerHbaInfo) {
        if (!nameServerHbaInfo.startsWith("Emulex")) {
            return null;
        }

        String model = null;
        String firmware = null;
        String driver = null;
        String host = null;

        boolean matchFound = false;

        // matches() needs the pattern to cover the whole trimmed string, not just a part of it.
        outer: for (Pattern pattern : EMULEX_PATTERNS) {
            Matcher m = pattern.matcher(nameServerHbaInfo);
            if (!m.matches()) {
                continue;
            }

            // Every Emulex pattern defines both the firmware and driver groups, so these lookups
            // are valid for any match.
            firmware = m.group(FIRMWARE);
            driver = m.group(DRIVER);

            // Pattern.toString returns the regex source, so searching it for the ?<name> marker
            // shows whether the matched pattern defines that group. Asking group for an undefined
            // name would throw IllegalArgumentException.
            String stringPattern = pattern.toString();

            if (stringPattern.contains(namedCapturingGroup(MODEL))) {
                model = m.group(MODEL);
            }

            if (stringPattern.contains(namedCapturingGroup(HOST_NAME))) {
                host = m.group(HOST_NAME);
                // check if it is (none) or 'localhost'
                if (host.isEmpty() || host.equals("(none)") || host.equals("localhost")) {
                    // Placeholder host names are stored as null, the same as no host.
                    host = null;
                }
            }

            matchFound = true;

            break outer;
        }
        if (matchFound) {
            return new HBAData("Emulex", model, firmware, driver, host);
        }

        // After logging, null is returned, so the remaining vendor parsers in parseHBAData still
        // get the text.
        logger.error("Unknown format for Emulex HBA entry: " + nameServerHbaInfo);

        return null;
    }

    private static HBAData parseIbmHBAData(String nameServerHbaInfo) {
        if (!StringUtils.startsWith(nameServerHbaInfo, "IBM")) {
            return null;
        }

        String[] sArray = nameServerHbaInfo.split("\\s+");

        String model = null;
        String firmware = null;
        String driver = null;

        // The marker must be the whole token "PCHID:". In that form the second token is the model
        // and no firmware or driver is read; otherwise only FW: and DVR: tokens are read and the
        // model stays null.
        if (ArrayUtils.contains(sArray, "PCHID:")) {
            if (sArray.length >= 2) {
                model = sArray[1];
            }
        } else {
            for (String s : sArray) {
                if (s.startsWith("FW:")) {
                    firmware = s.substring(3).trim();
                } else if (s.startsWith("DVR:")) {
                    driver = s.substring(4).trim();
                }
            }
        }

        return new HBAData("IBM", model, firmware, driver);
    }



	private static HBAData parseNetAppHBAData(String nameServerHbaInfo) {

		HBAData hbaData = null;

		if (nameServerHbaInfo.contains("NetApp")) {
			// Splits on spaces only, not tabs. The model is taken only when there are more than
			// three tokens and the second one starts with FAS.
			String[] nsHBAData = nameServerHbaInfo.split("[ ]+");

			String vendor = "NetApp";
			String model = null;
			String firmware = null;
			String driver = null;

			if (nsHBAData.length > 3 && nsHBAData[1].startsWith("FAS")) {
				model = nsHBAData[1].trim();
			}

			hbaData = new HBAData(vendor, model, firmware, driver);
		}

		return hbaData;
	}

	private static HBAData parse3ParHBAData(String nameServerHbaInfo) {
		// Vendor only; all other fields are null.
		return nameServerHbaInfo.startsWith("3PAR") ? new HBAData("3PAR", null, null, null) : null;
	}

    private static HBAData parseCiscoHBAData(String nameServerHbaInfo) {
        if (!nameServerHbaInfo.startsWith("fnic")) {
            return null;
        }

        String model = null;
        String driver = null;

        String[] nsHBAData = nameServerHbaInfo.split("\\s+");
        if (nsHBAData.length > 0) {
            model = nsHBAData[0].trim();
            if (nsHBAData.length > 1) {
                driver = nsHBAData[1].trim();
            }
        }

        return new HBAData("Cisco", model, null, driver);
    }

    private static HBAData parseLSIHBAData(String nameServerHbaInfo) {
        if (!nameServerHbaInfo.startsWith("LSI")) {
            return null;
        }

        String model = null;
        String firmware = null;

        String[] nsHBAData = nameServerHbaInfo.split("\\s+");
        // Every token starting with LSI overwrites the model, so the last one wins, and the
        // leading token itself qualifies. Driver is never set.
        for (String s : nsHBAData) {
            if (s.startsWith("LSI")) {
                model = s.trim();
            } else if (s.startsWith("FW:")) {
                firmware = s.substring(3).trim();
            }
        }

        return new HBAData("LSI", model, firmware, null);
    }

    /**
     * Returns ?<name>, which follows a literal '(' in the patterns above to form a named group
     * (?<name>...).
     */
    private static String namedCapturingGroup(String groupName) {
        return "?<" + groupName + '>';
    }


    /**
     * Immutable record of the parsed fields; host is set only by the Emulex parser.
     */
    public static final class HBAData {
        public final String vendor;
        public final String model;
        public final String firmware;
        public final String driver;
        /**
         * Host is private and read through getHost, unlike the other fields, which are public and
         * final.
         */
        private final String host;

        protected HBAData(String vendor, String model, String firmware, String driver) {
            this(vendor, model, firmware, driver, null);
        }

        protected HBAData(String vendor, String model, String firmware, String driver, String host) {
            this.vendor = reduceString(vendor);
            this.model = reduceString(model);
            this.firmware = reduceString(firmware);
            this.driver = reduceString(driver);
            this.host = reduceString(host);
        }

        /**
         * Maps null, empty and whitespace-only strings to null, so an empty capture or token never
         * appears as a value. Non-blank strings are kept untrimmed.
         */
        private static String reduceString(String s) {
            return StringUtils.isBlank(s) ? null : s;
        }

        public String getHost() {
            return host;
        }

        /**
         * Compares all five fields, host included, with null-safe equality.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof HBAData)) return false;
            HBAData data = (HBAData) obj;
            return StringUtils.equals(model, data.model)
                && StringUtils.equals(vendor, data.vendor)
                && StringUtils.equals(firmware, data.firmware)
                && StringUtils.equals(driver, data.driver)
                && StringUtils.equals(host, data.host);
        }

        @Override
        public String toString() {
            return "[vendor=" + vendor + ", model=" + model + ", firmware=" + firmware + ", driver=" + driver + ", host=" + host;
        }
    }
}

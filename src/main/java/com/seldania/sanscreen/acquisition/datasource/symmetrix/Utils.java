package com.seldania.sanscreen.acquisition.datasource.symmetrix;

import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for functions used from e.g. builders.
 *
 */
public class Utils {

	static public final String SOLENABLER80 = "8.0";
	static public final String SOLENABLER812 = "8.1.2";

	/**
	 * Returns the identifier for the Symmetrix
	 */
	static public String formatStorageIP(String serialID)
	{
		// For example, "1234" becomes "Sym-1234".
		return "Sym-" + serialID;
	}

    /**
     * Model codes are matched as strings. Codes in this set are two characters, taken from index
     * 5–6 of the serial.
     */
    static final Set<String> vmaxModels = Collections.unmodifiableSortedSet(new TreeSet<String>() {{
        add("26");
        add("49");
        add("57");
        add("59");
        add("87");
    }});

    /**
     * Codes here and in powerMaxModels are three characters, taken from index 4–6 of the serial.
     */
    private static final Set<String> vmax3Models = Collections.unmodifiableSortedSet(new TreeSet<String>() {{
        add("967");
        add("968");
        add("970");
        add("972");
        add("975");
        add("977");
        add("978");
    }});

    private static final Set<String> powerMaxModels = Collections.unmodifiableSortedSet(new TreeSet<String>() {{
        add("979");
        add("976");
    }});

	/**
	 * Returns true if this is a valid vmax symid.
	 */
	 public static boolean isVmaxSerialNumber(String symID) {

    // model code is at positions 5-6
	  String modelCode = symID.substring(5, 7);

    // Needs at least 7 characters, otherwise substring throws. Every VMAX3 serial also counts as
    // VMAX.
    return  vmaxModels.contains(modelCode) || isVmax3SerialNumber(symID);
}

    /**
     * Returns true if this is a valid VMAXe or VMAX 3 serial number
     * @param  symID serial number to test
     */
	public static boolean isVmax3SerialNumber(String symID) {
	  // model is 967 or 968 ...
    String modelCode = symID.substring(4, 7);

    // The same 7-character minimum applies. A null symID throws NullPointerException.
    return vmax3Models.contains(modelCode);
  }

    /**
     * Returns true if this is a valid PowerMax serial number
     * @param  symID serial number to test
     */
  public static boolean isPowerMaxSerialNumber(String symID) {
    // model is 979 or 976 ...
	  String modelCode = symID.substring(4, 7);
	  return powerMaxModels.contains(modelCode);
  }

    /**
     * Returns true if this is a valid VMAX(e) or PowerMax serial number
     * @param  symID serial number to test
     */
  public static boolean isVmax3OrPowerMaxSerialNumber(String symID) {
    // The two sets share no codes, so at most one of these checks matches a given serial.
    return isVmax3SerialNumber(symID) || isPowerMaxSerialNumber(symID);
  }

    /**
     * Converts the useful part on the serial number to Symmetrix ID
     * @param  symID  a string containing the Symmetrix ID, possibly prefixed and separated by a dash
     * @return string containing the Symmetrix ID
     */
	public static String getSymId(String symID)
	{
		// Null passes through unchanged.
		if (symID == null) return null;
		int index = symID.indexOf('-');
		// Only a dash after the first character counts as a separator, and the text after the
		// first dash is kept. "ab-12-3" gives "12-3", while "-123" is returned unchanged.
		if (index > 0) {
			return symID.substring(index+1);
		}
		return symID;
	}

	public static String formatPepID(String symId, int localRaGroupNum) {
		return "Sym " + symId + " RA " + localRaGroupNum;
	}

	private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+(?:\\.\\d+)*");

	public static String extractVersion(String version) {
		// Blank input, or input with no digits, gives null.
		if (StringUtils.isNotBlank(version)) {
			Matcher m = VERSION_PATTERN.matcher(version);
			if (m.find()) {
				return m.group(0);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static void checkSolEnablerClientServerVersion(SymmetrixModelRoot modelRoot) throws DataSourceErrorException {
		SymmetrixInstance symmetrix = modelRoot.getSymmetrixInstance();

		String symServerVersion = extractVersion(symmetrix.getSymapiServerVersion());
		String symApiVersion = extractVersion(symmetrix.getSymapiVersion());

		// If either version cannot be parsed, both compatibility checks are skipped.
		if (symServerVersion == null || symApiVersion == null) return; // if you don't have it there's nothing we can say

		// Fails when the server is 8.0 or later but the client is older than 8.0. Throwing here
		// means the second check runs only when this one passes.
		if ((VersionComparator.compareVersions(symServerVersion, SOLENABLER80) >= 0) && VersionComparator.compareVersions(symApiVersion, SOLENABLER80) < 0) {
			String errorMsg = "The \"symcfg list -tdev\" CLI command may return incorrect data when collected with Solutions Enabler 7.x from a Solutions Enabler server 8.x.";
			failWithVersionMismatch(symmetrix, errorMsg);

		}

		// Applies only to AFA systems: a client older than 8.1.2 against a server of 8.3 or later.
		if (symmetrix.isVmaxAfa() && VersionComparator.compareVersions(symApiVersion, SOLENABLER812) < 0 &&
				VersionComparator.compareVersions(symServerVersion, "8.3") >= 0) {
			String errorMsg = "The \"symcfg list -srp\" CLI command may return incorrect data when collected with Solutions Enabler 8.1.0 or earlier from a Solutions Enabler server 8.3 or later.";
			failWithVersionMismatch(symmetrix, errorMsg);
		}
	}

	private static void failWithVersionMismatch(SymmetrixInstance symmetrix, String errorMsg) throws DataSourceErrorException {
		// The raw version strings are reported here, not the extracted numbers that were compared.
		String symServerVersion = symmetrix.getSymapiServerVersion();
		String symApiVersion = symmetrix.getSymapiVersion();
		String symId = symmetrix.getSymId();
		EnhancedErrorDetail eed = new EnhancedErrorDetail("symServerClientVersionError.html", symId, errorMsg);
		eed.addParam("client.version", symApiVersion);
		eed.addParam("server.version", symServerVersion);
		eed.addParam("symid", symId);
		eed.addParam("fix", "Please use same Solutions Enabler major release");

		String logMsg = errorMsg + " SYMAPI is " + symApiVersion + " and SYMAPI_Server is " + symServerVersion + " for symid " + symId;
		// Always throws VERSION_MISMATCH with the enhanced detail page. This method never returns
		// normally.
		throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.VERSION_MISMATCH, logMsg, eed);
	}
}

package com.seldania.sanscreen.acquisition.common;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorRuntimeException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.Attribute;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class fo handling with versions
 */
public class VersionUtils {
	public static final String UNKNOWN_SERVER_VERSION = "unknown";
	public static final String ORIGINAL_SERVER_VERSION = "original.system.server.version";

	private VersionUtils() {
		// prevent instantiation
	}

	/**
	 * Verifies that the version string is valid.
	 * @param version - the version string to verify
	 * @return if the version string is valid.
	 */
	public static boolean isValidVersion(String version) {
		// find() accepts a dotted version anywhere in the string, so "build 7.3.5 GA" is valid.
		return StringUtils.isNotBlank(version)
				&& VersionComparator.VERSION_PATTERN.matcher(version).find();
	}

	/**
	 * Returns the server version.
	 * NOTE: when simulation is enabled, the version is taken from the custom
	 * property "original.system.server.version"
	 * @return the server version
	 * @throws DataSourceErrorRuntimeException if the server version is invalid
	 */
	public static String getServerVersion() throws DataSourceErrorRuntimeException {
		PackageConfiguration packageConfiguration = PackageContext.getPackage().getConfiguration();
		if (packageConfiguration.isSimulating()) {
			// In simulation, the property is returned without being checked or extracted, so the
			// result may be "unknown" or any other text.
			return packageConfiguration.getProperty(ORIGINAL_SERVER_VERSION, UNKNOWN_SERVER_VERSION);
		}
		String serverVersion = null;
		Attribute versionAttribute = packageConfiguration.getMetaData().getAttribute("system.code.version");
		if (versionAttribute != null) {
			serverVersion = versionAttribute.getValue();
			if (isValidVersion(serverVersion)) {
				// Only the dotted part is returned, which makes the result safe to pass to
				// compareVersions.
				return VersionComparator.extractVersion(serverVersion);
			}
		}
		// The message shows null when the attribute is missing.
		String message = "Invalid Server version: " + serverVersion;
		throw new DataSourceErrorRuntimeException(new DataSourceErrorException(
				DataSourceErrorType.INTERNAL_ERROR, message, message));
	}

	/**
	 * Checks if the server version is 7.3.5 or above.
	 * @return {@code true} if version is at least 7.3.5 or {@code false} otherwise
	 */
	public static boolean isVersionAtLeast7_3_5() {
		String serverVersion = getServerVersion();
		// The "unknown" check is needed because compareVersions would throw on it, since it has no
		// dotted run. Exactly 7.3.5 counts as at least 7.3.5.
		return !UNKNOWN_SERVER_VERSION.equals(serverVersion)
				&& VersionComparator.compareVersions(serverVersion, "7.3.5") >= 0;
	}
}

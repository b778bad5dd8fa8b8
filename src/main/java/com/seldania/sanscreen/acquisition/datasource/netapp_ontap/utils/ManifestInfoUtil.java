/*
 * Finds the manifest of one named jar among all the manifests the class loader can see, and reads
 * one main attribute from it. getManifestInfo walks every META-INF/MANIFEST.MF resource and skips
 * those whose URL does not end in the jar's file name. It parses the first match and keeps no
 * state between calls.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

/**
 * Reads a main attribute from the manifest of a jar on the class path, such as the version of a
 * deployed data source jar.
 */
public class ManifestInfoUtil {

	private static final Logger logger = Logger.getLogger(ManifestInfoUtil.class);

	/**
	 * Returns the attribute of the manifest of the jar whose file name is jarName, or null when no
	 * such jar is loaded or its manifest lacks the attribute.
	 */
	public static String getManifestInfo(String jarName, String attributeName) throws IOException {
		// getResources lists every manifest visible to this class's loader and its parents, so the
		// suffix test below is what narrows the list to one jar; an IOException here or on opening
		// the stream reaches the caller.
		Enumeration<URL> manifests = ManifestInfoUtil.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
		while (manifests.hasMoreElements()) {
			URL manifestUrl = manifests.nextElement();
			// a jar entry URL reads jar:file:/path/name.jar!/META-INF/MANIFEST.MF
			if (!manifestUrl.toString().endsWith("/" + jarName + "!/META-INF/MANIFEST.MF")) {
				continue;
			}
			try (InputStream is = manifestUrl.openStream()) {
				// Only the first matching jar is read; if its manifest lacks the attribute,
				// getValue gives null even when a later copy of the jar has it.
				return new Manifest(is).getMainAttributes().getValue(attributeName);
			}
		}
		logger.debug("No manifest found for " + jarName);
		return null;
	}
}

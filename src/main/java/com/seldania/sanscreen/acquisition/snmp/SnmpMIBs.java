package com.seldania.sanscreen.acquisition.snmp;

import com.soltevo.oci.common.util.SystemUtil;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.snmp.config.MIBsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;
import net.percederberg.mibble.MibSymbol;
import net.percederberg.mibble.MibValue;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.value.ObjectIdentifierValue;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * <p>
 * Utility for loading SNMP Management Information Base (MIB) files and looking up names, symbols and object
 * identifiers in them, either in a global loader or in per-package loaders.
 * </p>
 */
public final class SnmpMIBs {

	/**
	 * The global loader and its caches are filled once and never cleared. The per-package maps
	 * below are replaced on every reload.
	 */
	private static final Logger logger = Logger.getLogger(SnmpMIBs.class);

	private static final String MIB_FOLDER = "/mibs/";

	private static final String MIB_LOCAL_CONF_FOLDER = "/conf/mibs/";

	/** Mib Loader instance */
	private static MibLoader mibLoader = null;

	/** MIBs cache */
	private static final Map<String, String> nameToOidCache = new ConcurrentHashMap<String, String>();
	/**
	 * The caches hold only hits. A lookup that finds nothing scans every loaded MIB again on each
	 * call.
	 */
	private static final Map<String, MibSymbol> nameToSymbolCache = new ConcurrentHashMap<String, MibSymbol>();
	private static final Map<String, MibValueSymbol> oidToValueSymbolCache = new ConcurrentHashMap<String, MibValueSymbol>();

	/** MIB loaders mapped to corresponding package names */
	private static final Map<String, MibLoader> packToMibLoaders = Collections
		.synchronizedMap(new HashMap<String, MibLoader>());

	/** Map containing all the loaded MIBs mapped to corresponding package names */
	private static final Map<String, Map<String, Mib>> packToMibMap = new ConcurrentHashMap<String, Map<String, Mib>>();

	/** OID cache mapping package names to corresponding OID caches */
	private static final Map<String, Map<String, MibValueSymbol>> packToOidCache = new ConcurrentHashMap<String, Map<String, MibValueSymbol>>();

	/**
	 * Static utility; not instantiable.
	 */
	private SnmpMIBs() {
	}

	/**
	 * Get the object id matching the specified name.
	 *
	 * @param name
	 * @return objectIdentifier
	 */
	public static String getOID(final String name) {
		// Global lookups throw until one of the global loadMIBs overloads has run.
		if (mibLoader == null) {
			throw new NullPointerException("MibLoader not initialized");
		}

		if (nameToOidCache.containsKey(name)) {
			return nameToOidCache.get(name);
		}
		// The first MIB in loader order that defines the name wins.
		for (Mib mib : mibLoader.getAllMibs()) {
			MibSymbol symbol = mib.getSymbol(name);
			// Names bound to values that are not object identifiers are skipped, and the next MIB
			// is tried.
			if (symbol != null && symbol instanceof MibValueSymbol) {
				MibValue value = ((MibValueSymbol) symbol).getValue();
				if (value instanceof ObjectIdentifierValue) {
					String oid = value.toString();
					nameToOidCache.putIfAbsent(name, oid);
					return oid;
				}
			}
		}
		return null;
	}

	/**
	 * Get the name of the symbol matching the specified object id.
	 *
	 * @param oid
	 * @return name found for the object id
	 */
	public static String getName(final String oid) {
		if (mibLoader == null) {
			throw new NullPointerException("MibLoader not initialized");
		}

		// Uses the longest-OID rule of getMibValueSymbolByOid.
		MibValueSymbol resultSymbol = getMibValueSymbol(oid);

		if (resultSymbol != null) {
			return resultSymbol.getName();
		}
		return null;
	}

	/**
	 * Get the symbol matching the specified name.
	 *
	 * @param name
	 * @return MibSymbol found for the name
	 */
	public static MibSymbol getMibSymbol(final String name) {

		if (mibLoader == null) {
			throw new NullPointerException("MibLoader not initialized");
		}

		if (nameToSymbolCache.containsKey(name)) {
			return nameToSymbolCache.get(name);
		}
		// Unlike getOID, any kind of symbol is accepted.
		for (Mib mib : mibLoader.getAllMibs()) {
			MibSymbol symbol = mib.getSymbol(name);
			if (symbol != null) {
				nameToSymbolCache.putIfAbsent(name, symbol);
				return symbol;
			}
		}
		return null;
	}

	/**
	 * Get the MibValueSymbol matching the specified object id.
	 *
	 * @param oid
	 * @return MibValueSymbol found for the object id
	 */
	public static MibValueSymbol getMibValueSymbol(final String oid) {

		if (mibLoader == null) {
			throw new NullPointerException("MibLoader not initialized");
		}

		if (oidToValueSymbolCache.containsKey(oid)) {
			return oidToValueSymbolCache.get(oid);
		}

		MibValueSymbol resultSymbol = getMibValueSymbolByOid(mibLoader, oid);

		if (resultSymbol != null) {
			oidToValueSymbolCache.putIfAbsent(oid, resultSymbol);
			return resultSymbol;
		}
		return null;
	}

	/**
	 * Load MIB - File from given MIB folder
	 * @param packageConfig package configuration
	 * @param mibsNameProvider mib data source provider
	 * @param defaultFileNames additional MIB file names to load from the local configuration folder
	 */
	public synchronized static void loadMIBs(PackageConfiguration packageConfig, final MIBsProvider mibsNameProvider,
		final String[] defaultFileNames) {

		// Only the first successful call loads anything. Later calls, from any package or provider,
		// leave the global loader as it is.
		if (mibLoader == null) {
			// A resource packed in an archive does not resolve to a real directory, so its MIBs
			// are copied to a local folder below.
			File mibFolder = new File(mibsNameProvider.getClass().getResource(MIB_FOLDER).getFile());

			// MIB resources that are not a plain directory are copied to a writeable local mib dir.
			if (!mibFolder.isDirectory()) {

				// The au.mib.dir system property overrides the root. The folder becomes
				// <root>/conf/mibs/<data source name>.
				String mibDirRoot = System.getProperty("au.mib.dir", SystemUtil.getAuRuntimeDir());

				String datasourceType = packageConfig.getMetaData().getDataSourceMetaData().getName();
				File localMibFolder = new File(mibDirRoot + MIB_LOCAL_CONF_FOLDER + datasourceType);
				createLocalMibDirIfNeeded(localMibFolder);

				// Only the provider's listed names are copied. Files already present are left as
				// they are.
				for (String mibName : mibsNameProvider.getMibNames()) {
					syncMibFile(mibName, localMibFolder, mibsNameProvider.getClass());
				}
				mibFolder = localMibFolder;
			}

			// A missing folder aborts the load with IllegalStateException.
			if (!mibFolder.exists()) {
				String errorMessage = String.format("MIB folder %s does not exist", mibFolder);
				throw new IllegalStateException(errorMessage);
			}

			logger.warn("Loading MIBs from: " + mibFolder);
			File[] mibFiles;
			try {
				// listFiles returns null when the path cannot be listed as a directory, and that
				// case becomes an IllegalStateException.
				mibFiles = Objects.requireNonNull(mibFolder.listFiles());
			} catch (NullPointerException npe) {
				String errorMessage = String.format("AU not deployed correctly, MIBs folder '%s' is empty.", mibFolder);
				logger.error(errorMessage);
				throw new IllegalStateException(errorMessage);

			}
			mibLoader = new MibLoader();

			// remove all additional default resource dirs (doesn't affect others that may be in use)
			mibLoader.removeAllResourceDirs();

			// add this location to the mib dirs.
			mibLoader.addDir(mibFolder);

			List<File> mibFilesToLoad;
			// Default files come first and are always taken from the runtime dir, not au.mib.dir.
			// Every file in the folder follows.
			if (defaultFileNames != null && defaultFileNames.length != 0) {
				mibFilesToLoad = new ArrayList<File>();
				for (String defaultFileName : defaultFileNames) {
					mibFilesToLoad.add(new File(SystemUtil.getAuRuntimeDir() + MIB_LOCAL_CONF_FOLDER + packageConfig
						.getMetaData().getDataSourceMetaData().getName() + "/" + defaultFileName));
				}
				mibFilesToLoad.addAll(Arrays.asList(mibFiles));
			} else {
				mibFilesToLoad = Arrays.asList(mibFiles);
			}

			// Per-file read or parse failures are only logged, and loading continues with the next
			// file.
			for (File mib : mibFilesToLoad) {
				try {
					mibLoader.load(mib);
					logger.info("Loaded MIB file " + mib.getAbsolutePath());
				} catch (IOException e) {
					logger.warn("MIB file couldn't be read: " + mib.getName());
				} catch (MibLoaderException e) {
					logger.error("MIB couldn't be parsed correctly: " + mib.getName());
				}
			}
		}
	}

	/**
	 * <p>
	 * Copy the MibFiles from resources directory to local directory.
	 * </p>
	 *
	 * @param mibName
	 * @param localFolder
	 * @param clazz
	 */
	private static void syncMibFile(String mibName, File localFolder, Class<?> clazz) {
		// Existing files are never overwritten. Missing resources and copy errors are only logged.
		logger.info("Synch " + mibName + " to " + localFolder);
		File mibFile = new File(localFolder, mibName);

		if (mibFile.exists()) {
			logger.info(mibName + " exists at MIB dir: " + localFolder);
			return;
		}

		String mibResourceName = MIB_FOLDER + mibName;
		OutputStream out = null;
		InputStream in = null;

		try {
			in = clazz.getResourceAsStream(mibResourceName);
			if (in != null) {
				out = new FileOutputStream(mibFile);
				IOUtils.copy(in, out);
				if (logger.isDebugEnabled()) {
					logger.debug("Copied MIB file " + mibResourceName + " to " + mibFile.getAbsolutePath());
				}
			} else {
				logger.warn("MIB file not found: " + mibResourceName);
			}
		} catch (IOException e) {
			logger.warn("Failed to copy MIB file " + mibResourceName + " to " + mibFile.getAbsolutePath() + ": "
				+ e.getMessage());
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * <p>
	 * Create MIB directory if not exists.
	 * </p>
	 *
	 * @param localMibDir
	 */
	private static void createLocalMibDirIfNeeded(File localMibDir) {
		// Makes up to 3 attempts, sleeping 1 s after each failure. Throws IllegalStateException if
		// the directory still does not exist.
		int totalAttempts = 3;
		int attempts;

		if (localMibDir.exists()) {
			logger.debug("MIB dir: " + localMibDir + " already exists.");
			return;
		}

		attempts = totalAttempts;

		while (attempts > 0) {
			// The directory may be created by someone else between attempts, which ends the loop.
			if (localMibDir.exists()) {
				logger.warn("MIB dir " + localMibDir + " unexpectedly exists");
				break;
			}
			if (attempts < totalAttempts) {
				logger.warn("Retry attempting to create MIB dir: " + localMibDir);
			} else {
				logger.info("Attempting to create MIB dir: " + localMibDir);
			}

			attempts -= 1;
			try {
				FileUtils.forceMkdir(localMibDir);
				logger.info("Created MIB dir: " + localMibDir);
				break;
			} catch (Throwable t) {
				String errorMessage = String.format("Failed to create MIB dir %s: %s.", localMibDir, t.getMessage());
				logger.warn(errorMessage);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}

		if (!localMibDir.exists()) {
			String errorMessage = String.format("failed to create MIB dir %s", localMibDir);
			logger.error(errorMessage);
			throw new IllegalStateException(errorMessage);
		}
	}

	/**
	 * Load MIBs into the new loader corresponding to the supplied package, if not already done or the forceLoad flag is
	 * set to true.
	 * @param packName Package name for which the MIBs must be loaded.
	 * @param dir Directory containing the MIB files.
	 * @param forceLoad true to forcefully reload the MIBs, false otherwise.
	 * @param collectMibParseErrors true to collect the errors while loading the MIBs and throw them together at the end.
	 *
	 * @throws FrameworkException if the directory is invalid or one or more MIBs failed to load
	 */
	public synchronized static void loadMIBs(String packName, File dir, boolean forceLoad,
		boolean collectMibParseErrors) throws FrameworkException {

		// An existing loader is kept unless forceLoad is set. After unloadMIBs the entry is null,
		// so the next call loads again.
		MibLoader currentLoader = packToMibLoaders.get(packName);
		if (currentLoader != null && !forceLoad) {
			return;
		}

		// Create a new MibLoader instance.
		MibLoader mibLoader = new MibLoader();
		// All search dirs are removed, not only resource dirs, before dir is added.
		mibLoader.removeAllDirs();

		if (dir.isDirectory()) {
			mibLoader.addDir(dir);
			File[] dirFiles = dir.listFiles();
			// One error slot per file. When listing fails, one slot holds the single "No MIBs
			// found" error.
			int maxErrorSize = dirFiles == null ? 1 : dirFiles.length;
			AggregateMibLoaderErrorsException allMibErrors = new AggregateMibLoaderErrorsException(maxErrorSize);
			// Null here means listing failed even though isDirectory was true.
			if (dirFiles != null) {
				for (File mib : dirFiles) {
					String mibName = mib.getName();
					try {
						mibLoader.load(mib);
					} catch (IOException e) {
						String errorMessage = String.format("MIB file couldn't be read: %s", mibName);
						if (collectMibParseErrors == true) {
							allMibErrors.addException(
								new DataSourceErrorException(DataSourceErrorType.INITIALIZING, errorMessage,
									errorMessage, e), mibName);
						} else {
							logger.warn(errorMessage);
						}
					} catch (MibLoaderException e) {
						String errorMessage = String.format("MIB couldn't be parsed correctly: %s", mibName);
						if (collectMibParseErrors == true) {
							allMibErrors.addException(
								new DataSourceErrorException(DataSourceErrorType.INITIALIZING, errorMessage,
									errorMessage, e), mibName);
						} else {
							logger.error(errorMessage);
						}
					}
				}
			} else {
				String dirName = dir.getName();
				String errorMessage = String.format("No MIBs found in directory: %s", dirName);
				allMibErrors.addException(
					new DataSourceErrorException(DataSourceErrorType.INITIALIZING, errorMessage, errorMessage), dirName);
			}

			Map<String, Mib> mibMap = new HashMap<String, Mib>();
			for (Mib mib : mibLoader.getAllMibs()) {
				mibMap.put(mib.getName(), mib);
			}

			// The new map and loader replace the old ones only after every file has been tried.
			// The old map is cleared so anyone still holding it sees it empty.
			Map<String, Mib> currentMibMap = packToMibMap.put(packName, mibMap);
			if (currentMibMap != null) {
				currentMibMap.clear();
			}
			packToMibLoaders.put(packName, mibLoader);

			// Each reload gets a fresh OID cache. Lookups compare cache identity so they do not
			// write results into a replaced cache.
			Map<String, MibValueSymbol> currentOidCache = packToOidCache.put(packName,
				new ConcurrentHashMap<String, MibValueSymbol>());
			if (currentOidCache != null) {
				currentOidCache.clear();
			}
			// Thrown after installation, so the package keeps whichever MIBs did load.
			if (allMibErrors.hasExceptions()) {
				throw new FrameworkException("Failed to load one or more MIBs", allMibErrors);
			}
		} else {
			throw new FrameworkException("Invalid MIB directory: " + dir.getAbsolutePath());
		}
	}

	/**
	 * Load MIB From given File
	 * @param mibDir mib directory from a given file
	 * @param mibsNameProvider mib data source provider
	 * @param forceLoad true to forcefully reload the MIBs, false otherwise
	 * @param collectMibParseErrors true to collect the errors while parsing the Mibs without throwing any Exception
	 * @throws FrameworkException
	 */
	public synchronized static void loadMIBs(File mibDir, final MIBsProvider mibsNameProvider, boolean forceLoad,
		boolean collectMibParseErrors) throws FrameworkException {

		// Shares the load-once guard with the other global overload. Only the provider's listed
		// names are loaded from mibDir, and failures are only logged.
		if (mibLoader == null) {
			mibLoader = new MibLoader();

			// remove all additional default resource dirs (doesn't affect others that may be in use)
			mibLoader.removeAllResourceDirs();

			mibLoader.addDir(mibDir);

			for (String mibName : mibsNameProvider.getMibNames()) {
				File mibFile = new File(mibDir, mibName);
				try {
					mibLoader.load(mibFile);
					logger.info("Loaded MIB file " + mibFile.getAbsolutePath());
				} catch (IOException e) {
					logger.warn("MIB file couldn't be read: " + mibFile.getName());
				} catch (MibLoaderException e) {
					logger.error("MIB couldn't be parsed correctly: " + mibFile.getName());
				}
			}
		}
	}

	/**
	 * Unloads the MIBs under the supplied package.
	 * @param packName Package name for which the MIBs must be unloaded.
	 */
	public synchronized static void unloadMIBs(String packName) {
		// The loader entry is set to null rather than removed. A later per-package loadMIBs treats
		// null as not loaded and reloads.
		Map<String, Mib> currentMibMap = packToMibMap.remove(packName);
		MibLoader currentLoader = packToMibLoaders.put(packName, null);
		Map<String, MibValueSymbol> currentOidCache = packToOidCache.remove(packName);

		if (currentMibMap != null) {
			currentMibMap.clear();
		}

		if (currentLoader != null) {
			currentLoader.unloadAll();
		}

		if (currentOidCache != null) {
			currentOidCache.clear();
		}
	}

	/**
	 * Get the MIB matching the specified name for a particular package.
	 * @param packName Name of the package for which the MIB is required.
	 * @param MibName Name of the MIB required.
	 * @return The MIB object corresponding to the supplied name, or null if not found.
	 */
	public static Mib getMib(String packName, String MibName) {
		// Returns null and logs when the package is not loaded, while getMibValueSymbol(packName,
		// oid) throws in that case.
		Map<String, Mib> mibMap = packToMibMap.get(packName);
		if (mibMap == null) {
			logger.error("MIBs not loaded for pack: " + packName);
			return null;
		}

		Mib mib = mibMap.get(MibName);
		if (mib == null) {
			logger.error("MIB not found for module name: " + MibName);
		}

		return mib;
	}

	/**
	 * Get the object id matching the specified name for a particular MIB under a particular package.
	 * @param packName Name of the package for which the OID is to be fetched.
	 * @param MibName Name of the MIB for which the OID is to be fetched.
	 * @param name Name for which the OID is to be fetched.
	 * @return objectIdentifier
	 */
	public static String getOID(String packName, String MibName, String name) {
		Mib mib = getMib(packName, MibName);
		if (mib != null) {
			// Searches only the named MIB, with no fallback to the package's other MIBs.
			MibSymbol symbol = mib.getSymbol(name);
			if (symbol != null && symbol instanceof MibValueSymbol) {
				MibValue value = ((MibValueSymbol) symbol).getValue();
				if (value instanceof ObjectIdentifierValue) {
					return value.toString();
				}
			}
		}

		return null;
	}

	/**
	 * Get the name matching the specified OID for a particular MIB under a particular package.
	 * @param packName Name of the package for which the OID is to be searched.
	 * @param MibName Name of the MIB under which the OID is to be searched.
	 * @param oid OID to be searched.
	 * @return Name found for the object id
	 */
	public static String getName(String packName, String MibName, String oid) {
		Mib mib = getMib(packName, MibName);
		if (mib != null) {
			MibValueSymbol valueSymbol = mib.getSymbolByOid(oid);
			if (valueSymbol != null) {
				return valueSymbol.getName();
			}
		}

		return null;
	}

	/**
	 * Get the symbol matching the specified name for a particular MIB under a particular package.
	 * @param packName Name of the package for which the OID is to be searched.
	 * @param MibName Name of the MIB under which the name is to be searched.
	 * @param name Name value for which the symbol is to be fetched.
	 * @return The symbol matching the name.
	 */
	public static MibSymbol getMibSymbol(String packName, String MibName, String name) {
		Mib mib = getMib(packName, MibName);
		if (mib != null) {
			return mib.getSymbol(name);
		}

		return null;
	}

	/**
	 * Get the MibValueSymbol symbol for a specified OID value under a particular MIB under a particular package.
	 * @param packName Name of the package for which the symbol is to be searched.
	 * @param MibName Name of the MIB under which the symbol is to be searched.
	 * @param oid OID value of the symbol requested to be search.
	 * @return The MibSymbol found for the OID requested to be search.
	 */
	public static MibValueSymbol getMibValueSymbol(String packName, String MibName, String oid) {
		Mib mib = getMib(packName, MibName);
		if (mib != null) {
			return mib.getSymbolByOid(oid);
		}

		return null;
	}

	/**
	 * Get the MibValueSymbol matching the specified object id among the MIBs loaded for a particular package.
	 * @param packName Name of the package for which the symbol is to searched.
	 * @param oid OID value of the symbol to be searched.
	 * @return The MibValueSymbol found for the OID searched.
	 */
	public static MibValueSymbol getMibValueSymbol(String packName, String oid) {
		// Throws NullPointerException if the package was never loaded or has been unloaded.
		Map<String, MibValueSymbol> oidCache = packToOidCache.get(packName);
		MibLoader packMibLoader = packToMibLoaders.get(packName);

		if (oidCache == null || packMibLoader == null) {
			throw new NullPointerException("MibLoader not initialized for pack: " + packName);
		}

		// Only hits are cached, so misses are searched again every time.
		if (oidCache.containsKey(oid)) {
			return oidCache.get(oid);
		}

		MibValueSymbol resultSymbol = getMibValueSymbolByOid(packMibLoader, oid);
		if (resultSymbol != null) {
			// cache only if the pack's MIBs were not reloaded in the meantime
			Map<String, MibValueSymbol> currentOidCache = packToOidCache.get(packName);
			if (currentOidCache == oidCache) {
				currentOidCache.putIfAbsent(oid, resultSymbol);
			}
			return resultSymbol;
		}

		return null;
	}

	/**
	 * <p>
	 * Utility method to get the value symbol with the longest OID matching the given OID across all loaded MIBs
	 * </p>
	 *
	 * @param loader
	 * @param oid
	 * @return MibValueSymbol
	 */
	private static MibValueSymbol getMibValueSymbolByOid(MibLoader loader, String oid) {

		// Several MIBs may match, and the symbol whose OID text is longest wins. For example,
		// "1.3.6.1.2.1.2.2.1" (17 chars) beats "1.3.6.1.2.1.2" (13).
		MibValueSymbol resultSymbol = null;
		int maxLength = 0;

		for (Mib mib : loader.getAllMibs()) {
			MibValueSymbol currentSymbol = mib.getSymbolByOid(oid);
			if (currentSymbol != null) {
				int currentLength = currentSymbol.getValue().toString().length();
				// Strict comparison, so on equal length the earlier MIB in loader order is kept.
				if (currentLength > maxLength) {
					resultSymbol = currentSymbol;
					maxLength = currentLength;
				}
			}
		}
		return resultSymbol;
	}
}

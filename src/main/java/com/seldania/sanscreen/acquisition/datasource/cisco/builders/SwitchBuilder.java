/*
 * Builds the model of one Fibre Channel switch from SNMP reads and attaches it to the model root.
 * build reads the chassis WWN and sysName, then the physical entity table. It rejects the device
 * when the configured system-type check fails or when no WWN was obtained, and then reads the LED
 * colours and NPV state. An NPV switch gets only its interfaces and indexes. Any other switch goes
 * through buildSwitch, which fills aliases, IVR, interfaces, VSANs, HBAs and optional SANTap IVR
 * zones, then derives port-to-port connectivity. Later steps read what earlier steps stored on the
 * shared CiscoSwitch, so the call order matters.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.builders;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.cisco.CiscoDataSource;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoDeviceAlias;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoDeviceAliases;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoFlogiEntries;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoFlogiEntry;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIf;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIvrSettings;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIvrZone;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIvrZoneMember;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIvrZoneMembers;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIvrZoneSet;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoModelRoot;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoNameServerEntry;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoPhysicalClass;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoPhysicalEntities;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoPhysicalEntity;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoSwitch;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoVsan;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoZone;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoZoneMember;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoZoneMemberType;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.ConnectedHba;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.ConnectedHbas;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.EntityLedColor;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.PhysicalEntityComparator;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.StatusLedColor;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema2.collect.NkeyUtils;
import com.seldania.sanscreen.acquisition.snmp.SnmpConnection;
import com.seldania.sanscreen.acquisition.snmp.SnmpRecord;
import com.seldania.sanscreen.acquisition.snmp.SnmpTable;
import com.seldania.sanscreen.acquisition.snmp.SnmpUtils;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SwitchBuilder extends BaseBuilder {

	/**
	 * The logger is keyed to SwitchDiscovery rather than to this class, so these messages appear
	 * under that class's logger configuration.
	 */
	private static final PrefixLogger logger = PrefixLogger.getLogger(SwitchDiscovery.class);

	/**
	 * Second index component paired with every physical entity index when querySystemLedColor
	 * reads ceExtEntityLEDTable.
	 */
	private static final String SYSTEM_LED_TYPE = "2";

	public SwitchBuilder(CiscoDataSource ciscoDataSource) {
		super(ciscoDataSource);
	}

	/**
	 * Each validation check runs after queryPhysicalEntities, because the WWN error reports the
	 * model name that the query may set, and the returned indices are needed later for the system
	 * LED lookup.
	 */
	public void build(CiscoModelRoot modelRoot, SnmpConnection snmpConnection) throws SchemaException,
			DataSourceErrorException, FrameworkException {

		// First we need to create the switch to use for building the rest
		String ip = snmpConnection.getConfig().getHost();

		// The switch is registered on modelRoot even when its WWN is null; that case is only
		// rejected at the WWN check below.
		CiscoSwitch ciscoSwitch = createSwitch(modelRoot, snmpConnection);
		ciscoSwitch.setIpAddress(ip);

		List<String> physicalEntityIndices = queryPhysicalEntities(ciscoSwitch, snmpConnection);

		// The type check runs only when the configuration asks for it; otherwise a device that is
		// not reported as an MDS switch is still modelled.
		if (configuration.isCheckSystemType() && !ciscoSwitch.isCiscoMds()) {
			String message = "Device at IP " + ip + " is not a Cisco MDS switch";
			EnhancedErrorDetail eed = new EnhancedErrorDetail("notCiscoSwitch.html", ip, message);
			eed.addParam("ip", ip);
			throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
					message, eed);
		}

		// The WWN is null when translating cffFcFeElementName threw and was logged in
		// createSwitch, or when the translation yielded null.
		if (ciscoSwitch.getWwn() == null) {
			String error = "CI is not able to obtain the switch's WWN. <br>This may not be a "
					+ "FC or FCoE enabled switch, and as such may not be supported. <br>Please make sure the IP/FQDN configured in the datasource is truly a FC/FCoE switch. <br>";
			EnhancedErrorDetail eed = new EnhancedErrorDetail("notFcSwitch.html", ip, error);
			eed.addParam("ip", ip);
			eed.addParam("error", error);
			eed.addParam("model", ciscoSwitch.getModelName());
			throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, error,
					eed);
		}

		ciscoSwitch.setStatusLedColor(queryStatusLedColor(snmpConnection));
		ciscoSwitch.setSystemLedColor(querySystemLedColor(snmpConnection, physicalEntityIndices));
		// booleanValue maps UNKNOWN to false, so a switch whose NPV state cannot be determined
		// takes the full buildSwitch path.
		ciscoSwitch.setNpvEnabled(isNpvEnabled(snmpConnection).booleanValue());

		if (ciscoSwitch.isNpvEnabled()) {
			logger.debug("Switch is NPV enabled");
			buildNpvSwitch(ciscoSwitch, snmpConnection);
		} else {
			logger.debug("Switch is not NPV enabled");
			buildSwitch(ciscoSwitch, snmpConnection);
		}
	}

	/**
	 * Order matters here: interfaces and VSANs must exist before the SANTap step reads FC
	 * interfaces, flogi entries, active zone sets and name server entries, and indexes must be
	 * built before connectivity is worked out.
	 */
	private void buildSwitch(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection) throws SchemaException,
			DataSourceErrorException, FrameworkException {

		// Load device aliases
		if (configuration.isDeviceAliasesEnabled()) {
			queryDeviceAliases(ciscoSwitch, snmpConnection);
		}

		// IVR settings are read from the device only when civrTopologyActive reports 1; the SANTap
		// step can still create settings of its own later.
		ciscoSwitch.setIvrEnabled(isIvrEnabled(snmpConnection));
		if (ciscoSwitch.isIvrEnabled()) {
			IvrSettingsBuilder ivrSettingsBuilder = new IvrSettingsBuilder(ciscoDataSource);
			ivrSettingsBuilder.build(ciscoSwitch, snmpConnection);
		}

		IfBuilder ifBuilder = new IfBuilder(ciscoDataSource);
		ifBuilder.build(ciscoSwitch, snmpConnection);

		VsanBuilder vsanBuilder = new VsanBuilder(ciscoDataSource);
		vsanBuilder.build(ciscoSwitch, snmpConnection);

		queryHbaTable(ciscoSwitch, snmpConnection);

		new IeBuilder(ciscoDataSource).build(ciscoSwitch, snmpConnection);

		// Runs only when SANTap support is configured, and may add IVR settings and zones even on
		// a switch whose IVR is disabled.
		if (configuration.isSANTapEnabled()) {
			createIvrZonesForSanTap(ciscoSwitch);
		}

		// Lastly, build the indices and figure out what is connected to the
		// various ports on the switch
		ciscoSwitch.createIndexes();
		// Each VSAN's name server index is built after the switch indexes and before the
		// connectivity pass, which reads name server entries.
		for (CiscoVsan vsan : ciscoSwitch.getVsans()) {
			vsan.createNameServerEntryIndex();
		}
		figureOutSwitchPortConnectivity(ciscoSwitch);
	}

	/**
	 * The NPV path loads only interfaces and indexes; aliases, IVR, VSANs, HBAs and connectivity
	 * are not collected for such a switch.
	 */
	private void buildNpvSwitch(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection) throws SchemaException,
			DataSourceErrorException {

		IfBuilder ifBuilder = new IfBuilder(ciscoDataSource);
		ifBuilder.build(ciscoSwitch, snmpConnection);

		ciscoSwitch.createIndexes();
	}

	private CiscoSwitch createSwitch(CiscoModelRoot modelRoot, SnmpConnection snmpConnection)
			throws DataSourceErrorException, SchemaException {

		// Both scalars come back in one record, keyed by the same names used to request them.
		SnmpRecord chassisRecord = snmpConnection.readRecord(new String[] { "cffFcFeElementName", "sysName" });

		String switchWwn = null;
		// A translation failure is logged rather than propagated, leaving the WWN null so that
		// build can raise its descriptive error instead.
		try {
			switchWwn = SnmpUtils.translateBytesToWWN(chassisRecord.getRecord().get("cffFcFeElementName"));
		} catch (IllegalArgumentException e) {
			logger.warn(e.getMessage(), e);
		}

		CiscoSwitch ciscoSwitch = modelRoot.createSwitch(switchWwn);
		modelRoot.setSwitch(ciscoSwitch);

		String sysName = chassisRecord.getRecord().get("sysName");
		// sysName is only set when non-empty; an empty value leaves the switch's sysName
		// untouched.
		if (StringUtils.isNotEmpty(sysName)) {
			ciscoSwitch.setSysName(sysName);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Investigating switch: " + switchWwn);
		}

		return ciscoSwitch;
	}

	/**
	 * The entPhysicalTable can be used to obtain details about the components
	 * that make up the switch. For more info, see
	 * {@link com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoPhysicalEntity}
	 * 
	 * @return indices of the physical entities
	 */
	private List<String> queryPhysicalEntities(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection)
			throws DataSourceErrorException {

		// Each row yields one physical entity; any non-numeric entPhysicalIndex or
		// entPhysicalClass makes Integer.parseInt throw NumberFormatException out of this method.
		SnmpTable physicalTable = snmpConnection.readTable("entPhysicalTable", new String[] { "entPhysicalDescr",
				"entPhysicalClass", "entPhysicalName", "entPhysicalFirmwareRev", "entPhysicalSerialNum",
				"entPhysicalMfgName", "entPhysicalModelName" });

		CiscoPhysicalEntities physicalEntities = ciscoSwitch.getPhysicalEntities();

		// Indices are collected in table order, unsorted, for querySystemLedColor.
		List<String> physicalEntityIndexes = new ArrayList<>(physicalTable.getTable().size());

		for (SnmpRecord record : physicalTable.getTable()) {
			String physicalIndex = record.getIndices().get("entPhysicalIndex");
			physicalEntityIndexes.add(physicalIndex);
			CiscoPhysicalEntity physicalEntity = ciscoSwitch.createPhysicalEntity(Integer.parseInt(physicalIndex));
			physicalEntity.setPhysicalDescr(StringUtils.trimToNull(record.getRecord().get("entPhysicalDescr")));
			physicalEntity.setPhysicalClass(CiscoPhysicalClass.valueOf(Integer.parseInt(record.getRecord().get(
					"entPhysicalClass"))));
			physicalEntity.setPhysicalName(StringUtils.trimToNull(record.getRecord().get("entPhysicalName")));
			physicalEntity.setPhysicalFirmwareRev(StringUtils.trimToNull(record.getRecord().get(
					"entPhysicalFirmwareRev")));
			physicalEntity.setPhysicalSerialNum(StringUtils.trimToNull(record.getRecord().get(
					"entPhysicalSerialNum")));
			// The manufacturer is set to the constant "Cisco" rather than taken from the
			// entPhysicalMfgName column that was read.
			physicalEntity.setPhysicalMfgName("Cisco");
			physicalEntity.setPhysicalModelName(StringUtils.trimToNull(record.getRecord().get(
					"entPhysicalModelName")));
			physicalEntities.add(physicalEntity);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Loaded " + physicalEntities.size() + " physical entities from table "
					+ physicalTable.getTableName());
		}

		// The switch-level fields are filled from a sorted copy so that the first qualifying
		// entity in PhysicalEntityComparator order wins; each field is only set while still null.
		List<CiscoPhysicalEntity> sortedPhysicalEntities = new ArrayList<>(physicalEntities);
		Collections.sort(sortedPhysicalEntities, PhysicalEntityComparator.INSTANCE);

		for (CiscoPhysicalEntity physicalEntity : sortedPhysicalEntities) {
			// Model name and serial number come together from the first chassis entity whose model
			// name passes isModelName.
			if ((physicalEntity.getPhysicalClass() == CiscoPhysicalClass.chassis)
					&& (ciscoSwitch.getModelName() == null)
					&& isModelName(physicalEntity.getPhysicalModelName())) {
				ciscoSwitch.setModelName(physicalEntity.getPhysicalModelName());
				ciscoSwitch.setSerialNumber(physicalEntity.getPhysicalSerialNum());
			}
			// Firmware may come from an entity of any class; the manufacturer copied alongside it
			// is always "Cisco" because of the assignment above.
			if ((ciscoSwitch.getFirmwareRev() == null) && isFirmwareRev(physicalEntity.getPhysicalFirmwareRev())) {
				ciscoSwitch.setFirmwareRev(physicalEntity.getPhysicalFirmwareRev());
				ciscoSwitch.setMfgName(physicalEntity.getPhysicalMfgName());
			}
		}

		return physicalEntityIndexes;
	}

	/**
	 * Whole-string match of letters, digits and hyphens: "ABC-123" passes, while "ABC 123" fails
	 * because of the space.
	 */
	private static final Pattern MODEL_NAME_PATTERN = Pattern.compile("[A-Za-z0-9\\-]+");

	private static boolean isModelName(String modelName) {
		return (modelName != null) && MODEL_NAME_PATTERN.matcher(modelName).matches();
	}

	/**
	 * Accepts only a non-empty string with no whitespace and at least one digit: "5.2(8)" passes,
	 * "abc" fails for lack of a digit, and "5.2 (8)" fails on the space.
	 */
	private static boolean isFirmwareRev(String firmwareRev) {
		if (StringUtils.isEmpty(firmwareRev)) {
			return false;
		}
		boolean hasDigit = false;
		int len = firmwareRev.length();
		for (int i = 0; i < len; i++) {
			char c = firmwareRev.charAt(i);
			if (Character.isWhitespace(c)) {
				// whitespace is suspicious, should not be there
				return false;
			}
			hasDigit |= Character.isDigit(c);
		}
		return hasDigit;
	}

	/**
	 * Read device aliases
	 *
	 * @param snmpConnection
	 * @throws DataSourceErrorException
	 */
	private void queryDeviceAliases(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection)
			throws DataSourceErrorException {

		// Load device alias table
		SnmpTable deviceAliasTable = snmpConnection.readTable("cfdaConfigTable", new String[] { "cfdaConfigDeviceId" });

		// Aliases accumulate into the switch's own collection, so calling this twice would add
		// rows again.
		CiscoDeviceAliases deviceAliases = ciscoSwitch.getDeviceAliases();

		for (SnmpRecord record : deviceAliasTable.getTable()) {

			// The alias is part of the record index; skip its first component
			// and decode the rest as ASCII codes
			String aliasAsIndex = record.getIndices().get("cfdaConfigDeviceAlias");
			// Everything up to the first dot is dropped; with index "5.104.111.115.116.49" the
			// remainder "104.111.115.116.49" decodes to "host1".
			int firstDotIndex = aliasAsIndex.indexOf('.');
			if (firstDotIndex == -1) {
				throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR,
						"Retrieved index without \".\" - It's an internal error", null);
			}
			String alias = snmpIndexToAsciiString(aliasAsIndex.substring(firstDotIndex + 1));

			// The alias object is created before the WWN is checked, but it is added to
			// deviceAliases only when a non-empty WWN is found.
			CiscoDeviceAlias deviceAlias = ciscoSwitch.createDeviceAlias(alias);
			String wwn = SnmpUtils.translateBytesToWWN(record.getRecord().get("cfdaConfigDeviceId"));
			if (StringUtils.isEmpty(wwn)) {
				logger.warn("Empty WWN for device alias: " + alias);
				continue;
			}
			deviceAlias.setDeviceId(wwn);

			deviceAliases.add(deviceAlias);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Loaded " + deviceAliases.size() + " device aliases from table "
					+ deviceAliasTable.getTableName());
		}
	}

	/**
	 * Three-valued result of isNpvEnabled; booleanValue is true only for TRUE, so UNKNOWN behaves
	 * as false.
	 */
	public static enum TernaryLogic {
		TRUE, FALSE, UNKNOWN;

		public boolean booleanValue() {
			return this == TRUE;
		}

		/**
		 * Overloads the enum's generated valueOf(String) to convert a plain boolean.
		 */
		public static TernaryLogic valueOf(boolean value) {
			return value ? TRUE : FALSE;
		}
	}

	/**
	 * This method tests to see whether NPV is enabled on a switch by looking at
	 * <var>cfcFeatureCtrlName</var> and <var>cfcFeatureCtrlOpStatus</var>
	 * 
	 * @param snmpConnection
	 * @return {@link TernaryLogic#UNKNOWN} when the snmp table
	 *         <code>cfcFeatureCtrlTable</code> could not be read or did not
	 *         report NPV as either enabled or disabled.
	 * @throws DataSourceErrorException
	 */
	public static TernaryLogic isNpvEnabled(SnmpConnection snmpConnection) throws DataSourceErrorException {
		String cfcFeatureCtrlTableOid = "cfcFeatureCtrlTable";
		String cfcFeatureCtrlNameOid = "cfcFeatureCtrlName";
		String cfcFeatureCtrlOpStatusOid = "cfcFeatureCtrlOpStatus";
		// Only the rows with indexes 37 and 105 are requested from the feature control table.
		List<String[]> indexesToRetrieve = Arrays.asList(new String[] { "37" }, new String[] { "105" });

		SnmpTable cfcFeatureCtrlTable;
		// A read failure yields UNKNOWN instead of propagating, so build still continues when this
		// table is unavailable.
		try {
			cfcFeatureCtrlTable = snmpConnection.readTableWithIndexes(cfcFeatureCtrlTableOid,
					new String[] { cfcFeatureCtrlNameOid, cfcFeatureCtrlOpStatusOid }, indexesToRetrieve);
		} catch (DataSourceErrorException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failed to read table " + cfcFeatureCtrlTableOid + ": " + e.getMessage());
			}
			return TernaryLogic.UNKNOWN;
		}

		boolean npvFeatureDisabled = false;

		for (SnmpRecord npvRecord : cfcFeatureCtrlTable.getTable()) {
			String featureNpvName = npvRecord.getRecord().get(cfcFeatureCtrlNameOid);
			if (featureNpvName == null) {
				continue;
			}
			// Rows whose name lacks "npv" are logged and ignored.
			if (!featureNpvName.contains("npv")) {
				logger.warn("Unexpected " + cfcFeatureCtrlTableOid + " feature name: " + featureNpvName);
				continue;
			}

			String featureCtrlOpStatus = npvRecord.getRecord().get(cfcFeatureCtrlOpStatusOid);
			// Status "2" returns TRUE at once, while "3" only records a disabled state and keeps
			// scanning. For example, rows (npv,3) then (npv,2) give TRUE, (npv,3) alone gives
			// FALSE, and an empty table gives UNKNOWN.
			if ("2".equals(featureCtrlOpStatus)) {
				return TernaryLogic.TRUE;
			}
			if ("3".equals(featureCtrlOpStatus)) {
				npvFeatureDisabled = true;
			}
		}

		return npvFeatureDisabled ? TernaryLogic.FALSE : TernaryLogic.UNKNOWN;
	}

	/**
	 * Retrieves the status LED color of the switch. If it can't be retrieved,
	 * it returns null.
	 * 
	 * @param snmpConnection
	 *            The SNMP connection.
	 * @return The LED color or null if unknown.
	 * @throws DataSourceErrorException
	 */
	protected StatusLedColor queryStatusLedColor(SnmpConnection snmpConnection) throws DataSourceErrorException {
		// The first row named statusLed with display type "1" and a colour that
		// StatusLedColor.fromNumeric can map wins; rows with unmapped colours are skipped.
		try {
			SnmpTable ceDisplayTable = snmpConnection.readTable("ceDisplayTable", new String[] { "ceDisplayType",
					"ceDisplayName", "ceDisplayColor", "ceDisplayState", "ceDisplayText" });
			for (SnmpRecord record : ceDisplayTable.getTable()) {
				String displayName = record.getRecord().get("ceDisplayName");
				if ("statusLed".equals(displayName)) {
					String displayType = record.getRecord().get("ceDisplayType");
					if ("1".equals(displayType)) {
						String displayColor = record.getRecord().get("ceDisplayColor");
						StatusLedColor ledColor = StatusLedColor.fromNumeric(displayColor);
						if (ledColor != null) {
							return ledColor;
						}
					}
				}
			}
		} catch (DataSourceErrorException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failed to read table ceDisplayTable: " + e.getMessage());
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Unable to determine status LED color");
		}

		return null;
	}

	/**
	 * Retrieves the main system LED color of the switch. If it can't be
	 * retrieved, it returns null.
	 * 
	 * @param snmpConnection
	 *            The SNMP connection.
	 * @param physicalEntityIndices
	 *            All the indices of entPhysicalTable (physical entities).
	 * @return The LED color or null if unknown.
	 */
	protected EntityLedColor querySystemLedColor(SnmpConnection snmpConnection, List<String> physicalEntityIndices) {

		// Indices ["22","149"] become the index pairs [22,2] and [149,2], so only system-type LED
		// rows are requested.
		List<String[]> ledTableIndices = new ArrayList<>(physicalEntityIndices.size());
		for (String physicalEntityIndex : physicalEntityIndices) {
			ledTableIndices.add(new String[] { physicalEntityIndex, SYSTEM_LED_TYPE });
		}

		try {
			SnmpTable ledTable = snmpConnection.readTableWithIndexes("ceExtEntityLEDTable",
					new String[] { "ceExtEntityLEDColor" }, ledTableIndices);
			// The first non-empty colour in table order is returned; a non-numeric colour would
			// raise NumberFormatException, which the catch below does not cover.
			for (SnmpRecord record : ledTable.getTable()) {
				String ledColor = record.getRecord().get("ceExtEntityLEDColor");
				if (StringUtils.isNotEmpty(ledColor)) {
					return EntityLedColor.valueOf(Integer.parseInt(ledColor));
				}
			}
		} catch (DataSourceErrorException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failed to read table ceExtEntityLEDTable: " + e.getMessage());
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Unable to determine system LED color");
		}

		return null;
	}

	/**
	 * This method tests to see whether IVR is enabled on a switch by looking at
	 * civrTopologyActive
	 *
	 * @param snmpConnection
	 * @return true when IVR is enabled, false otherwise
	 * @throws DataSourceErrorException
	 */
	private boolean isIvrEnabled(SnmpConnection snmpConnection) throws DataSourceErrorException {
		// Get civrTopologyActive
		SnmpRecord topologyActiveRecord = snmpConnection.readRecord(new String[] { "civrTopologyActive" });
		// Only the exact value "1" counts as active; a missing or any other value yields false,
		// while a failed read propagates.
		String topologyActiveVal = topologyActiveRecord.getRecord().get("civrTopologyActive");
		boolean topologyActive = "1".equals(topologyActiveVal);
		if (topologyActive) {
			logger.debug("Switch is IVR enabled");
			return true;
		}
		logger.debug("Switch is not IVR enabled");
		return false;
	}

	/**
	 * Converts a dot-separated SNMP index of character codes into a string.
	 */
	private static String snmpIndexToAsciiString(String index) {
		// Each dot-separated token is parsed as a decimal code and cast to a char; an empty index
		// yields an empty string, and a non-numeric token throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(index, ".");
		StringBuilder builder = new StringBuilder(64);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			int asciiCode = Integer.parseInt(token);
			builder.append((char) asciiCode);
		}

		return builder.toString();
	}

	/**
	 * Query cfdmiHbaInfoTable for information about the connected HBAs
	 *
	 * @param ciscoSwitch
	 * @param snmpConnection
	 * @throws DataSourceErrorException
	 */
	private void queryHbaTable(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection) throws DataSourceErrorException {

		// Several rows may report the same node WWN; they are merged into one ConnectedHba.
		SnmpTable hbaTable = snmpConnection.readTable("cfdmiHbaInfoTable", new String[] { "cfdmiHbaInfoNodeName",
				"cfdmiHbaInfoMfg", "cfdmiHbaInfoModel", "cfdmiHbaInfoModelDescr", "cfdmiHbaInfoDriverVer",
				"cfdmiHbaInfoFwVer" });

		ConnectedHbas connectedHbas = ciscoSwitch.getConnectedHbas();

		for (SnmpRecord record : hbaTable.getTable()) {
			String hbaNodeWwn = SnmpUtils.translateBytesToWWN(record.getRecord().get("cfdmiHbaInfoNodeName"));
			// Rows whose node WWN fails WwnUtil validation are logged at info level and skipped.
			if (!WwnUtil.isValidWWN(hbaNodeWwn)) {
				logger.info("Invalid connected HBA node WWN: " + hbaNodeWwn);
				continue;
			}

			ConnectedHba connectedHba = connectedHbas.get(hbaNodeWwn);
			if (connectedHba == null) {
				connectedHba = ciscoSwitch.createConnectedHba(hbaNodeWwn);
				connectedHbas.add(connectedHba);
			}

			// The new row's value comes first, so a non-empty value overwrites an earlier one, and
			// an empty value keeps what an earlier row stored.
			connectedHba.setManufacturer(selectFirst(record.getRecord().get("cfdmiHbaInfoMfg"), connectedHba.getManufacturer()));
			connectedHba.setModel(selectFirst(record.getRecord().get("cfdmiHbaInfoModel"), connectedHba.getModel()));
			connectedHba.setFirmware(selectFirst(record.getRecord().get("cfdmiHbaInfoFwVer"), connectedHba.getFirmware()));
			connectedHba.setDriver(selectFirst(record.getRecord().get("cfdmiHbaInfoDriverVer"), connectedHba.getDriver()));
		}

		if (logger.isDebugEnabled()) {
			// The count is of table rows, including invalid and merged ones, not of distinct HBAs.
			logger.debug("Loaded " + hbaTable.getTable().size() + " connected HBA(s) from table "
					+ hbaTable.getTableName());
		}
	}

	/**
	 * Returns the first non-empty string from an array or args or null.
	 * 
	 * @param args
	 *            An array of arguments.
	 */
	static String selectFirst(String ...args) {
		// selectFirst("", "X") returns "X"; a null or empty array, or all-empty arguments, give
		// null.
		if (ArrayUtils.isNotEmpty(args)) {
			for (String arg : args) {
				if (StringUtils.isNotEmpty(arg)) {
					return arg;
				}
			}
		}
		return null;
	}

	private static void createIvrZonesForSanTap(CiscoSwitch ciscoSwitch) throws DataSourceErrorException {
		// Maps each SANTap-connected port WWN to the active-zone-set zones that contain it; only
		// ports with at least one such zone appear as keys.
		Map<String, Set<CiscoZone>> connectedPortToZones = findSantapConnectedPortZoneMembership(ciscoSwitch);

		// For each SanTap-connected port, look for any zoned other port and
		// create an IVR zone for that other port
		for (Iterator<Map.Entry<String, Set<CiscoZone>>> i = connectedPortToZones.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, Set<CiscoZone>> e = i.next();
			String connectedPortWwn1 = e.getKey();

			for (CiscoZone zone : e.getValue()) {
				for (CiscoZoneMember zoneMember : zone.getZoneMembers()) {
					if (zoneMember.getFormat() != CiscoZoneMemberType.WWN) {
						// We care about WWN zone members only
						continue;
					}

					String connectedPortWwn2 = zoneMember.getMemberId();
					processZoneMember(connectedPortToZones, connectedPortWwn1, zone, connectedPortWwn2);
				}
			}

			// Removing the processed key means that when a later port looks up an earlier one,
			// processZoneMember finds no zones and returns, so a pair of ports is handled only
			// from the first key in WWN order.
			i.remove();
		}
	}

	private static Map<String, Set<CiscoZone>> findSantapConnectedPortZoneMembership(CiscoSwitch ciscoSwitch)
			throws DataSourceErrorException {
		// A TreeMap gives a deterministic order by WWN string, which decides which port of a pair
		// creates the IVR zone.
		Map<String, Set<CiscoZone>> connectedPortToZones = new TreeMap<String, Set<CiscoZone>>();

		for (CiscoIf fcIf : ciscoSwitch.getFcIfs()) {
			if (!fcIf.isSantapFvPort()) {
				// We care about SanTap FV port only
				continue;
			}

			CiscoFlogiEntries flogiEntries = fcIf.getFlogiEntries();
			if (flogiEntries.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger.debug("No connected port for FV port: " + fcIf.getIndex());
				}
				continue;
			}
			// A SANTap FV port with more than one logged-in port aborts the build with
			// INCONSISTENT_DATA.
			if (flogiEntries.size() != 1) {
				throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Unexpected data when processing FV port: " + fcIf.getIndex(), "Expected 1 connected port but found " + flogiEntries.size() + " instead.");
			}
			String connectedPortWwn = flogiEntries.iterator().next().getNxPortName();
			if (StringUtils.isEmpty(connectedPortWwn)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Connected port is missing WWN for FV port: " + fcIf.getIndex());
				}
				continue;
			}
			// The same connected WWN behind two FV ports is also treated as inconsistent data and
			// aborts the build.
			if (connectedPortToZones.containsKey(connectedPortWwn)) {
				throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Unexpected data when processing FV port: " + fcIf.getIndex(), "Port " + connectedPortWwn + " is already connected  to another FV port.");
			}

			CiscoVsan vsan = fcIf.getVsan();
			if (vsan == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Found no VSAN for FV port: " + fcIf.getIndex());
				}
				continue;
			}

			if (vsan.getActiveZoneSet() == null) {
				// VSAN has no active zone set - we won't find any zone
				// membership for this VSAN
				continue;
			}

			// The name server entry is only checked for existence; a connected port missing from
			// the VSAN's name server gets no zone membership.
			CiscoNameServerEntry matchingNameServerEntry = null;
			for (CiscoNameServerEntry nameServerEntry : vsan.getNameServerEntries()) {
				if (connectedPortWwn.equals(nameServerEntry.getPortName())) {
					matchingNameServerEntry = nameServerEntry;
					break;
				}
			}
			if (matchingNameServerEntry == null) {
				logger.info("Found no name server entry for port " + connectedPortWwn + " connected to FV port "
						+ fcIf.getIndex() + " in VSAN " + vsan.getIndex());
				continue;
			}

			// The break adds each zone at most once per port, and the TreeSet, ordered by
			// KEYABLE1_COMPARATOR, drops zones that this comparator treats as equal.
			for (CiscoZone zone : vsan.getActiveZoneSet().getZones()) {
				for (CiscoZoneMember zoneMember : zone.getZoneMembers()) {
					if (zoneMember.matchesWwn(connectedPortWwn)) {
						Set<CiscoZone> zones = connectedPortToZones.get(connectedPortWwn);
						if (zones == null) {
							zones = new TreeSet<CiscoZone>(NkeyUtils.KEYABLE1_COMPARATOR);
							connectedPortToZones.put(connectedPortWwn, zones);
						}
						zones.add(zone);
						break;
					}
				}
			}
		}
		return connectedPortToZones;
	}

	/**
	 * Creates an IVR zone when the other WWN is itself a pending SANTap-connected port with a zone
	 * in a different VSAN that contains the first WWN.
	 */
	private static void processZoneMember(Map<String, Set<CiscoZone>> connectedPortToZones, String connectedPortWwn1,
			CiscoZone zone1, String connectedPortWwn2) {
		if (connectedPortWwn1.equals(connectedPortWwn2)) {
			return;
		}

		Set<CiscoZone> zones2 = connectedPortToZones.get(connectedPortWwn2);
		if (zones2 == null) {
			return;
		}

		for (CiscoZone zone2 : zones2) {
			// Zones are compared by identity; the same zone object cannot pair with itself.
			if (zone2 == zone1) {
				continue;
			}
			// Parents are compared by identity, so zones from the same VSAN object are skipped.
			if (zone2.getParent() == zone1.getParent()) {
				// It doesn't make sense to create an IVR zone between 2 zones
				// belonging to the same VSAN
				continue;
			}

			for (CiscoZoneMember zoneMember2 : zone2.getZoneMembers()) {
				if (zoneMember2.matchesWwn(connectedPortWwn1)) {
					createIvrZone(connectedPortWwn1, zone1, connectedPortWwn2, zone2);
					// The break creates at most one IVR zone per zone2, even if several of its
					// members match.
					break;
				}
			}
		}
	}

	private static void createIvrZone(String wwn1, CiscoZone zone1, String wwn2, CiscoZone zone2) {

		// Create IVR zone between wwn1 and wwn2 using the VSAN IDs of the zones
		int vsan1 = zone1.getParent().getIndex();
		int vsan2 = zone2.getParent().getIndex();

		CiscoSwitch ciscoSwitch = zone1.getParent().getParent();

		// Make sure there isn't already an IVR zone between these devices
		if (ivrZoneExists(ciscoSwitch, wwn1, vsan1, wwn2, vsan2)) {
			if (logger.isDebugEnabled()) {
				logger.debug("IVR zone between " + wwn1 + " on VSAN " + vsan1 + " and " + wwn2 + " on VSAN " + vsan2
						+ " already exists. Skipping to avoid creating duplicates.");
			}
			return;
		}

		// When no IVR settings were built, settings are created here with the switch's own WWN as
		// the only entry in the switch list.
		CiscoIvrSettings ivrSettings = ciscoSwitch.getIvrSettings();
		if (ivrSettings == null) {
			ivrSettings = ciscoSwitch.createIvrSettings();

			ivrSettings.getSwitchWwnList().add(ciscoSwitch.getWwn());

			// Make sure you can cross-reference settings and switch!
			ciscoSwitch.setIvrSettings(ivrSettings);
		}

		CiscoIvrZoneSet ivrZoneSet = ivrSettings.getActiveIvrZoneSet();
		if (ivrZoneSet == null) {
			// A zone set named "SANTap-IVR-Zone" is created and made active only when no active
			// IVR zone set exists yet.
			ivrZoneSet = ivrSettings.createIvrZoneSet("SANTap-IVR-Zone");

			// Make it the active zone set
			ivrSettings.setActiveIvrZoneSet(ivrZoneSet);
		}

		CiscoIvrZone ivrZone = ivrZoneSet.createIvrZone();
		// For zones named zA and zB the IVR zone is named "zA-zB".
		ivrZone.setName(zone1.getName() + "-" + zone2.getName());
		ivrZoneSet.getIvrZones().add(ivrZone);

		CiscoIvrZoneMember ivrZoneMember1 = ivrZone.createIvrZoneMember();
		// The VSANs are crossed: wwn1 is given vsan2 and wwn2 is given vsan1, each with AFID 0.
		ivrZoneMember1.setMemberId(wwn1);
		ivrZoneMember1.setVsan(vsan2);
		ivrZoneMember1.setAfid(0);
		ivrZone.getIvrZoneMembers().add(ivrZoneMember1);

		CiscoIvrZoneMember ivrZoneMember2 = ivrZone.createIvrZoneMember();
		ivrZoneMember2.setMemberId(wwn2);
		ivrZoneMember2.setVsan(vsan1);
		ivrZoneMember2.setAfid(0);
		ivrZone.getIvrZoneMembers().add(ivrZoneMember2);
	}

	/**
	 * Only two-member zones in the active IVR zone set are checked, and either member order counts
	 * as a match.
	 */
	private static boolean ivrZoneExists(CiscoSwitch ciscoSwitch, String wwn1, int vsan1, String wwn2, int vsan2) {
		CiscoIvrSettings ivrSettings = ciscoSwitch.getIvrSettings();
		if (ivrSettings == null) {
			return false;
		}

		CiscoIvrZoneSet ivrZoneSet = ivrSettings.getActiveIvrZoneSet();
		if (ivrZoneSet == null) {
			return false;
		}

		for (CiscoIvrZone ivrZone : ivrZoneSet.getIvrZones()) {
			CiscoIvrZoneMembers ivrZoneMembers = ivrZone.getIvrZoneMembers();
			if (ivrZoneMembers.size() != 2) {
				continue;
			}

			// With exactly two members the loop body runs once, taking both members through two
			// next() calls.
			for (Iterator<CiscoIvrZoneMember> i = ivrZoneMembers.iterator(); i.hasNext();) {
				CiscoIvrZoneMember ivrZoneMember1 = i.next();
				CiscoIvrZoneMember ivrZoneMember2 = i.next();

				if (ivrZoneMember1.matches(wwn1, vsan1) && ivrZoneMember2.matches(wwn2, vsan2)) {
					return true;
				}
				else if (ivrZoneMember1.matches(wwn2, vsan2) && ivrZoneMember2.matches(wwn1, vsan1)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Works out each FC port's connected switch port, then clears links in three pruning passes.
	 * The first pass clears port-channel ports that duplicate a plain port's link. The second
	 * clears plain ports tied to devices logged in to port-channel ports. The third clears
	 * port-channel links to fabric ports of name server entries.
	 */
	private void figureOutSwitchPortConnectivity(CiscoSwitch ciscoSwitch) throws DataSourceErrorException {
		List<CiscoIf> fcIfs = ciscoSwitch.getFcIfs();

		for (CiscoIf fcIf : fcIfs) {
			fcIf.figureOutConnectedSwitchPortWwn();
		}

		// Remove redundant switch connectivity: a port-channel port loses its
		// connectivity when a non-port-channel port is connected to the same
		// switch port
		Map<String, CiscoIf> nonPortChannelConnectedSwitchPorts = new HashMap<String, CiscoIf>(fcIfs.size());
		for (CiscoIf fcIf : fcIfs) {
			if (fcIf.hasConnectedSwitchPort() && !fcIf.isPortChannelPort()) {
				nonPortChannelConnectedSwitchPorts.put(fcIf.getConnectedSwitchPortWwn(), fcIf);
			}
		}

		// For example, if a plain port and a port-channel port both report remote port W, only the
		// port-channel port loses W.
		for (CiscoIf fcIf : fcIfs) {
			if (fcIf.hasConnectedSwitchPort() && fcIf.isPortChannelPort()) {
				String connectedSwitchPortWwn = fcIf.getConnectedSwitchPortWwn();
				if (nonPortChannelConnectedSwitchPorts.containsKey(connectedSwitchPortWwn)) {
					fcIf.clearConnectedSwitchPortWwn();
					logger.warn("Removed redundant connectivity from port-channel port " + fcIf.getWwn() + " to port "
							+ connectedSwitchPortWwn);
				}
			}
		}

		// Remove conflicting switch connectivity of non-port-channel ports to
		// ports logged in to port-channel ports
		for (CiscoIf fcIf : fcIfs) {
			if (!fcIf.isPortChannelPort()) {
				continue;
			}

			// The map is not updated when ports are cleared here, so it still reflects
			// connectivity as it stood before this pass.
			for (CiscoFlogiEntry flogiEntry : fcIf.getFlogiEntries()) {
				CiscoIf switchPort = nonPortChannelConnectedSwitchPorts.get(flogiEntry.getNxPortName());
				if (switchPort == null) {
					continue;
				}

				// The plain port must belong to this port channel; Objects.equals treats a null
				// channel index as different from any interface index, which aborts the build.
				if (!Objects.equals(switchPort.getPortChannelIfIndex(), fcIf.getIndex())) {
					String message = "Unexpected connectivity: Port " + flogiEntry.getNxPortName()
							+ " is connected to switch port " + switchPort.getWwn() + " and port-channel port "
							+ fcIf.getWwn();
					throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, message, message);
				}

				switchPort.clearConnectedSwitchPortWwn();
				logger.warn("Removed conflicting switch connectivity from port " + switchPort.getWwn() + " to port "
						+ flogiEntry.getNxPortName());
			}
		}

		// Remove port-channel connectivity to ports that are fabric ports of
		// name server entries
		Set<String> fabricPortWwns = new HashSet<String>();
		// Fabric port WWNs are gathered across every VSAN on the switch before any port-channel
		// port is checked.
		for (CiscoVsan ciscoVsan : ciscoSwitch.getVsans()) {
			for (CiscoNameServerEntry nameServerEntry : ciscoVsan.getNameServerEntries()) {
				String fabricPortWwn = nameServerEntry.getFabricPortName();
				if (fabricPortWwn != null) {
					fabricPortWwns.add(fabricPortWwn);
				}
			}
		}
		for (CiscoIf fcIf : fcIfs) {
			if (fcIf.hasConnectedSwitchPort() && fcIf.isPortChannelPort()) {
				String connectedSwitchPortWwn = fcIf.getConnectedSwitchPortWwn();
				// A port-channel port whose remote WWN is also a name server fabric port has its
				// connected switch port cleared.
				if (fabricPortWwns.contains(connectedSwitchPortWwn)) {
					fcIf.clearConnectedSwitchPortWwn();
					logger.warn("Removed incorrect connectivity from port-channel port " + fcIf.getWwn() + " to port "
							+ connectedSwitchPortWwn + " which is already connecting to a Nx_port.");
				}
			}
		}
	}
}

package com.seldania.sanscreen.server.dataobject.acquisition;

import com.soltevo.acquisition.aquisitionserverside.interfaces.impl.PollIntervalConverter;
import com.seldania.commons.util.CollectionPrinter;
import com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Builds packages and their attributes from dot-separated property names whose first part is the
 * package name. Packages are kept in a TreeMap, so they are always listed sorted by name.
 */
public class DataSourceConfigurationImpl implements DataSourceConfiguration, Serializable{

	private static final long serialVersionUID = 1L;
	private long auId; //Acquisition Unit
	private long id; //datasource id in DB
	private String name; //name of datasource
	private DataSourceTypeVendorModel vendorModel;
	/**
	 * Stays -1 until setResumeTime is called.
	 */
	private long resumeTime = -1;

	/**
	 * Both lists are static and are returned as is by their getters, so a change made through a
	 * getter affects every instance.
	 */
	private static final List<String> excludeFromUnifying = new ArrayList<String>();
	private static final List<String> hideWhenUnifying = new ArrayList<String>();
	static {
		excludeFromUnifying.add("poll");
		excludeFromUnifying.add("enabled");
		excludeFromUnifying.add("port");
		hideWhenUnifying.add("ip");
		hideWhenUnifying.add("user");
		hideWhenUnifying.add("password");
		hideWhenUnifying.add("partner.ip");
		hideWhenUnifying.add("partner.user");
		hideWhenUnifying.add("partner.password");
	}

	private final Map<String, Package> packages = new TreeMap<String, Package>();

	private DataSourceConfigurationImpl() {
	}

	/**
	 * Loads a new DataSourceConfigurationImpl object from a list of DB properties.
	 * The DB properties define the parameters for the Data Source.
	 * 
	 * @param dsTypeVendorModel The vendor type 
	 * @param properties The list of relevant DataSource properties (from DB).
	 * @param pollConverter Decides which poll values are converted from seconds to minutes
	 * @throws AcquisitionUnitException
	 */
	public DataSourceConfigurationImpl(final DataSourceTypeVendorModel dsTypeVendorModel,
			final List<DsTypeAttribute> properties,
			final PollIntervalConverter pollConverter) throws AcquisitionUnitException{
		this.vendorModel = dsTypeVendorModel;
		createPackagesFromDBProperties(properties, pollConverter);
	}

	/**
	 * Every property name needs at least one dot, otherwise nameParts[1] throws
	 * ArrayIndexOutOfBoundsException. Properties are handled in list order, so a LIST header must
	 * come before its rows.
	 */
	private void createPackagesFromDBProperties(final List<DsTypeAttribute> properties,
			final PollIntervalConverter pollConverter) throws AcquisitionUnitException {
		for (final DsTypeAttribute attr : properties) {
			final String[] nameParts = attr.getName().split("\\."); //Split the property name by dots.
			//First, deal with LIST attributes, since they're a special case...
			if(nameParts[1].equalsIgnoreCase("LIST")){
				createListAttributeFromProperties(attr, nameParts);
			} else if(nameParts[1].equalsIgnoreCase("REQUIRES")){
				//We just want to add this package as a dependency...
				final Package pkg = getOrCreatePackage(nameParts[0]);

				// For "pkg.REQUIRES" the value names the package that pkg depends on.
				final Package.PackageName dependencyName = Package.PackageName.fromName(attr.getValue());

				pkg.getDependencies().add(dependencyName);
			}
			else
				createStandardAttributeFromDBProperty(attr, nameParts, pollConverter);

		}
	}

	private void createStandardAttributeFromDBProperty(final DsTypeAttribute attr,
			final String[] nameParts, final PollIntervalConverter pollIntervalConverter) throws AcquisitionUnitException {
		//Handle non-list attribute. name of attribute will be everything but the first part of the property name
		final String propertyName = buildAttributeNameFromDBPropertyString(nameParts);

		final String packageName = nameParts[0];

		/* If this is a poll for foundation or NAS service, has to be a float (because of samples per minute). 
		 * Seconds not allowed here, only minutes.  There are existing DB entries that still define this poll in 
		 * seconds but we now want to switch that to minutes. 
		 */
		handleFoundationAndNasPoll(attr, propertyName, packageName, pollIntervalConverter);


		final DataSourceAttribute dsa = createDataSourceSimpleAttributeFromDB(attr, propertyName);

		final Package pkg = getOrCreatePackage(packageName);

		// A later property with the same attribute name replaces the earlier one.
		pkg.getAttributesMapByName().put(dsa.getName(), dsa);
	}

	/**
	 * Special processing for foundation service and NAS service poll. The value is converted from integer seconds
	 * to float minutes and the attribute type is set to FLOAT.
	 * @param attr  Holds the value to convert and receives the new type
	 * @param propertyName Used to check if we should convert
	 * @param packageName Used to check if we should convert
	 * @param pollConverter  Used to check if we should convert
	 */
	private void handleFoundationAndNasPoll(final DsTypeAttribute attr,
			final String propertyName, final String packageName, final PollIntervalConverter pollConverter){
		// The value must parse as an integer, otherwise NumberFormatException propagates.
		if(pollConverter.needConversion(propertyName, packageName)){
			final String pollStringInMinutes = convertIntegerSecondsToFloatMinutes(attr.getValue());
			attr.setValue(pollStringInMinutes);
			attr.setType(DsTypeAttribute.Type.FLOAT);
		}

	}

	private void createListAttributeFromProperties(
			final DsTypeAttribute attr, final String[] nameParts) throws AcquisitionUnitException {
		final String pkgName = nameParts[0];
		final String listName = nameParts[2];
		final Package pkg = getOrCreatePackage(pkgName);
		// A header is exactly "pkg.LIST.name". A row entry has more than 4 parts, e.g.
		// "pkg.LIST.vols.0.size" adds column "size". Exactly 4 parts throws.
		if(nameParts.length == 3) { //No row num, so this denotes a list header (new list)
			final List<DataSourceSimpleAttribute> columns = new ArrayList<DataSourceSimpleAttribute>();
			final DataSourceListAttribute listAttr = new DataSourceListAttribute(listName,
					attr.getDescription(),
					attr.getLabel(),
					attr.getRole(),
					attr.isEditable(),
					attr.isEncrypt(),
					attr.getGuiorder(),
					columns,
					attr.getLevel().equals(DsTypeAttribute.Level.ADVANCED),
					attr.isCloneable(),
					attr.isBulkEditable());
			listAttr.setAttrValue(attr.getValue());

			pkg.getAttributesMapByName().put(listName, listAttr);
		} else if (nameParts.length > 4){ //This indicates a row within the list.
			// If no header for listName came earlier, listAttr is null and the add below throws
			// NullPointerException. A non-list attribute under that name throws
			// ClassCastException.
			final DataSourceListAttribute listAttr = (DataSourceListAttribute) pkg.getAttributesMapByName().get(listName);
			//Column name in the property file is of the form partner.LIST.snmp.vol.0.reserved, The part that begins with vol is the column name
			final String columnName = buildColumnNameFromPropertyName(nameParts); 
			final DataSourceSimpleAttribute columnAttribute = createDataSourceSimpleAttributeFromDB(attr, columnName);
			// Columns are appended in the order their properties appear.
			listAttr.getColumns().add(columnAttribute);
		}
		else {
			throw new AcquisitionUnitException("LIST's property entry with parts " + CollectionPrinter.STRING.toString(nameParts) +
					" has the wrong form appeared before list header for property : " + listName);
		}
	}

	private static String buildAttributeNameFromDBPropertyString(final String[] nameParts) {
		return buildNameFromRemainingParts(nameParts, 1);
	}

	/**
	 * start must be less than nameParts.length. Otherwise the builder stays empty and
	 * deleteCharAt(-1) throws StringIndexOutOfBoundsException.
	 */
	private static String buildNameFromRemainingParts(final String[] nameParts, final int start) {
		final StringBuilder sb = new StringBuilder();
		for (int i = start; i < nameParts.length; i++) {
			sb.append(nameParts[i]).append(".");
		}
		sb.deleteCharAt(sb.length() - 1); //Delete the extra dot.
		return sb.toString();
	}

	private String buildColumnNameFromPropertyName(final String[] nameParts) {
		return buildNameFromRemainingParts(nameParts, 4); //The column name starts at index 4 of the name parts.
	}

	private Package getOrCreatePackage(final String packageString) throws AcquisitionUnitException{
		Package pkg = getPackagesMapByName().get(packageString);
		if (pkg == null) {
			pkg = new Package(packageString);
			getPackagesMapByName().put(packageString, pkg);
		}
		return pkg;
	}

	@SuppressWarnings("rawtypes")
	private DataSourceSimpleAttribute createDataSourceSimpleAttributeFromDB(
			final DsTypeAttribute dsta, final String name)
					throws AcquisitionUnitException {
		// The DsTypeAttribute type name must be one that AttributeType.fromString accepts.
		final DataSourceAttribute.AttributeType type =  DataSourceAttribute.AttributeType.fromString(dsta.getType().toString());
		final String description = dsta.getDescription();
		final String label = dsta.getLabel();
		final String role = dsta.getRole();
		final boolean editable = dsta.isEditable();
		final boolean encrypt = dsta.isEncrypt();
		final int guiorder = dsta.getGuiorder();
		final boolean isAdvanced = dsta.getLevel().equals(DsTypeAttribute.Level.ADVANCED);
		final boolean isCloneable = dsta.isCloneable();
		final boolean isBulkEditable = dsta.isBulkEditable();

		final DataSourceSimpleAttribute result;

		// LIST is rejected below because list attributes are only built from a header in
		// createListAttributeFromProperties.
		if(type.equals(DataSourceAttribute.AttributeType.BOOLEAN)) {
			final Boolean defaultValue = getSafeBoolean(dsta.getValue());
			result = new DataSourceBooleanAttribute(name, 
					description, label, role, editable, encrypt, guiorder, defaultValue, isAdvanced, isCloneable, isBulkEditable);

		} else if(type.equals(DataSourceAttribute.AttributeType.ENUM)) {
			final String defaultValue = dsta.getValue();
			final String enumList = dsta.getEnumsStr();

			result = new DataSourceEnumAttribute(name, 
					description, label, role, editable, encrypt, guiorder, defaultValue, enumList, isAdvanced, isCloneable, isBulkEditable);


		} else if(type.equals(DataSourceAttribute.AttributeType.DYNAMIC_ENUM)) {
			final String defaultValue = dsta.getValue();
			final String enumClass = dsta.getEnumsStr();

			result = new DataSourceDynamicEnumAttribute(name, 
					description, label, role, editable, encrypt, guiorder, defaultValue, enumClass, isAdvanced, isCloneable, isBulkEditable);


		} else if(type.equals(DataSourceAttribute.AttributeType.FLOAT)) {
			final Float defaultValue = getSafeFloat(dsta.getValue());
			final Float min = getSafeFloat(dsta.getMin());
			final Float max = getSafeFloat(dsta.getMax());

			result = new DataSourceFloatAttribute(name, 
					description, label, role, editable, encrypt, guiorder, defaultValue, min, max, isAdvanced, isCloneable, isBulkEditable);

		} else if(type.equals(DataSourceAttribute.AttributeType.INTEGER)) {
			final Integer defaultValue = getSafeInteger(dsta.getValue());
			final Integer min = getSafeInteger(dsta.getMin());
			final Integer max = getSafeInteger(dsta.getMax());

			result = new DataSourceIntegerAttribute(name, 
					description, label, role, editable, encrypt, guiorder, defaultValue, min, max, isAdvanced, isCloneable, isBulkEditable);

		} else if(type.equals(DataSourceAttribute.AttributeType.STRING)) {
			final String defaultValue = dsta.getValue();

			result = new DataSourceStringAttribute(name, 
					description, label, role, editable, encrypt, guiorder, defaultValue, isAdvanced, isCloneable, isBulkEditable);

		}  else if(type.equals(DataSourceAttribute.AttributeType.LIST)) {
			throw new AcquisitionUnitException("Cannot create a DataSourceSimpleAttribute of Type LIST");
		}
		else {
			throw new AcquisitionUnitException("Unrecognized DataSource Attribute Type: " + type.name());
		}

		return result;
	}

	/**
	 * Null or blank gives null. Any other non-numeric text throws NumberFormatException.
	 */
	private Float getSafeFloat(final String valueString) {
		Float returnValue = null;
		if (valueString !=null && !(valueString.trim().equals("")) ) {
			returnValue =  Float.parseFloat(valueString);
		}
		return returnValue;

	}

	/**
	 * Unlike Float.parseFloat, Integer.parseInt does not trim, so " 5" throws
	 * NumberFormatException.
	 */
	private Integer getSafeInteger(final String valueString) {
		Integer returnValue = null;
		if (valueString !=null && !(valueString.trim().equals("")) ) {
			returnValue =  Integer.parseInt(valueString);
		}
		return returnValue;

	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any case. Every other non-blank text
	 * gives false.
	 */
	private Boolean getSafeBoolean(final String valueString) {
		Boolean returnValue = null;
		if (valueString !=null && !(valueString.trim().equals("")) ) {
			returnValue =  Boolean.parseBoolean(valueString);
		}
		return returnValue;

	}

	public void processUnknowProperties(final Properties properties) throws AcquisitionUnitException {
		// A null converter is allowed here only because the flag makes the converter check
		// short-circuit.
		createOrUpdateAttributesFromDBProperties(properties, null, /*processUnknownProperties=*/true);
	}

	public String getDocLink(){
		return vendorModel.getDocLink();
	}

	/**
	 * With isProcessUnknownProperties false, pollIntervalConverter must not be null. Properties
	 * whose package was not loaded are skipped. Unmatched attribute names become hidden,
	 * non-editable string attributes.
	 */
	public void createOrUpdateAttributesFromDBProperties(
			final Properties properties, final PollIntervalConverter pollIntervalConverter, final boolean isProcessUnknownProperties) 
					throws AcquisitionUnitException{

		for(final Map.Entry<Object,Object> property : properties.entrySet()){
			final String propertyKey = (String) property.getKey();
			final String[] parts = propertyKey.split("\\.");


			final String packageNameString = parts[0];
			final String attributeName = buildAttributeNameFromDBPropertyString(parts);
			final String value = (String) property.getValue();

			final Package.PackageName packageName = Package.PackageName.fromName(packageNameString);
			// The lookup key is PackageName's toString, not the raw first part, while packages
			// were stored under the raw name. A key only matches when the two are equal.
			final Package pkg = getPackagesMapByName().get(packageName.toString());
			if(pkg == null)
				continue;

			final Map<String,DataSourceAttribute> attrMap = pkg.getAttributesMapByName();

			//using attribute directly as 'Known' property
			if(parts[1].equalsIgnoreCase("LIST")){
				handleListProperty(parts, value, attrMap);
				continue;
			}

			@SuppressWarnings("unchecked")
			DataSourceSimpleAttribute<String> simpleAttrToSet = 
					(DataSourceSimpleAttribute<String>) attrMap.get(attributeName);
			if(simpleAttrToSet == null){
				simpleAttrToSet = new DataSourceStringAttribute(attributeName, 
						null /*description*/, 
						null /*label*/, 
						"hidden", /*role*/
						false /*isEditable*/, 
						false /*encrypt*/, 
						-1 /*guiorder*/, 
						null /*defaultValue*/, 
						true /*isAdvanced*/, 
						true /*isCloneable*/,
						true /*isBulkEditable*/);
				pkg.getAttributesMapByName().put(attributeName, simpleAttrToSet);
			}

			//Manage the poll for nasService and foundation differently: the value is converted from seconds to minutes
			if(!isProcessUnknownProperties && pollIntervalConverter.needConversion(attributeName, packageNameString)){  //No handlng of attributes added to the 'unknown' list
				final String pollStringInMinutes = convertIntegerSecondsToFloatMinutes(value);
				simpleAttrToSet.setValueFromString(pollStringInMinutes);
			} else {
				simpleAttrToSet.setValueFromString(value);
			}
		}
	}

	/**
	 * For example, "90" gives "1.5" and "60" gives "1.0". A non-integer value throws
	 * NumberFormatException.
	 */
	private String convertIntegerSecondsToFloatMinutes(final String value) {
		final Float pollInSeconds = (float) Integer.parseInt(value);
		final Float pollInMinutes = pollInSeconds / 60f;
		return pollInMinutes.toString();
	}

	@SuppressWarnings("unchecked")
	private void handleListProperty(final String[] parts, final String value,
			final Map<String,DataSourceAttribute> attrMap){
		final String listName = parts[2];
		final DataSourceListAttribute list = (DataSourceListAttribute) attrMap.get(listName);

		// parts[3] must be an integer. Row 0 only defines columns and carries no value, so it is
		// skipped below. Row N is stored at index N-1.
		final Integer rowNumber = Integer.parseInt(parts[3]);

		final String name = buildColumnNameFromPropertyName(parts);
		if(rowNumber != 0){
			DataSourceListAttribute.Row row = null;
			// Missing rows up to rowNumber are created. For example, with 0 rows and rowNumber 3,
			// three rows are added and row ends up as the third one.
			if(list.getRows().size() < rowNumber) {
				for(int i = list.getRows().size(); i < rowNumber; i++) {
					row = list.createRow();
					list.getRows().add(row);
				}
			}
			else {
				row = list.getRows().get(rowNumber - 1);
			}

			((DataSourceSimpleAttribute<String>) row.getRowFieldsAsMapByName().get(name)).setValueFromString(value);
		}
	}

	public long getResumeTime() {
		return resumeTime;
	}

	public void setResumeTime(final long resumeTime) {
		this.resumeTime = resumeTime;
	}

	public List<String> getExcludeFromUnifying() {
		return excludeFromUnifying;
	}

	public List<String> getHideWhenUnifying() {
		return hideWhenUnifying;
	}

	public void setAuId(final long auId) {
		this.auId = auId;
	}

	/**
	 * The argument is ignored; getDsTypeId always reads the type id from vendorModel.
	 */
	public void setDsTypeId(final long dsTypeId) {
		// We already have this in DataSourceTypeVendorModel
	}

	public void setId(final long id) {
		this.id = id;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public long getAuId() {
		return auId;
	}

	public long getDsTypeId() {
		return vendorModel.getDsTypeId();
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getVendorModelId() {
		return vendorModel.getId();
	}

	public String getVendor() {
		return vendorModel.getVendorName();
	}

	public String getModel() {
		return vendorModel.getModelName();
	}

	public DataSourceTypeVendorModel getVendorModel(){
		return this.vendorModel;
	}

	/**
	 * Returns a sorted snapshot that cannot be modified. Packages added later do not appear in it.
	 */
	public List<Package> getPackages(){
		final List<Package> pkgList = new ArrayList<Package>();
		pkgList.addAll(this.packages.values());
		return Collections.unmodifiableList(pkgList);
	}

	/**
	 * Returns the live map, so changes to it change this configuration.
	 */
	public Map<String, Package> getPackagesMapByName() {
		return packages;
	}


}

/*
 * Builds a data source's configuration as a name-sorted map of packages, each holding named
 * attributes, from a list of type attribute definitions, and then fills in values from a
 * Properties object. The constructor runs createPackagesFromDBProperties, which splits each
 * definition name on dots: the first part names the package, and a second part of LIST or REQUIRES
 * selects list handling or dependency handling, while any other name becomes a typed simple
 * attribute. createOrUpdateAttributesFromDBProperties later sets values using the same key scheme,
 * skipping packages that were never defined. Poll intervals the converter flags are rewritten from
 * integer seconds to float minutes. Two static lists, shared by every instance, hold the property
 * names excluded or hidden when unifying.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import com.soltevo.acquisition.aquisitionserverside.interfaces.remote.PollIntervalConverterRemote;
import com.seldania.commons.util.CollectionPrinter;
import com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class DataSourceConfigurationImpl implements DataSourceConfiguration,Serializable {
    private static final long serialVersionUID = 1L;
    private long auId;
    private long id;
    private String name;
    private DataSourceTypeVendorModel vendorModel;
    /**
     * Stays -1 until setResumeTime is called.
     */
    private long resumeTime = -1;
    /**
     * Static and returned as is by getExcludeFromUnifying, so every instance and every caller
     * shares the same list object.
     */
    private static List<String> excludeFromUnifying = new ArrayList<String>();
    private static List<String> hideWhenUnifying = new ArrayList<String>();
    /**
     * A TreeMap keeps packages sorted by name, so getPackages returns them in name order.
     */
    private final Map<String,Package> packages = new TreeMap<String, Package>();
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
    
    /**
     * Leaves vendorModel null and packages empty, so the getters that read vendorModel need the
     * public constructor to have run.
     */
    @SuppressWarnings("unused")
    private DataSourceConfigurationImpl(){}   
    
    /**
     * vendorModel is set before the packages are built from the definitions.
     */
    public DataSourceConfigurationImpl(DataSourceTypeVendorModel vendorModel,List<DsTypeAttribute> attrs,PollIntervalConverterRemote pollIntervalConverter) throws AcquisitionUnitException {
        this.vendorModel = vendorModel;
        createPackagesFromDBProperties(attrs,pollIntervalConverter);
    }
    private void createPackagesFromDBProperties(List<DsTypeAttribute> attrs,PollIntervalConverterRemote pollIntervalConverter) throws AcquisitionUnitException {        
        // Definitions are handled in list order, so a LIST header entry must come before its
        // column entries.
        for(DsTypeAttribute attr : attrs){
            // The dot is escaped because split takes a regex; for example "foundation.partner.ip"
            // gives ["foundation","partner","ip"]. Each name needs at least two parts, otherwise
            // nameParts[1] throws ArrayIndexOutOfBoundsException.
            String[] nameParts = attr.getName().split("\\."); 
            if ( nameParts[1].equalsIgnoreCase("LIST")){
                createListAttributeFromProperties(attr, nameParts);
            } else if( nameParts[1].equalsIgnoreCase("REQUIRES")) {
                Package pkg = getOrCreatePackage( nameParts[0] );
                // For a name like "pkg.requires", the value is parsed as a package name and
                // appended to the dependencies of "pkg".
                Package.PackageName dependencyName =   Package.PackageName.fromName(attr.getValue());
                pkg.getDependencies().add(dependencyName);
            } else {
                createStandardAttributeFromDBProperty(attr, nameParts,pollIntervalConverter);
            }
        }
    }
    
    private void createStandardAttributeFromDBProperty(DsTypeAttribute attr,String[] nameParts,PollIntervalConverterRemote pollIntervalConverter) throws AcquisitionUnitException {
        // Drops the package part, so "foundation.partner.ip" yields attribute name "partner.ip".
        String propertyName = buildAttributeNameFromDBPropertyString(nameParts); 
        String packageName = nameParts[0];
        // Must run before the attribute is built, because it rewrites the definition's value and
        // type, and the attribute is then created as a FLOAT.
        handleFoundationAndNasPoll(attr, propertyName, packageName,pollIntervalConverter);
        DataSourceAttribute dsa = createDataSourceSimpleAttributeFromDB(attr,propertyName);
        Package pkg = getOrCreatePackage( packageName );
        // put replaces any earlier attribute with the same name, so the later definition wins.
        pkg.getAttributesMapByName().put(dsa.getName(),dsa);
    }
    
    private void handleFoundationAndNasPoll(DsTypeAttribute attr,String propertyName,String packageName,PollIntervalConverterRemote pollIntervalConverter) throws AcquisitionUnitException {        
        // The converter decides from the attribute and package names; when it says yes, the passed
        // definition object itself is changed.
        if(pollIntervalConverter.needConversion(propertyName, packageName)){            
            String pollStringInMinutes = convertIntegerSecondsToFloatMinutes(attr.getValue());
            attr.setValue(pollStringInMinutes);
            //the converted poll interval is in minutes, so its type becomes Float
            attr.setType(DsTypeAttribute.Type.FLOAT);
        }
    }
    
    /**
     * Name shapes: "pkg.LIST.name" (three parts) creates an empty list attribute,
     * "pkg.LIST.name.row.col…" (five or more parts) adds a column to it, and four parts throws.
     */
    private void createListAttributeFromProperties(DsTypeAttribute attr, String[] nameParts) throws AcquisitionUnitException {
        String pkgName = nameParts[0];
        // Requires at least three parts; a bare "pkg.LIST" throws ArrayIndexOutOfBoundsException
        // here.
        String listName = nameParts[2];
        Package pkg = getOrCreatePackage( pkgName );
        if (nameParts.length  == 3) {// case headers hit
            List<DataSourceSimpleAttribute> columns = new ArrayList<DataSourceSimpleAttribute>();
            // The header's value becomes the list's value, and its advanced flag is true only for
            // level ADVANCED.
            DataSourceListAttribute listAttr = new DataSourceListAttribute(listName, attr.getDescription(), attr.getLabel(), attr.getRole(), attr.isEditable(), attr.isEncrypt(),attr.getGuiorder(), columns, attr.getLevel().equals(DsTypeAttribute.Level.ADVANCED),attr.isCloneable(),attr.isBulkEditable());
            listAttr.setAttrValue(attr.getValue());   
            pkg.getAttributesMapByName().put(listName, listAttr);
        } else if(nameParts.length  > 4){// column header
            // If no header for this list came earlier, get returns null and getColumns throws
            // NullPointerException.
            DataSourceListAttribute listAttr = (DataSourceListAttribute) pkg.getAttributesMapByName().get(listName);
            String columnName = buildColumnNameFromPropertyName(nameParts);
            DataSourceSimpleAttribute columnAttribute = createDataSourceSimpleAttributeFromDB(attr, columnName);
            listAttr.getColumns().add(columnAttribute);
        } else {
            throw new AcquisitionUnitException("LIST's property entry with parts "+ CollectionPrinter.STRING.toString(nameParts) +" has the wrong form appeared before list header for property : "+ listName);
        }
    }
    
    /**
     * Shares its joining logic with buildColumnNameFromPropertyName, which starts at part four.
     */
    private static String buildAttributeNameFromDBPropertyString(String[] nameParts){
    	return buildNameFromRemainingParts(nameParts,1);
    }
    
    /**
     * Joins parts from start onward with dots; for example, ["a","b","c"] with start 1 gives
     * "b.c". If start is at or past the end, the builder is empty and deleteCharAt(-1) throws
     * StringIndexOutOfBoundsException.
     */
    private static String buildNameFromRemainingParts(String[] nameParts,int start){
    	StringBuilder sb = new StringBuilder();
        for(int i = start; i< nameParts.length; i++){
	   sb.append(nameParts[i]).append(".");
	}
	sb.deleteCharAt(sb.length()-1); //remove last '.'
        return sb.toString();
    }
    
    //Note: changing this method affects createOrUpdateAttributesFromDBProperties
    private String buildColumnNameFromPropertyName(String[] nameParts) {
    	return buildNameFromRemainingParts(nameParts,4);
    }    

    /**
     * Lazily creates the package and registers it under the given string, so later lookups with
     * the same string reuse it.
     */
    private Package getOrCreatePackage(String packageString) throws AcquisitionUnitException{
        Package pkg = getPackagesMapByName().get(packageString);
        if (pkg == null){
            pkg = new Package(packageString);
            getPackagesMapByName().put(packageString,pkg);
        }
        return pkg;
    }

    private DataSourceSimpleAttribute createDataSourceSimpleAttributeFromDB(DsTypeAttribute dsta, String name) throws AcquisitionUnitException {
        // Maps by the enum constant's name, so a definition retyped to FLOAT by the poll
        // conversion becomes a DataSourceFloatAttribute.
        DataSourceAttribute.AttributeType type = DataSourceAttribute.AttributeType.fromString(dsta.getType().toString());
        String description = dsta.getDescription();
        String label = dsta.getLabel();
        String role = dsta.getRole();
        boolean editable = dsta.isEditable();
        boolean encrypt = dsta.isEncrypt();
        int guiorder = dsta.getGuiorder();
        boolean isAdvanced = dsta.getLevel().equals(DsTypeAttribute.Level.ADVANCED);
        boolean isCloneable = dsta.isCloneable();
        boolean isBulkEditable = dsta.isBulkEditable();
        DataSourceSimpleAttribute result;
        // Each branch parses the default through a getSafe helper, and the numeric branches parse
        // min and max the same way, so blank text becomes null.
        if (type.equals(DataSourceAttribute.AttributeType.BOOLEAN)) {
            Boolean defaultValue = getSafeBoolean(dsta.getValue());
            result = new DataSourceBooleanAttribute(name, description, label,role, editable, encrypt, guiorder, defaultValue, isAdvanced, isCloneable, isBulkEditable);
        } else if (type.equals(DataSourceAttribute.AttributeType.ENUM)) {
            String defaultValue = dsta.getValue();
            // Passed raw; DataSourceEnumAttribute splits it on semicolons.
            String enumList = dsta.getEnumsStr();
            result = new DataSourceEnumAttribute(name, description, label , role, editable, encrypt, guiorder, defaultValue, enumList, isAdvanced, isCloneable, isBulkEditable);
        } else if (type.equals(DataSourceAttribute.AttributeType.DYNAMIC_ENUM)) {
            String defaultValue = dsta.getValue();
            // For dynamic enums, the same enumsStr field carries the enum class text.
            String enumClass = dsta.getEnumsStr();
            result = new DataSourceDynamicEnumAttribute(name, description, label, role, editable, encrypt, guiorder, defaultValue, enumClass, isAdvanced, isCloneable, isBulkEditable);
        } else if (type.equals(DataSourceAttribute.AttributeType.FLOAT)) {
            Float defaultValue = getSafeFloat(dsta.getValue());
            Float min = getSafeFloat(dsta.getMin());
            Float max = getSafeFloat(dsta.getMax());
            result = new DataSourceFloatAttribute(name, description, label, role, editable, encrypt, guiorder, defaultValue, min, max, isAdvanced, isCloneable, isBulkEditable);
        } else if (type.equals(DataSourceAttribute.AttributeType.INTEGER)) {
            Integer defaultValue = getSafeInteger(dsta.getValue());
            Integer min = getSafeInteger(dsta.getMin());
            Integer max = getSafeInteger(dsta.getMax());
            result = new DataSourceIntegerAttribute(name, description, label, role, editable, encrypt, guiorder, defaultValue, min, max, isAdvanced, isCloneable, isBulkEditable);
        } else if (type.equals(DataSourceAttribute.AttributeType.STRING)) {
            String defaultValue = dsta.getValue();
            result =new DataSourceStringAttribute(name, description, label, role, editable, encrypt, guiorder, defaultValue, isAdvanced, isCloneable, isBulkEditable);
        } else if (type.equals(DataSourceAttribute.AttributeType.LIST)) {
            //This should never happen, as a List DSA should never be a simple DSA. 
            throw new AcquisitionUnitException("Cannot create a DataSourceSimpleAttribute of Type LIST");
        } else {
            //Should never happen: list of types is enumeration
            throw new AcquisitionUnitException("Unrecognized DataSource Attribute Type: "+ type.name());
        }
        return result;
    }
    
    private Float getSafeFloat(String valueString) {
        Float returnValue = null;
        // Null or whitespace-only text gives null; any other non-numeric text lets
        // NumberFormatException propagate.
        if (valueString != null && !(valueString.trim().equals(""))){
            returnValue = Float.parseFloat(valueString);
        }
        return returnValue;
    }
    
    private Integer getSafeInteger(String valueString) {
        Integer returnValue = null;
        if (valueString != null && !valueString.trim().equals("")  ){
            returnValue = Integer.parseInt(valueString);                
        }
        return returnValue;
    }
    
    private Boolean getSafeBoolean(String valueString) {
        Boolean returnValue = null;
        // Boolean.parseBoolean gives true only for "true" in any case; every other non-blank text
        // gives false.
        if (valueString != null && !valueString.trim().equals("")){
            returnValue = Boolean.parseBoolean(valueString);
        }
        return returnValue;
    }


    /** This method takes the set of provided properties and sets them on the attributes
     * of this configuration. Properties of unknown packages are skipped; unknown attributes
     * of known packages are added as hidden string attributes.
     * @param properties - a Properties object with attribute name keys and the appropriate values.
     * @throws AcquisitionUnitException
     */ 
    @Override
    public void processUnknowProperties(Properties properties) throws AcquisitionUnitException {
        // No pollIntervalConverter is used here, so no poll interval conversion takes place.
        createOrUpdateAttributesFromDBProperties(properties, null, true);
    }

    @Override
    public String getDocLink() {
        return vendorModel.getDocLink();
    }

    /**
     * Sets values on attributes already built from definitions, using keys of the same dotted
     * form. Properties whose package was never defined are ignored.
     */
    public void createOrUpdateAttributesFromDBProperties(Properties properties,PollIntervalConverterRemote pollIntervalConverter, boolean isProcessUnknownProperties ) throws AcquisitionUnitException {
        for(Map.Entry<Object, Object> property : properties.entrySet()) {
            String propertyKey = (String)property.getKey();
            String[] parts = propertyKey.split("\\.");
            
            String packageNameString =  parts[0];
            String attributeName = buildAttributeNameFromDBPropertyString(parts);
            String value = (String)property.getValue();
            
            // The package part is normalised through PackageName and its toString before lookup,
            // so the key spelling only has to map to the same PackageName.
            Package.PackageName packageName = Package.PackageName.fromName(packageNameString);
            Package pkg = getPackagesMapByName().get(packageName.toString());
                if(pkg==null) {
                    continue;
                }
            Map<String,DataSourceAttribute> attrMap = pkg.getAttributesMapByName();
            // LIST keys set cells in list rows rather than simple attributes.
            if(parts[1].equalsIgnoreCase("LIST")){ //handle LIST properties
                handleListProperty(parts, value, attrMap);
            } else {
                @SuppressWarnings("unchecked")
                DataSourceSimpleAttribute<String> simpleAttrToSet = (DataSourceSimpleAttribute<String>) attrMap.get(attributeName);
                if( simpleAttrToSet == null ) {
                    // An unknown attribute in a known package is added as a non-editable, advanced
                    // string attribute with role "hidden" and guiorder -1.
                    simpleAttrToSet = new DataSourceStringAttribute(attributeName, null, null,"hidden", false, false, -1, null, true, true, true);
                    pkg.getAttributesMapByName().put(attributeName, simpleAttrToSet);
                }
                // The converter is consulted only when isProcessUnknownProperties is false, so it
                // may be null only when that flag is true.
                if((!isProcessUnknownProperties ) && (pollIntervalConverter.needConversion(attributeName, packageNameString))){
                    String pollStringInMinutes = convertIntegerSecondsToFloatMinutes(value);
                    simpleAttrToSet.setValueFromString(pollStringInMinutes);
                } else {
                    simpleAttrToSet.setValueFromString(value);
                }
            }
        }
    }
    
    /**
     * Example: "90" becomes 90f / 60 = 1.5, giving "1.5"; "60" gives "1.0". Text that is not an
     * integer throws NumberFormatException.
     */
    private String convertIntegerSecondsToFloatMinutes(String value){
        Float pollInSeconds = Float.valueOf(Integer.parseInt(value));
        //convert to minute
        Float pollInMinutes = pollInSeconds/(float)60;        
        return pollInMinutes.toString();
    }
    
    /**
     * Key "pkg.LIST.hosts.2.name" sets column "name" of row 2 in list "hosts". The list must
     * already exist, or a NullPointerException follows.
     */
    private void handleListProperty(String[] parts, String value,Map<String,DataSourceAttribute> attrMap){
        String listName = parts[2];
        DataSourceListAttribute list = (DataSourceListAttribute) attrMap.get(listName);
        Integer rowNumber = Integer.parseInt(parts[3]);
        String name = buildColumnNameFromPropertyName(parts);
        
        // Row numbers in keys are 1-based for data, and row N is stored at index N-1.
        if(rowNumber!=0){//row 0 holds the column definitions and is skipped
            DataSourceListAttribute.Row row = null;
            // Example: with one row stored and row 3 requested, the loop creates rows at indexes 1
            // and 2, and row ends as the last one created, index 2.
            if(list.getRows().size()<rowNumber){
                //DataSourceListAttribute does not have this row yet.
                //fill out all missing rows up to the requested one
                for(int i=list.getRows().size();i<rowNumber;i++){
                row = list.createRow(); 
                list.getRows().add(row); 
                }
            }else{
                //reuse row
                 row = list.getRows().get(rowNumber-1);
            }
            DataSourceSimpleAttribute simpleAttr = (DataSourceSimpleAttribute)row.getRowFieldsAsMapByName().get(name);
            simpleAttr.setValueFromString(value);
        }
    }
        
        
        


    @Override
    public long getResumeTime() {
        return resumeTime;
    }
    @Override
    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }
    
    @Override
    public List<String> getExcludeFromUnifying(){
        return excludeFromUnifying;
    }
    @Override
    public List<String> getHideWhenUnifying(){
        return hideWhenUnifying;
    }
        
    @Override
    public void setAuId(long auId) {
        this.auId = auId;
    }
    public void setDsTypeId(long dsTypeId) {
        //no-op: the type id comes from the vendor model
    }
    public void setId(long id) {
        this.id = id;
    }
    @Override
    public void setName(String name) {
        this.name = name;
    }    
    @Override
    public long getAuId() {
        return auId;
    }    
    @Override
    public long getDsTypeId() {
        // Derived from the vendor model rather than stored, which is why setDsTypeId ignores its
        // argument.
        return vendorModel.getDsTypeId();
    }
    @Override
    public long getId() {
        return id;
    }
    @Override
    public String getName() {
        return name;
    }
    @Override
    public long getVendorModelId() {
        return vendorModel.getId();
    }
    @Override
    public String getVendor() {
        return vendorModel.getVendorName();
    }

    @Override
    public String getModel() {
        return vendorModel.getModelName();
    }

    public DataSourceTypeVendorModel getVendorModel() {
        return vendorModel;
    }
    
    @Override
    public List<Package> getPackages(){
        // Returns an unmodifiable snapshot list of the packages, though the Package objects in it
        // are the live ones.
        List<Package> pkgList = new ArrayList<Package>();
        pkgList.addAll(packages.values());
        return Collections.unmodifiableList(pkgList);
    }
    /**
     * The live map itself, which both the construction pass and the value pass change in place.
     */
    public Map<String,Package> getPackagesMapByName(){
        return packages;
    }
}

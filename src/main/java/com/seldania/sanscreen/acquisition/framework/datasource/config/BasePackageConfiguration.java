package com.seldania.sanscreen.acquisition.framework.datasource.config;

import com.soltevo.oci.common.vault.VaultException;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.Attribute;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Abstract base for {@link com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration PackageConfiguration} 
 * implementations
 */
public abstract class BasePackageConfiguration<P extends com.seldania.sanscreen.acquisition.framework.datasource.Package> 
    implements PackageConfiguration<P>
{
    /**
     * Static unique Logger for this class
     */
    private static final Logger logger = Logger.getLogger(BasePackageConfiguration.class);

    /**
     * Parent configuration
     */
    private final DataSourceConfiguration dataSourceConfiguration;

    /**
     * Package meta data.
     */
    private final PackageMetaData metaData;

    private enum SimulationState {YES, NO, UNDEFINED};

    /**
     * The metaData type ID
     */
    private final long dataSourceType;

    /**
     * ID of the data source instance.
     */
    private final long dataSourceID;
    private final String dataSourceName;

    /**
     * Set only by the constructor that takes licenses; it stays null with the other one.
     */
    private Licenses licenses;

    private final String packageName;
    private final String auditName;
    private final String vendor;
    private final String model;

    /**
     * The configuration might also be set to be in simulation mode
     */
    private SimulationState simulationState = SimulationState.UNDEFINED;
    private DSSessionFileReader sessionFileReader = null;

    /**
     * The list of non-decryptable attributes.
     */
	private final List<String> nonDecryptableProperties = new ArrayList<>();

    /**
     * All the properties (including the other attributes), also properties that are not in this package
     * meta data.
     */
    protected Properties properties;

    /**
     * recordingEnabled is fixed at construction, while recording can later be changed through
     * setRecording.
     */
    private final boolean recordingEnabled;
    private boolean recording;
    private boolean crawling;

    protected BasePackageConfiguration(DataSourceConfiguration container,
                                       PackageMetaData metaData,
                                       String dataSourceName,
                                       long dataSourceID,
                                       String packageAuditName,
                                       Properties props,
                                       boolean defaultForRecording) throws FrameworkException
    {
        this.dataSourceConfiguration = container;
        this.metaData = metaData;
        this.dataSourceName = dataSourceName;
        this.dataSourceType = metaData.getDataSourceMetaData().getDataSourceType();
        this.dataSourceID = dataSourceID;
        this.packageName = metaData.getName();
        this.auditName = packageAuditName;
        this.properties = props;

        // Get and remove the special recording configuration properties
        recordingEnabled = Boolean.parseBoolean(props.getProperty("transport.record", Boolean.toString(defaultForRecording)));
        recording = recordingEnabled;
        // Removed so that the flag is not part of the stored properties, which feed equals,
        // hashCode and getProperties copies.
        props.remove("transport.record");

        // Unlike the transport flags, vendor and model stay in the properties.
        vendor = props.getProperty("datasource.vendor", "");
        model = props.getProperty("datasource.model", "");

        // Enable crawling
        crawling = Boolean.parseBoolean(props.getProperty("transport.crawl", "false"));
        props.remove("transport.crawl");

        // Defaults must be filled in before verification, so that mandatory attributes with a
        // metadata default pass the missing check. The props object passed in is modified, not
        // copied.
        fillInDefaultValues();
        verifyConfiguration(container.isSimulation());
    }

    protected BasePackageConfiguration(DataSourceConfiguration container,
                                       PackageMetaData metaData,
                                       String dataSourceName,
                                       long dataSourceID,
                                       String packageAuditName,
                                       Properties props,
                                       Licenses licenses,
                                       boolean defaultForRecording) throws FrameworkException
    {
        this.dataSourceConfiguration = container;
        this.metaData = metaData;
        this.dataSourceName = dataSourceName;
        this.licenses = licenses;
        this.dataSourceType = metaData.getDataSourceMetaData().getDataSourceType();
        this.dataSourceID = dataSourceID;
        this.packageName = metaData.getName();
        this.auditName = packageAuditName;
        this.properties = props;

        // Get and remove the special recording configuration properties
        recordingEnabled = Boolean.parseBoolean(props.getProperty("transport.record", Boolean.toString(defaultForRecording)));
        recording = recordingEnabled;
        props.remove("transport.record");

        vendor = props.getProperty("datasource.vendor", "");
        model = props.getProperty("datasource.model", "");

        // Enable crawling
        crawling = Boolean.parseBoolean(props.getProperty("transport.crawl", "false"));
        props.remove("transport.crawl");

        fillInDefaultValues();
        verifyConfiguration(container.isSimulation());
    }

    /**
     * Returns the live list that was filled during construction.
     */
    public List<String> getNonDecryptableProperties() {
		return nonDecryptableProperties;
	}

	public DataSourceConfiguration getDataSourceConfiguration()
    {
        return dataSourceConfiguration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final PackageMetaData getMetaData()
    {
        return metaData;
    }

    public final String getMetaDataName()
    {
        // This is the data source metadata name, not the package name.
        return metaData.getDataSourceMetaData().getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getDataSourceName()
    {
        return dataSourceName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getDataSourceType()
    {
        return dataSourceType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getDataSourceID()
    {
        return dataSourceID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getPackageName()
    {
        return packageName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAuditName()
    {
        return auditName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Licenses getLicenses()
    {
        return licenses;
    }

    //------------------------------------------------------------------------
    // Methods filtered to sub-classes
    //------------------------------------------------------------------------

    @Override
    public abstract boolean isEnabled();

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isCrawling()
    {
        return crawling;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isRecording()
    {
        return recording;
    }

    @Override
    public final boolean isRecordingEnabled()
    {
        return recordingEnabled;
    }

    @Override
    public final void setRecording(boolean recording)
    {
        this.recording = recording;
    }

    //------------------------------------------------------------------------
    // Simulation related methods
    //------------------------------------------------------------------------

    @Override
    public final boolean isSimulating()
    {
        // The state stays UNDEFINED until setSimulationSession is called. A null session counts as
        // NO.
        if (simulationState == SimulationState.UNDEFINED)
        {
            throw new IllegalStateException("Using isSimulating() before sessionFileReader is set !");
        }
        return (simulationState == SimulationState.YES);
    }

    @Override
    public final DSSessionFileReader getSimulationSession()
    {
        if (simulationState == SimulationState.UNDEFINED)
        {
            throw new IllegalStateException("Using getSimulationSession() before sessionFileReader is set !");
        }
        return sessionFileReader;
    }

    @Override
    public void setSimulationSession(DSSessionFileReader sampleFile) {
        this.simulationState = (sampleFile != null) ? SimulationState.YES : SimulationState.NO;
        this.sessionFileReader = sampleFile;
    }

    @Override
    public DSSessionFileReader.Sample getCurrentSimulationSample() {
        // Requires a non-null session to have been set first.
        return sessionFileReader.getCurrentSample();
    }

    //------------------------------------------------------------------------
    // Crawling state methods
    //------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void turnOnCrawlingOnce()
    {
        // Sets the flag, which stays set until turnOffCrawling is called.
        crawling = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void turnOffCrawling()
    {
        crawling = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getVendor()
    {
        return vendor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getModel()
    {
        return model;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final File getBinDirectory()
    {
        // If acq.home is unset, the parent is null and the result is the relative path "bin".
        return new File(System.getProperty("acq.home"), "bin");
    }

    /**
     * Returns a copy of the properties.
     *
     * @see com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration#getProperties()
     */
    @Override
    public final Properties getProperties()
    {
        // Callers get a separate map, so changes they make do not reach the stored properties.
        Properties copy = new Properties();
        copy.putAll(properties);
        return copy;
    }

    /**
     * @return The properties to save in a session file for recording. Encrypted values are replaced with wildcards *
     */
    @Override
    public Properties getPropertiesForRecording() {
        Properties p = new Properties();
        for (Map.Entry<Object, Object> e : getProperties().entrySet()) {
            String name = (String) e.getKey();
            String value = (String) e.getValue();
            if (value != null && name != null) {
                String metaDataAttributeName = name;
                // Check if it is a list attribute that is split with index i.e. LIST.DIAGNOSTICS.1.VALUE
                String[] tokens = name.split("\\.", 4);
                if (tokens.length == 4 && Attribute.Type.LIST.toString().equalsIgnoreCase(tokens[0])) {
                    // Metadata defines list columns only under row 0, so any row index is mapped
                    // back to 0 for the lookup. For example, LIST.DIAGNOSTICS.1.VALUE is looked up
                    // as LIST.DIAGNOSTICS.0.VALUE. The split limit of 4 keeps any dots in the
                    // column part intact.
                    metaDataAttributeName = tokens[0].toUpperCase() + "." + tokens[1] + ".0." + tokens[3];
                }
                Attribute propertyAttribute = getMetaData().getAttribute(metaDataAttributeName);
                // are encrypted replaced with *
                if (propertyAttribute != null && propertyAttribute.isEncrypt())
                    value = "******";
                p.put(name, value);
            }
        }
        return p;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getProperty(String propertyName, String defaultValue)
    {
        return properties.getProperty(propertyName, defaultValue);
    }

    /**
     * Utility for subclasses to decode some properties
     *
     * @param name
     * @param defaultValue
     * @return the property, or the given default value
     */
    protected boolean getProperty(String name, boolean defaultValue)
    {
        String value = properties.getProperty(name);

        // An empty value falls back to the default. Any text other than "true" (any case) reads as
        // false.
        return (StringUtils.isNotEmpty(value)) ? Boolean.parseBoolean(value) : defaultValue;
    }

    /**
     * Utility for subclasses to decode some properties
     *
     * @param name
     * @param defaultValue
     * @return the property, or the given default value
     */
    protected int getProperty(String name, int defaultValue)
    {
        String value = properties.getProperty(name);

        // Non-numeric text throws NumberFormatException.
        return (StringUtils.isNotEmpty(value)) ? Integer.parseInt(value) : defaultValue;
    }

    /**
     * Utility for subclasses to decode some properties that must lie in a
     * specified range
     *
     * @param name
     * @param defaultValue
     * @return the property, or the given default value
     */
    protected int getProperty(String name, int defaultValue, int minValue, int maxValue)
    {
        if (minValue > maxValue)
        {
            throw new IllegalStateException("Illegal constraints: " + minValue + ">" + maxValue);
        }

        String value = properties.getProperty(name);
        int intValue = (StringUtils.isNotEmpty(value)) ? Integer.valueOf(value) : defaultValue;
        // Out-of-range values are clamped, not rejected. With min 1 and max 10, a value of 50
        // gives 10 and -3 gives 1. A non-numeric value throws NumberFormatException.
        intValue = Math.max(minValue, intValue);
        intValue = Math.min(maxValue, intValue);

        return intValue;
    }

    /**
     * Utility for subclasses to decode some properties
     *
     * @param name
     * @param base
     * @param defaultValue
     * @return the property, or the given default value
     */
    protected int[] getProperty(String name, int base, int[] defaultValue)
    {
        String value = properties.getProperty(name);
        if (StringUtils.isEmpty(value))
        {
            return defaultValue;
        }

        // Adjacent commas yield no empty token, and each token is trimmed. For example, "10,
        // 1F,,2" with base 16 gives [16, 31, 2].
        String[] tokens = StringUtils.split(value, ',');
        int[] result = new int[tokens.length];
        int index = 0;
        for(String token : tokens)
        {
            result[index++] = Integer.parseInt(token.trim(), base);
        }

        return result;
    }

    //------------------------------------------------------------------------
    // Object override
    //------------------------------------------------------------------------

    @Override
    public final String toString()
    {
        return dataSourceName + "-" + packageName;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // getClass rather than instanceof, so two different subclasses are never equal. Properties
        // are compared after defaults and decryption have been applied.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        BasePackageConfiguration config = (BasePackageConfiguration) o;

        if (dataSourceID != config.dataSourceID)
        {
            return false;
        }
        if (dataSourceName != null ? !dataSourceName.equals(config.dataSourceName) : config.dataSourceName != null)
        {
            return false;
        }
        if (packageName != null ? !packageName.equals(config.packageName) : config.packageName != null)
        {
            return false;
        }
        if (properties != null ? !properties.equals(config.properties) : config.properties != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // packageName is left out, but every field used here is also compared in equals, so equal
        // objects still share a hash. The shift and XOR fold the 64-bit ID into 32 bits.
        int result = 29 * (dataSourceName != null ? dataSourceName.hashCode() : 0);
        result = 29 * result + (int) (dataSourceID ^ (dataSourceID >>> 32));
        result = 29 * result + (properties != null ? properties.hashCode() : 0);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getPropertyDescriptions()
    {
        String[] descs = new String[properties.size()];
        int i = 0;
        Properties recorded = getPropertiesForRecording();

        for (Map.Entry<Object, Object> entry : properties.entrySet())
        {
            String propName = (String)entry.getKey();
            // take care of passwords that need to be asterisked out
            String propValue = (propName.toLowerCase().contains("password") || !entry.getValue().equals(recorded.get(propName))) ? "********" : (String)entry.getValue();
            descs[i++] = propName + "=" + propValue;
        }

        return descs;
    }

    //------------------------------------------------------------------------
    // Utility methods
    //------------------------------------------------------------------------

    /**
     * Utility method to fill-in all missing properties with the default values
     * defined in the meta  data.
     *
     * @throws FrameworkException
     */
    private void fillInDefaultValues() throws FrameworkException
    {
        fillInDefaultValues(metaData, properties);
    }

    /**
     * Utility method to fill-in all missing properties with the default values
     * defined in the meta data.
     *
     * @throws FrameworkException
     */
    public static void fillInDefaultValues(PackageMetaData packageMetaData, Properties packageProperties) throws FrameworkException {
        Properties defaultProperties = packageMetaData.getDefaultProperties(true);
        Enumeration e = defaultProperties.propertyNames();
        // Existing keys are never overwritten. Names containing LIST anywhere get their default
        // even when it is empty; other names only get a non-empty default.
        while (e.hasMoreElements()) {
            String propertyName = (String) e.nextElement();
            String propertyDefaultValue = defaultProperties.getProperty(propertyName);

            // Always use the default properties for the LIST types when missing
            if (propertyName.contains("LIST") && !packageProperties.containsKey(propertyName)) {
                packageProperties.setProperty(propertyName, propertyDefaultValue);
            } else {
                // Other properties are only set if the property in the configuration file does not contain them!
                if (!packageProperties.containsKey(propertyName) && propertyDefaultValue != null && propertyDefaultValue.length() > 0) {
                    packageProperties.setProperty(propertyName, propertyDefaultValue);
                }
            }
        }
    }

    /**
     * Utility method to sanity-check this configuration 
     * 
     * @throws FrameworkException
     */
    private void verifyConfiguration(boolean simulating) throws FrameworkException
    {
        // The subclass hook runs before the checks, so the rewritten simulation values are the
        // ones validated.
        if (simulating)
        {
            // First update the properties to be simulation friendly
            updatePropertiesForSimulation();
        }

        for (Attribute attribute : metaData.getAttributes().values())
        {
            String value = properties.getProperty(attribute.getName());

            // Skip all system attributes !
            if (attribute.isSystemAttribute()) {
                continue;
            }

            // If an attribute of type LIST is asked it is an error since all LIST types should be split
            // before they land here. If that is the case something is wrong
            if (attribute.getType().equals(Attribute.Type.LIST)) {
                throw new FrameworkException("LIST type attribute should not be part of configuration !");
            }

            // In case this is a LIST attribute, this is one of the split list fields
            // i.e. attribute.getName() = LIST.NAME.FIELD
            if (attribute.getName().startsWith("LIST.")) {
                // For LIST.HOSTS.0.IP, the prefix is LIST.HOSTS and the suffix is IP. Every
                // indexed entry such as LIST.HOSTS.1.IP and LIST.HOSTS.2.IP is then verified.
                String[] attrNameParts = attribute.getName().split("\\.", 4);
                String attrNamePrefix = "LIST." + attrNameParts[1];
                String attrNameSuffix = attrNameParts[attrNameParts.length-1]; // column part
                // Loop through all LIST properties for the list name and check each indexed attribute
                for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                    String propName = (String) entry.getKey();
                    String propValue = (String) entry.getValue();
                    String[] propNameParts = propName.split("\\.", 4);
                    if (propNameParts.length == 4 && (propNameParts[0] + "." + propNameParts[1]).equals(attrNamePrefix) && propNameParts[3].equals(attrNameSuffix)) {
                        verifyAttribute(attribute, propName, propValue, simulating);
                    }
                }
            } else {
                verifyAttribute(attribute, attribute.getName(), value, simulating);
            }
        }

        properties.entrySet().removeIf(objectObjectEntry -> objectObjectEntry.getValue() == null);
    }

    protected void updatePropertiesForSimulation() {};

    private void verifyAttribute(Attribute attribute, String name, String value, boolean simulating) throws FrameworkException {

        // In case a LIST attribute is completely empty (no fields filled in) the mandatory check would fail,
        // so empty values are allowed for the default index (i.e. LIST.CUSTOM.0.STRING)
        if (name.startsWith("LIST.")) {
            String[] nameParts = name.split("\\.", 4);
            // Row 0 holds the empty template row, so it skips all checks: mandatory, type and
            // decryption.
            if (nameParts.length == 4 && "0".equals(nameParts[2])) {
                return; // skip the verification for the default index
            }
        }

        if (attribute.isMandatory())
        {
            if (value == null || value.length() == 0)
            {
                throw new FrameworkException("Attribute " + name + " is missing for data source " + dataSourceName + " package " + packageName);
            }
        }

        if (!attribute.checkValueType(value))
        {
            throw new FrameworkException("Attribute " + name + " is not of type " + attribute.getType() + " (" + value + ") for data source " + dataSourceName + " package " + packageName);
        }

        
        // Decrypt the property
        if (attribute.isEncrypt() && value != null)
        {
            try 
            {
            	// In simulation or standalone mode, encrypted values are kept exactly as stored.
            	if (simulating || ServiceManager.getInstance().isStandalone()) {
            		properties.setProperty(name, value);
            	} else {
            		// Replaces the stored value in place, so after construction the properties
            		// hold the decrypted value. This is why getPropertiesForRecording masks
            		// encrypted attributes.
            		properties.setProperty(name, Attribute.decrypt(value));
            	}
			} 
            catch (VaultException e) 
			{
				// A value that cannot be decrypted does not fail construction. The stored value is
				// left as it was, and the attribute's label (not its property name) is recorded in
				// nonDecryptableProperties.
				nonDecryptableProperties.add(attribute.getLabel());
                logger.warn("Attribute " + name + " cannot be decrypted for data source " + dataSourceName + " package " + packageName, e);
			}
        }
    }

    public static List<Properties> getListFromProperties(String listName, Properties properties) throws FrameworkException {
        // If we don't have any values for the list, we should return an empty list (not null)
        List<Properties> result = getListsFromProperties(properties).get(listName);
        if (result == null) {
            result = Collections.emptyList();
        }
        return result;
    }

    /**
     * This returns a map of lists. Each list is built from a properties list that can have a well-defined format.
     * Assume we have the properties:
     * LIST.SMISADDRESS.1.ADDRESS=10.64.96.25
     * LIST.SMISADDRESS.1.NAMESPACE=interop
     * LIST.SMISADDRESS.0.NAMESPACE=unusedRow
     * LIST.SMISADDRESS.2.ADDRESS=10.64.96.247
     * LIST.SMISPORT.1.PORT=9090
     * LIST.SMISPORT.0.PORT=unusedRow
     *
     * This then returns a map like {SMISADDRESS->[Props{ADDRESS=10.64.96.25, NAMESPACE=interop}, Props{ADDRESS=10.64.96.247}],
     *                               SMISPORT->[Props{PORT=9090}]}
     *
     * @param properties The configuration properties to process
     * @return A list that has sub lists
     */
    public static Map<String, List<Properties>> getListsFromProperties(Properties properties) throws FrameworkException {
        // Get a list of all property names sorted asc
        List<String> propertyNames = new ArrayList<>();
        for (Object propertyName : properties.keySet()) {
            propertyNames.add((String) propertyName);
        }
        // Sorting fixes the processing order, so the same malformed name is reported on every run.
        Collections.sort(propertyNames);
        Map<String, Map<Integer, Properties>> valuesByRowAndList = new TreeMap<>();
        for (String propertyName : propertyNames) {
            String[] propertyNameParts = propertyName.split("\\.");
            // We have to make sure the property is a list, and not a scalar
            if (propertyNameParts[0].equalsIgnoreCase("LIST") && propertyNameParts.length >= 4) {
                // Extract the list name (the second entry in the property name) and the row number
                String listName = propertyNameParts[1];
                // A non-numeric index such as LIST.X.abc.Y throws NumberFormatException, not
                // FrameworkException.
                Integer rowNumber = Integer.parseInt(propertyNameParts[2]);
                // Skip the default empty row with index 0
                if (rowNumber == 0) continue;
                // Extract the column name, the name can also contain dots
                String columnName = buildColumnNameFromPropertyName(propertyNameParts);
                String columnValue = (String) properties.get(propertyName);
                // Now we have list|row|column|value=LIST|1|CLEARNAME|myDevice
                Map<Integer, Properties> rowsForList = valuesByRowAndList.computeIfAbsent(listName, k -> new TreeMap<>());
                Properties columnsForRow = rowsForList.get(rowNumber);
                if (columnsForRow == null) {
                    columnsForRow = new Properties();
                    rowsForList.put(rowNumber, columnsForRow);
                }
                // Two names that differ only in the case of the LIST prefix map to the same row
                // and column. Because uppercase sorts first, the lowercase name's value is the one
                // kept.
                columnsForRow.put(columnName, columnValue);
            }
        }

        Map<String, List<Properties>> result = new TreeMap<>();
        for (String listName : valuesByRowAndList.keySet()) {
            // Every list is validated here. A gap in any list makes getListFromProperties throw,
            // even when a different list was asked for.
            result.put(listName, createListOfRows(listName, valuesByRowAndList.get(listName)));
        }
        return result;
    }

    /**
     * Take a map with row numbers to a properties map of the columns. We need to make sure we have a row for each num
     * Map:
     *   3 -> {SUBNUM=13}
     *   1 -> {SUBNUM=1}
     * This method then returns a list [{SUBNUM=1},{SUBNUM=13}]. The missing row 2 causes this function to throw
     * an exception
     *
     * @param listName The name of the list for which we create the list of rows for to align it with error messages
     * @param listRows The map of row number -> column list (properties)
     * @return A sorted list of rows
     * @throws FrameworkException
     */
    private static List<Properties> createListOfRows(String listName, Map<Integer, Properties> listRows) throws FrameworkException {
        List<Properties> result = new ArrayList<>();
        // Row numbers must run 1..n with no gaps, where n is the number of rows present. A gap
        // always leaves some row in 1..n absent. For example, rows {1, 3} give n = 2; row 2 is
        // checked, found missing, and the method throws.
        for (int rowNumber = 1; rowNumber < listRows.size() + 1; rowNumber++) {
            if (listRows.get(rowNumber) == null) {
                throw new FrameworkException("List " + listName + "is missing row " + rowNumber);
            }
            result.add(listRows.get(rowNumber));
        }
        return result;
    }

    /**
     * The column name can also contain dots in the string representation (ex. ATTRIBUTE.0.LIST.SNPATTRLIST....)
     * We always start at position 3, where the name starts (after the type LIST, list name and row number) and
     * extract all the rest of the parts that are separated by a dot
     *
     * @param nameParts The name split by dots
     * @return The prefix where the parts got merged by a simple dot
     */
    private static String buildColumnNameFromPropertyName(String[] nameParts) {
        StringBuilder sb = new StringBuilder();
        String separator = "";
        // Parts from index 3 onward are rejoined, so LIST.A.1.B.C gives column B.C.
        for (int i = 3; i < nameParts.length; i++) {
            sb.append(separator).append(nameParts[i]);
            separator = ".";  // set the separator once for all entries
        }
        return sb.toString();
    }

}

/*
 * Holds static helpers that deploy data source code and exchange data with the service layer. A
 * jar is fetched by HTTP GET through the communication manager into a temp file and checked by
 * reading its custom manifest. It is then moved into the shared jars directory while that
 * directory's monitor is held, and finally copied to a fresh temp file for class loading. Other
 * helpers map service-layer objects to domain objects by copying fields or matching enum names
 * without regard to case, convert JSON with Jackson, read deployment listings grouped by data
 * source type id, parse locally deployed descriptors, and log host and JVM diagnostics.
 */
package com.seldania.sanscreen.acquisition.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAttribute;
import com.soltevo.oci.common.util.Login;
import com.soltevo.oci.common.vault.Vaults;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceTestResult;
import com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceTypeVendorModel;
import com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceTypeVendorModelId;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.CustomManifestInfo;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.DataSourceDeploymentInfo;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.DataSourceMetaData;
import com.seldania.sanscreen.acquisition.framework.mgmt.DeployManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.DeployParser;
import com.seldania.sanscreen.acquisition.framework.mgmt.ProxyManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.Utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DeployUtils {

    private static final Logger logger = LogManager.getLogger(DeployUtils.class);

    /**
     * Candidate install roots that getOciHomeDir checks in this order; the first one that exists
     * as a directory wins.
     */
    private static final ImmutableList<String> DEFAULT_OCI_HOME_PATHS = ImmutableList.of(
        "C:/Program Files/SANscreen",
        "C:/Program Files (x86)/SANscreen");

    /**
     * The account is resolved once, in the static initializer, so a later reloadVault does not
     * change it.
     */
    private static String ACQ_ACCOUNT;
    /**
     * Kept as a supplier so that each getAcqPassword call asks for the password again instead of
     * reusing a value captured at class load.
     */
    private static Supplier<String> ACQ_PASSWORD;

    /**
     * Bytes per mebibyte. Integer division truncates, so 1,610,612,736 bytes logs as 1536 and
     * anything under 1,048,576 bytes logs as 0.
     */
    private static final long MB = 1024L * 1024L;

    static {
        // The property defaults to "true" when unset. Boolean.valueOf yields true only for "true"
        // in any letter case, so any other explicit value selects the fixed local credentials.
        Boolean loadFromOci = Boolean.valueOf(
                System.getProperty("simulation.load.from.oci", Boolean.TRUE.toString()));
        if (loadFromOci) {
            ACQ_ACCOUNT = Login.ACQUISITION.account();
            // A method reference, so Login is consulted on every call rather than once here.
            ACQ_PASSWORD = Login.ACQUISITION::password;
        } else {
            ACQ_ACCOUNT = "acq";  // dummy account
            ACQ_PASSWORD = () -> "********"; // dummy password
        }
    }

    private DeployUtils() { }

    /**
     * Returns the first default path that is an existing directory. FileNotFoundException is an
     * IOException, so getDeployedDsTypes passes it on unchanged.
     */
    public static File getOciHomeDir() throws FileNotFoundException {
        for ( String path : DEFAULT_OCI_HOME_PATHS ) {
            File dir = new File(path);
            if (dir.isDirectory()) {
                return dir;
            }
        }

        throw new FileNotFoundException("OCI home directory not found");
    }

    /**
     * Creates a URL reference to a jar file in the server's data source deploy directory.
     *
     * @param jarName The name of the jar
     * @return A URL reference to the jar
     * @throws FrameworkException
     */
    private static URL createJarURL(String jarName) throws FrameworkException {

        // Null and "" are both rejected, and with an unchecked exception rather than
        // FrameworkException.
        if (StringUtils.isEmpty(jarName)) {
            throw new IllegalArgumentException("Invalid empty JAR name");
        }

        try {
            // The jar name is appended without escaping. A MalformedURLException, for example when
            // the codebase value has no protocol, is wrapped in FrameworkException.
            String serverDeployDir = System.getProperty("codebase") + "/acq_server/datasourcedeploy/";
            return new URL(serverDeployDir + jarName);
        } catch (MalformedURLException e) {
            throw new FrameworkException("Failed to load JAR for data source: " + e.getMessage(), e);
        }
    }

    /**
     * using to return a jar file
     *
     * @param jarName
     * @return file object points to jar
     * @throws FrameworkException
     */
    public static File createOrGetJarURL(String jarName) throws FrameworkException {

        // Null or empty names fail before the lock is taken or any file is touched.
        if (StringUtils.isEmpty(jarName)) {
            throw new IllegalArgumentException("Invalid empty JAR name");
        }
        try {
            //Trying to find Local Jar
            File localJarFile = new File(DeployManager.DATASOURCE_JARS_DIR + "/" + jarName);

            // sync these DATASOURCE_JARS_DIR with the deployManager
            synchronized (DeployManager.DATASOURCE_JARS_DIR) {
                //check that jar file is good enough (it may have been left over from a previous upgrade)
                if (validateJarFile(localJarFile) != null) {
                    // Reached when the local copy is missing, unreadable or has a bad manifest. A
                    // missing file skips the delete, while a stale file that cannot be deleted
                    // aborts the call.
                    if (localJarFile.exists() && !localJarFile.delete()) {
                        throw new FrameworkException("Unable to validate or replace jar file: " + localJarFile.getAbsolutePath());
                    }
                    // Only the path part of this URL matters, because saveFileToLocal issues its
                    // GET with fileUrl.getPath().
                    URL jarUrl = createJarURL(jarName);
                    // This overload takes the same DATASOURCE_JARS_DIR monitor again; Java
                    // monitors are reentrant, so this thread does not block itself. The download
                    // is checked with validateJarFile before it replaces the local copy.
                    localJarFile = saveFileToLocal(jarUrl, DeployUtils::validateJarFile);
                }
            }
            // hand a temporary copy of the jar to the class loader
            File fileForClassloader = Files.createTempFile(jarName, ".jar").toFile();
            org.apache.commons.io.FileUtils.copyFile(localJarFile, fileForClassloader);
            // Passes the mode rw-rw----, the same mode saveFileToLocal applies to files it places
            // in a directory.
            FileUtils.restrictFilePermissions(fileForClassloader, "rw-rw----");
            return fileForClassloader;
        } catch (IOException e) {
            // Covers failures in temp-file creation, copying and downloading. A FrameworkException
            // from validation or from createJarURL is thrown through as is.
            throw new FrameworkException("Failed to load JAR for data source: " + e.getMessage(), e);
        }
    }
    /**
     * Helper to validate a jar by reading its custom manifest information.
     *
     * @param possibleJar
     * @return null if no problems or FrameworkException if problems was found.
     */
    private static FrameworkException validateJarFile(File possibleJar) {
        // Returns the problem instead of throwing it, so it fits the Function<File,
        // FrameworkException> validator that saveFileToLocal expects; null means the jar passed.
        // The checks run in order: existence, then readability, then manifest parse.
        if (!possibleJar.exists()) {
            return new FrameworkException("Jar file does not exist. Therefore it cannot be a valid jar file.");
        }
        if (!possibleJar.canRead()) {
            return new FrameworkException("Jar file cannot be read. Therefore it cannot be a valid jar for use with this program.");
        }
        try {
            // The constructed object is discarded; the only thing that matters is whether the
            // constructor throws.
            new CustomManifestInfo(possibleJar, "as downloaded");  // creating this should validate the xml.
        } catch (FrameworkException e) {
            return new FrameworkException("Downloaded jar from service-collector is invalid", e);
        }
        return null; // no problems

    }

    public static Map<Long, String> getDeployedDsTypes() throws IOException {

        // Descriptors are read from a fixed subpath under the install root found by getOciHomeDir.
        File deployDir = new File(getOciHomeDir(), FileUtils.joinPaths(new String[]{"jboss", "server", "seldania", "deploy", "datasources.war"}));
        File deployFile = new File(deployDir, "deployfile.dat");

        if (!deployFile.isFile()) {
            throw new FileNotFoundException("File not found: " + deployFile.getAbsolutePath());
        }

        BufferedReader in = null;
        Set<String> deployedList;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(deployFile), "UTF-8"));
            // DeployParser returns the set of descriptor file names listed in deployfile.dat. The
            // reader is closed quietly even if parsing throws.
            deployedList = DeployParser.parseDeployFile(in);
        } finally {
            IOUtils.closeQuietly(in);
        }

        Map<Long, String> deployedDsTypes = new HashMap<>(deployedList.size());

        for ( String fileName : deployedList ) {

            File configFile = new File(deployDir, fileName);

            // One missing listed file aborts the whole call; no partial map is returned.
            if (!configFile.isFile()) {
                throw new IOException("Data source configuration file not found: " + configFile.getAbsolutePath());
            }

            InputStream configIn = null;
            try {

                configIn = new FileInputStream(configFile);
                // Any FrameworkException from the parse, or from the check below, is turned into
                // an IOException by the catch at the end of this block.
                org.jdom.Element root = DataSourceMetaData.parseDeployDescriptor(configIn, configFile.getAbsolutePath());
                org.jdom.Element dataSourceType = root.getChild("dataSourceType");
                if (dataSourceType == null) {
                    throw new FrameworkException("Missing 'dataSourceType' element in configuration file: " + configFile.getAbsolutePath());
                }

                // jdom getChild returns the first matching child, so only the first vendor and
                // that vendor's first model supply the descriptions.
                String vendorName = root.getChild("vendorsModels").getChild("vendor").getAttributeValue("description");
                String vendorDescription = root.getChild("vendorsModels").getChild("vendor").getChild("model").getAttributeValue("description");

                // The text is normalized and then parsed, so " 42 " gives the key 42 and a value
                // such as "42 - vendor - model". If two files share a type id, whichever the set
                // yields last overwrites the other in the map.
                Long datasourceTypeId = Long.parseLong(dataSourceType.getTextNormalize());
                deployedDsTypes.put(datasourceTypeId, datasourceTypeId.toString() + " - " + vendorName + " - " + vendorDescription);
            } catch (FrameworkException e) {
                // Rethrown as IOException, with the descriptor's path and the parse message on
                // separate lines.
                throw new IOException("Failed to parse data source configuration file: " + configFile.getAbsolutePath() + "\n" + e.getMessage(),
                        e);

            } finally {
                IOUtils.closeQuietly(configIn);
            }
        }
        return deployedDsTypes;
    }

    /**
     * Uses the same property test as the static initializer; when that test is false, nothing is
     * reloaded.
     */
    public static void reloadVault() {
        Boolean loadFromOci = Boolean.valueOf(
                System.getProperty("simulation.load.from.oci", Boolean.TRUE.toString()));
        if (loadFromOci) {
            Vaults.ACQUISITION.reload();
        }
    }

    public static String getAcqAccount() {
        return ACQ_ACCOUNT;
    }

    /**
     * Evaluates the supplier chosen at class load each time it is called.
     */
    public static String getAcqPassword() {
        return ACQ_PASSWORD.get();
    }

    // this really should not require a URL.
    public static File saveFileToLocal(URL fileUrl, Function<File, FrameworkException> validator) throws IOException, FrameworkException {
        // Holds the same DATASOURCE_JARS_DIR monitor as createOrGetJarURL, so a download into that
        // directory cannot interleave with its check-and-replace step.
        synchronized (DeployManager.DATASOURCE_JARS_DIR) { // synch this dir up with any that may call into the deployManager
            return saveFileToLocal(fileUrl, DeployManager.DATASOURCE_JARS_DIR, validator);
        }
    }

    /**
     * Using this to receive a file from service layer
     * Any suffix with an extension is separated off and the filename and suffix are passed to createTempFile.
     *
     * @param fileUrl - the "url" or relative path pointed to the service layer resource.
     * @param dirToSave - Caller may pass a not null target folder to restore the file to a location of the filesystem.
     *                     otherwise a temporary file will be created and returned.
     * @return A path to saved file
     * @throws java.io.IOException
     */
    // this really should not require a URL.
    public static File saveFileToLocal(URL fileUrl, File dirToSave, Function<File, FrameworkException> validator) throws IOException, FrameworkException {

        // Host and protocol are ignored; only this path reaches the communication manager.
        String fullPath = fileUrl.getPath();  // get the path portion of the url.
        // seperate things down to filename and suffix (if present)
        int startFileNameIdx  = fullPath.lastIndexOf('/') + 1;
        int suffixStartIdx = fullPath.lastIndexOf('.');
        // Worked example: for "/a/b/driver.jar" the name starts at 5 and the dot is at 11, giving
        // name "driver" and suffix ".jar". For "/a.b/file" the dot comes before the name, so the
        // name is "file" with no suffix. A path with no slash keeps the whole path as the name.
        boolean expectedNameOrdering = (startFileNameIdx > 0 && suffixStartIdx > startFileNameIdx);
        String jarName = StringUtils.substring(fullPath, startFileNameIdx, expectedNameOrdering ? suffixStartIdx : fullPath.length()).trim();

        //preserve extension in a suffix. If no file extension then no suffix is used.
        String suffix = expectedNameOrdering ? StringUtils.substring(fullPath, fullPath.lastIndexOf('.')) : "";
        // Created in the default temp directory, with a random part between the name and the
        // suffix.
        File tempSave = Files.createTempFile(jarName, suffix).toFile();
        // Try-with-resources closes the stream and then the response, even if the copy fails.
        try (CloseableHttpResponse closeableHttpResponse = ServiceManager.getInstance().getCommunicationManager().executeHttpGet(fileUrl.getPath(), Collections.emptyMap());
                InputStream is = Utilities.extractResponseStream(closeableHttpResponse)) {
            org.apache.commons.io.FileUtils.copyInputStreamToFile(is, tempSave);
        }
        // A null validator skips the check. A failed check throws the validator's own exception
        // before anything is moved.
        FrameworkException invalidReason = (validator != null) ? validator.apply(tempSave) : null;
        if (invalidReason != null) {
            throw invalidReason; // the downloaded file failed validation
        }

        // With no target directory, the caller receives the temp file itself.
        if (dirToSave == null)
        {
            return tempSave;
        }
        // The name is rebuilt from its parts, so the temp file's random part is dropped; for
        // example, "driver" and ".jar" give driver.jar.
        File localFile = new File(dirToSave, jarName+suffix);
        // If an existing file cannot be deleted, it is marked for deletion at JVM exit and the
        // call fails, which leaves the old file in place for now.
        if (localFile.exists() && !localFile.delete())  // if exists, lets make sure we can delete it first
        {
            localFile.deleteOnExit();  // maybe we can delete it at a later time when it is not so in use.
            throw new IOException("Unable to copy downloaded file to final destination. An AU restart may resolve this. ");
        }
        // moveFile does not overwrite an existing destination, which is why any old file is
        // deleted first.
        org.apache.commons.io.FileUtils.moveFile(tempSave, localFile);  // this could throw an exception if the file disappeared, etc.
        FileUtils.restrictFilePermissions(localFile, "rw-rw----");
        return localFile;
    }


    /**
     * Method to retrieve a set of PosixFilePermissions from the specified int mode
     *
     * @param mode
     * @return Set<PosixFilePermission>
     */
    public static Set<PosixFilePermission> getPosixPermissionsAsSet(int mode) {

        // The masks are octal literals, one per permission bit. For example, 0750 yields owner
        // read, write and execute plus group read and execute. Bits above 0777 are ignored, and 0
        // yields an empty set.
        Set<PosixFilePermission> permissionSet = new HashSet<>();

        if ((mode & 0400) == 0400) {
            permissionSet.add(PosixFilePermission.OWNER_READ);
        }
        if ((mode & 0200) == 0200) {
            permissionSet.add(PosixFilePermission.OWNER_WRITE);
        }
        if ((mode & 0100) == 0100) {
            permissionSet.add(PosixFilePermission.OWNER_EXECUTE);
        }
        if ((mode & 0040) == 0040) {
            permissionSet.add(PosixFilePermission.GROUP_READ);
        }
        if ((mode & 0020) == 0020) {
            permissionSet.add(PosixFilePermission.GROUP_WRITE);
        }
        if ((mode & 0010) == 0010) {
            permissionSet.add(PosixFilePermission.GROUP_EXECUTE);
        }
        if ((mode & 0004) == 0004) {
            permissionSet.add(PosixFilePermission.OTHERS_READ);
        }
        if ((mode & 0002) == 0002) {
            permissionSet.add(PosixFilePermission.OTHERS_WRITE);
        }
        if ((mode & 0001) == 0001) {
            permissionSet.add(PosixFilePermission.OTHERS_EXECUTE);
        }

        return permissionSet;
    }

    /**
     * Utility method to convert String into Json Object
     * @param <T>
     * @param json
     * @param clazz
     * @return
     * @throws FrameworkException
     */
    public static <T> T convertStringToJsonObject(String json, Class<T> clazz) throws FrameworkException {
        // A new mapper is built for each call, so no configuration is shared between calls.
        ObjectMapper objectMapper = new ObjectMapper();

        //we just ignore unknown properties to better catch the entire data source from service layer
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        T proposeTypeObject;
        try {
            // Jackson parse and mapping errors are IOExceptions, and each one is wrapped in
            // FrameworkException.
            proposeTypeObject = objectMapper.readValue(json, clazz);
        } catch (IOException e) {
            throw new FrameworkException("Failed to convert string to Json object: " + e.getMessage(), e);
        }

        return proposeTypeObject;
    }

    /**
     * Utility method to convert String into Json Object
     * @param <T>
     * @param json
     * @param typeReference
     * @return
     * @throws FrameworkException
     */
    public static <T> T convertJsonStringToObject(String json, TypeReference<T> typeReference) throws FrameworkException {
        // A TypeReference keeps generic element types, such as a List of some type, that a plain
        // Class cannot carry.
        ObjectMapper objectMapper = new ObjectMapper();

        //we just ignore unknown properties to better catch the entire data source from service layer
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        T proposeTypeObject;
        try {
            proposeTypeObject = objectMapper.readValue(json, typeReference);
        } catch (IOException e) {
            throw new FrameworkException("Failed to convert string to Json object: " + e.getMessage(), e);
        }

        return proposeTypeObject;
    }

    /**
     * Utility method to convert another Java Object to Json String
     * @param object
     * @return
     * @throws FrameworkException
     */
    public static String convertJsonObjectToString(Object object) throws FrameworkException {
        // Uses the default mapper, without the unknown-property setting the readers apply.
        ObjectMapper objectMapper = new ObjectMapper();
        String jsonString;
        try {
            jsonString = objectMapper
                    .writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new FrameworkException("Failed to convert Json object to string: " + e.getMessage(), e);
        }

        return jsonString;
    }

    public static DataSource convertDataSourceFromServerToDomain(com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSource dataSourceFromServer) {
        // Copies the fields through the constructor; the id is set afterwards, and each attribute
        // is converted and added in the order the source returns them.
        DataSource domainDataSource = new DataSource(dataSourceFromServer.getAuId(), dataSourceFromServer.getName(),
                convertDataSourceTypeFromServedrToDomain(dataSourceFromServer.getType()),
                convertDataSourceVendorModelFromServerToDomain(dataSourceFromServer.getVendorModel()),
                dataSourceFromServer.getStatus(),
                dataSourceFromServer.getStatusExt(),
                dataSourceFromServer.getTime(), dataSourceFromServer.getResumeTime(),
                dataSourceFromServer.getManual(), dataSourceFromServer.isActive());

        domainDataSource.setId(dataSourceFromServer.getId());
        for ( DataSourceAttribute dsAttrFromServer : dataSourceFromServer.getAttributes() ) {
            domainDataSource.addAttribute(convertDataSourceAttributesFromServerToDomain(dsAttrFromServer));
        }

        return domainDataSource;
    }

    /**
     * Matches on toString ignoring case and returns null when no domain constant matches.
     */
    private static DataSource.Type convertDataSourceTypeFromServedrToDomain(com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSource.Type type) {
        for (DataSource.Type domainType : DataSource.Type.values()) {
            if ( domainType.toString().equalsIgnoreCase(type.toString()) ) {
                return domainType;
            }
        }
        return null;
    }

    private static com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceTypeVendorModel convertDataSourceVendorModelFromServerToDomain(com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceTypeVendorModel vendorModel) {
        // The nested id is converted first, then the other vendor and model fields are copied
        // unchanged.
        DataSourceTypeVendorModel domainVendorModel = new DataSourceTypeVendorModel(convertVendorModelIdFromServerToDomain(vendorModel.getDataSourceTypeVendorModelId()), vendorModel.getVendorName(), vendorModel.getBrand(), vendorModel.getModelName(), vendorModel.getModelDescription(), vendorModel.getDocLink());
        return domainVendorModel;
    }

    private static DataSourceTypeVendorModelId convertVendorModelIdFromServerToDomain(com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceTypeVendorModelId vendorModelId) {
        DataSourceTypeVendorModelId domainVendorModelId = new DataSourceTypeVendorModelId(vendorModelId.getId(), vendorModelId.getDsTypeId());
        return domainVendorModelId;
    }

    private static com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceAttribute convertDataSourceAttributesFromServerToDomain(DataSourceAttribute dsattribute) {
        // A fresh attribute is created, and only its name and value are carried over.
        com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceAttribute domainDsAttribute = new com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceAttribute<>();
        domainDsAttribute.setName(dsattribute.getName());
        domainDsAttribute.setValue(dsattribute.getValue());
        return domainDsAttribute;
    }

    /* External Interface: convert result from service layer to domain layer and report to caller
     *
     * @param serverTestResult
     * @return domainTestResult
     */
    public static DataSourceTestResult convertTestResultFromServerToDomain(com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceTestResult serverTestResult) {

        // The package and the result are matched by enum name, and either can be null when no
        // constant matches; the message is passed through unchanged.
        DataSourceTestResult domainTestResult = new DataSourceTestResult(convertTestResultPackageFromServerToDomain(serverTestResult), convertTestResultEnumFromServerToDomain(serverTestResult), serverTestResult.getMessage());

        return domainTestResult;
    }

    private static DataSourceTestResult.Package convertTestResultPackageFromServerToDomain(com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceTestResult serverTestResult) {
        // Compares name() values, not toString as the data source type conversion does.
        for (DataSourceTestResult.Package testPackage : DataSourceTestResult.Package.values()) {
            if (testPackage.name().equalsIgnoreCase(serverTestResult.getPackage().name())) {
                return testPackage;
            }
        }
        return null;
    }

    private static DataSourceTestResult.Result convertTestResultEnumFromServerToDomain(com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceTestResult serverTestResult) {
        for (DataSourceTestResult.Result resultEnum : DataSourceTestResult.Result.values()) {
            if (resultEnum.name().equalsIgnoreCase(serverTestResult.getResult().name())) {
                return resultEnum;
            }
        }
        return null;
    }

    /**
     * Utility method that help general purpose code knows when download is allow
     * @return
     */
    public static boolean isUseServiceCollector() {
        // Every caller gets true, so any branch that depends on this result takes the
        // service-collector path.
        return true;
    }


    /**
     *
     * @return Map from dataSourceTypeId to DataSourceDeploymentInfo which including information about main jar and custom jar with context URI
     * @throws FrameworkException
     */
    public static Map<Long, List<DataSourceDeploymentInfo>> retrieveDatasourceDeploymentFromServiceCollector() throws FrameworkException {
        // The response is a JSON object whose values are arrays of jar entries. The keys
        // themselves are ignored, and entries are grouped by the dataSourceTypeId field inside
        // each entry. For example, two entries with id 7 under different keys end up in one list
        // for 7.
        String deploymentUri = "/rest/v1/collector/patch/deployment";

        CloseableHttpResponse closeableHttpResponse = null;

        Map<Long, List<DataSourceDeploymentInfo>> dataSourceDeploymentInfo = new HashMap<>();

        try {
            closeableHttpResponse = ServiceManager.getInstance().getCommunicationManager().executeHttpGet(deploymentUri, Collections.emptyMap());
            InputStream responseStream = Utilities.extractResponseStream(closeableHttpResponse);
            JSONObject respone = (JSONObject) Utilities.getJsonObject(responseStream);
            Set<String> keys =  respone.keySet();
            for ( String key : keys ) {
                JSONArray jarArrays = (JSONArray) respone.get(key);
                for (Object object : jarArrays) {
                    JSONObject jarAttrs = (JSONObject)object;
                    DataSourceDeploymentInfo dsDeploymentInfo = processOneDataSourceDeploymentEntry(jarAttrs);
                    // group the entries by data source type id
                    if (!dataSourceDeploymentInfo.containsKey(dsDeploymentInfo.getDataSourceTypeId())) {
                        dataSourceDeploymentInfo.put(dsDeploymentInfo.getDataSourceTypeId(), new ArrayList<>());
                    }
                    dataSourceDeploymentInfo.get(dsDeploymentInfo.getDataSourceTypeId()).add(dsDeploymentInfo);
                }
            }
        } catch (Exception e) {
            throw new FrameworkException("Failed to retrieve deployment. " + e.getMessage(), e);
        } finally {
            // Runs on both success and failure. The response is still null when executeHttpGet
            // itself threw, and closeQuietly accepts null.
            IOUtils.closeQuietly(closeableHttpResponse);
        }

        return dataSourceDeploymentInfo;
    }

    /**
     * Here the response must be a JSON array. Entry ids are not compared with the requested id.
     */
    public static List<DataSourceDeploymentInfo> retrieveDatasourceDeploymentFromServiceCollector(long dataSourceTypeId) throws FrameworkException {
        //Step 1: Get Meta Data from service collector
        String deploymentUri = "/rest/v1/collector/patch/deployment/" + dataSourceTypeId;
        CloseableHttpResponse closeableHttpResponse = null;
        List<DataSourceDeploymentInfo> dataSourceDeploymentInfo = new ArrayList<>();
        try {
            closeableHttpResponse = ServiceManager.getInstance().getCommunicationManager().executeHttpGet(deploymentUri, Collections.emptyMap());
            InputStream responseStream = Utilities.extractResponseStream(closeableHttpResponse);
            JSONArray jarArrays = (JSONArray)Utilities.getJsonObject(responseStream);
            for (Object object : jarArrays) {
                JSONObject jarAttrs = (JSONObject)object;
                dataSourceDeploymentInfo.add(processOneDataSourceDeploymentEntry(jarAttrs));
            }
        } catch (Exception e) {
            throw new FrameworkException("Failed to retrieve deployment. " + e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(closeableHttpResponse);
        }

        return dataSourceDeploymentInfo;
    }

    private static DataSourceDeploymentInfo processOneDataSourceDeploymentEntry(JSONObject jarAttrs) throws FrameworkException {
        String jarName = (String) jarAttrs.get("name");
        Boolean isMainJar = (Boolean) jarAttrs.get("isMain");
        String xmlFile = (String)jarAttrs.get("xmlFile");
        String checksum = (String) jarAttrs.get("checksum");
        String patchVersion = (String)jarAttrs.get("patchVersion");
        String xmlFileChecksum = (String)jarAttrs.get("xmlFileChecksum");
        // json-simple parses whole numbers as Long, which makes this cast work. A missing field
        // fails on unboxing, and both callers wrap that failure. The name check runs only after
        // every field has been read.
        long dataSourceTypeId = (Long)jarAttrs.get("dataSourceTypeId");
        if (StringUtils.isEmpty(jarName)) {
            throw new FrameworkException("Invalid response.  Name field cannot be empty");
        }
        return new DataSourceDeploymentInfo(jarName, isMainJar, xmlFile, checksum, patchVersion, dataSourceTypeId, xmlFileChecksum);
    }

    /**
     * Returns the digest as 32 lowercase hex characters. The stream is buffered and is closed even
     * when reading fails.
     */
    public static String calculateMd5sumFromFile(File file) throws FrameworkException {
        /* Calculate the MD5 */
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
            return DigestUtils.md5Hex(inputStream);
        } catch (IOException ex) {
            throw new FrameworkException("Failed to calculate md5sum for file " + file.getName() + "\n" + ex.getMessage(), ex);
        }
    }

    public static void updateMainJarVersion(DataSource dataSource) {
        // Looks up the main jar version for the data source's type in the deploy manager and
        // stores it on the data source.
        dataSource.setMainJarVersion(ServiceManager.getInstance().getDeployManager().getMainJarVersionForDsType(dataSource.getDsTypeId()));
    }

    /**
     * The whole body sits inside a Throwable catch, so the first failure stops the remaining
     * output but never reaches the caller.
     */
    public static void logSystemInfo() {
        try {
            logger.info("OS is " + SystemUtil.getOperatingSystemPrettyName());
            MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
            logger.info("Initial heap memory is {} MB", (memoryMXBean.getHeapMemoryUsage().getInit() / MB));
            // Divides by MB before logging; a maximum reported as -1 (undefined) logs as 0 under
            // integer division.
            logger.info("Max heap memory is {} MB", (memoryMXBean.getHeapMemoryUsage().getMax() / MB));
            logger.info("Used heap memory is {} MB", (memoryMXBean.getHeapMemoryUsage().getUsed() / MB));
            logger.info("Committed memory is {} MB", (memoryMXBean.getHeapMemoryUsage().getCommitted() / MB));

            OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();

            logger.info("Operating system architecture is " + operatingSystemMXBean.getArch());
            logger.info("Operating system name is " + operatingSystemMXBean.getName());
            logger.info("Operating system version is " + operatingSystemMXBean.getVersion());
            logger.info("Number of processors available to the JVM is " + operatingSystemMXBean.getAvailableProcessors());
            // These extra figures appear only on JVMs whose bean implements the com.sun extension
            // interface. The CPU loads are fractions from 0.0 to 1.0, or negative when
            // unavailable.
            if (operatingSystemMXBean instanceof com.sun.management.OperatingSystemMXBean) {
                com.sun.management.OperatingSystemMXBean sunOperatingSystemMXBean = (com.sun.management.OperatingSystemMXBean) operatingSystemMXBean;
                logger.info("Total physical memory is {} MB",
                        (sunOperatingSystemMXBean.getTotalPhysicalMemorySize() / MB));
                logger.info("Free physical memory is {} MB",
                        (sunOperatingSystemMXBean.getFreePhysicalMemorySize() / MB));
                logger.info("Total swap space is {} MB",
                        (sunOperatingSystemMXBean.getTotalSwapSpaceSize() / MB));
                logger.info("Free swap space is {} MB",
                        (sunOperatingSystemMXBean.getFreeSwapSpaceSize() / MB));
                logger.info("System CPU load is {} ", sunOperatingSystemMXBean.getSystemCpuLoad());
                logger.info("JVM process CPU load {} ", sunOperatingSystemMXBean.getProcessCpuLoad());
            }

            RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
            Map<String, String> systemProperties = runtimeMXBean.getSystemProperties();
            // The proxy password key is removed before the map is written to the log.
            systemProperties.remove("au.proxy.password");
            // Called with a single map, join yields that map's toString form, key=value pairs.
            logger.info("System properties are : {}", StringUtils.join(systemProperties));

            ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            logger.info("Total threads running: " + threadMXBean.getThreadCount());
            // findDeadlockedThreads returns null when there is no deadlock, and that case is
            // counted as 0.
            logger.info("Number of deadlock threads: " + (threadMXBean.findDeadlockedThreads() == null ? 0 : threadMXBean.findDeadlockedThreads().length));

            String proxyHost = ProxyManager.getProxyIp();
            // Port and domain are logged only when a proxy host is set.
            if (StringUtils.isNotEmpty(proxyHost)) {
                logger.info("This AU has proxy configured:");
                logger.info("\tProxy host is " + proxyHost);
                logger.info("\tProxy port is " + ProxyManager.getProxyPort());
                logger.info("\tProxy domain is " + ProxyManager.getProxyDomain());
            } else {
                logger.info("This AU is not configured with proxy");
            }

            // A replay starts only the communication layer, so it has no data source manager.
            if (ServiceManager.getInstance().getDataSourceManager() != null) {
                logger.info("Number of active datasources is " + ServiceManager.getInstance().getDataSourceManager().getAllDatasourceNames().length);
                logger.info("Nuer of inactive datasources is " + ServiceManager.getInstance().getDataSourceManager().getMarkedDownDatasourceNames().length);
            }

            // The size is logged in bytes, not MB, and only when out.txt exists.
            String logDir = SystemUtil.getAuLogDir();

            File outTxtFile = new File(logDir, "out.txt");

            if (outTxtFile.exists()) {
                logger.info("The size of out.txt file is {} bytes", org.apache.commons.io.FileUtils.sizeOf(outTxtFile));
            } else {
                logger.info("can't find file under " + logDir);
            }
        } catch (Throwable error) {
            logger.error("Failed to log some system info: " + error.getMessage(), error);
        }
    }
}

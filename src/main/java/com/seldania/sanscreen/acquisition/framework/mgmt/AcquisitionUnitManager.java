/*
 * Registers this acquisition unit with the server and then keeps it alive. On start, register
 * builds an AcquisitionUnit from the local host: IP, jar files and their manifest entries, JVM
 * properties, environment variables, OS, CPU, image version and certificate serial. It PUTs that
 * unit as JSON and keeps the server's reply as the acquisitionUnit that every later call reads. A
 * HeartBeat task is then scheduled on the asynchronous task manager to PATCH a lease renewal every
 * 60 seconds and to reload licenses now and then. On stop, the heartbeat is unscheduled before the
 * unit is unregistered, and audit status changes go either through the acquisition server side or
 * a collector REST endpoint.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.google.common.collect.ImmutableMap;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionServerException;
import com.soltevo.oci.common.vault.VaultUtils;
import com.soltevo.oci.common.vault.Vaults;
import com.soltevo.oci.platform.http.RmiHttpRuntimeException;
import com.seldania.sanscreen.acquisition.domain.AcquisitionUnit;
import com.seldania.sanscreen.acquisition.domain.AcquisitionUnitAttribute;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.domain.AuAudit;
import com.seldania.sanscreen.acquisition.util.DeployUtils;
import com.seldania.sanscreen.acquisition.util.SecurityUtils;
import com.seldania.sanscreen.acquisition.util.SystemUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * The Acquisition information management.
 *
 */
public class AcquisitionUnitManager extends FrameworkService implements AcquisitionUnitManagerMBean {

    private static final Logger logger = Logger.getLogger(AcquisitionUnitManager.class);

    private static final String ONTAP_ACTIVATED_FILE = SystemUtil.getAuRuntimeDir() + File.separator + ".activated";
    /**
     * Name under which the heartbeat is held by the task manager; schedule and unschedule must use
     * the same string, and the task manager refuses a second task with this name.
     */
    private static final String HEART_RATE_TASK = "Acq unit heart rate";

    // heart beat interval in milliseconds
    private static final int LEASE_CONTRACT = 60000;
    /**
     * Fixed body sent on every renewal; nothing in it depends on local state.
     */
    private static final String ACQ_UNIT_RENEW_LEASE_PAYLOAD = "{\"status\":\"ok\", \"nextLeaseRenewal\":\"1\"}";

    private final CommunicationManager communicationManager;
    private final LicenseManager licenseManager;

    /**
     * Null until register succeeds; it then holds the server's version of the unit, whose uuid, id
     * and name are read by unregister, renewLease, the getters and audit reporting.
     */
    private AcquisitionUnit acquisitionUnit = null;
    /**
     * Epoch millis of the last renewal call that returned without an exception; it stays 0 until
     * the first one.
     */
    private long lastSuccessfullLeaseRenewal = 0L;
    /**
     * Last status passed to reportAcquisitionUnitAudit, used to drop repeated reports of an
     * unchanged status.
     */
    private volatile String lastAcqStatus;
    private final boolean isEthernet;
    public static volatile boolean isSimulatingWithServer = false;

    /**
     * Constructor.
     */
    AcquisitionUnitManager(
            ServiceStatusListener statusListener,
            CommunicationManager communicationManager,
            LicenseManager licenseManager) {

        super("Acquisition Unit Manager", statusListener);

        this.communicationManager = communicationManager;
        this.licenseManager = licenseManager;
        // Read once from the ethernet system property; any value other than true, ignoring case,
        // gives false.
        this.isEthernet = Boolean.parseBoolean(System.getProperty("ethernet", "false"));
    }

    @Override
    protected void doStart() throws FrameworkException {
        // Registration runs first: if it throws, start leaves before the heartbeat is scheduled,
        // so no renewals are sent for an unregistered unit.
        register();

        // Zero initial delay, then one run every LEASE_CONTRACT ms; each run renews the lease.
        ServiceManager.getInstance().getAsynchronousTaskManager().schedule(HEART_RATE_TASK, new HeartBeat(), 0L, LEASE_CONTRACT);
    }

    private void populateAcquisitionUnitWithFreshValues(AcquisitionUnit auTemp) {
        // Advertised lease of 120000 ms, which is twice the 60000 ms heartbeat interval.
        auTemp.setLeasePeriod(String.valueOf(120000));

        auTemp.setPublicKey(VaultUtils.encodePublicKey(Vaults.ACQUISITION.getPublicKey()));

        auTemp.setType("REGULAR");

        try {
            auTemp.setIp(InetAddress.getLocalHost().getHostAddress());
        } catch (UnknownHostException e) {
            logger.warn("Failed to retrieve the IP address of the host: " + e.getMessage());
            auTemp.setIp("unknown");
        }

        // acq.home must be set and name a readable directory: new File(null) throws, and listFiles
        // returns null for a non-directory, which requireNonNull turns into a NullPointerException
        // that propagates out of register.
        final File acqHomeJars = new File(System.getProperty("acq.home"));
        final File[] jars = acqHomeJars.listFiles((dir, name) -> name.endsWith(".jar"));

        // Timestamp and size, keyed by jar file name, are added before the manifest is opened, so
        // they are reported even for jars whose manifest is missing or unreadable.
        for (File jar : Objects.requireNonNull(jars)) {
            final Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(jar.lastModified());
            auTemp.addAttribute(new AcquisitionUnitAttribute("jar", jar.getName(), "timestamp", instance.getTime().toString()));
            auTemp.addAttribute(new AcquisitionUnitAttribute("jar", jar.getName(), "size", String.valueOf(jar.length())));
            try {
                final JarFile jarFile = new JarFile(jar);
                // a jar without a manifest reports no manifest attributes
                if (jarFile.getManifest() == null) {
                    continue;
                }
                final Attributes attributes = jarFile.getManifest().getMainAttributes();
                for (Map.Entry<Object, Object> entry : attributes.entrySet()) {
                    final String key = entry.getKey().toString();
                    // Only manifest main attributes whose key starts with "seldania" are reported;
                    // all others are dropped.
                    if (key.startsWith("seldania")) {
                        auTemp.addAttribute(new AcquisitionUnitAttribute("jar", jar.getName(), key, (String) entry.getValue()));
                    }
                }
            } catch (IOException e) {
                logger.info(getServiceName() + "could not retrieve manifest information from jar file:" + jar.getName());
            }
        }
        // Keys are trimmed and deduplicated, so when two properties differ only in surrounding
        // whitespace, only the first met in iteration order is reported.
        final Set<String> attributeKeys = new HashSet<>();
        for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
            final String key = entry.getKey().toString().trim();
            if (attributeKeys.contains(key)) {
                continue;
            }
            attributeKeys.add(key);
            auTemp.addAttribute(new AcquisitionUnitAttribute("jvm_arg", "", key, entry.getValue().toString()));
        }
        // Cleared between the two loops, so a JVM property and an environment variable may share a
        // key and both be reported.
        attributeKeys.clear();
        for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
            final String key = entry.getKey().trim();
            if (attributeKeys.contains(key)) {
                continue;
            }
            attributeKeys.add(key);
            auTemp.addAttribute(new AcquisitionUnitAttribute("env_variable", "", key, entry.getValue()));
        }

        // host info
        try {
            // A hostname lookup failure only logs a warning and leaves out this attribute;
            // registration carries on.
            auTemp.addAttribute(new AcquisitionUnitAttribute("host_info", "host", "hostname", InetAddress.getLocalHost().getHostName()));
        } catch (UnknownHostException uhe) {
            logger.warn("Unable to retrieve hostname for Acquisition Unit: " + auTemp.getUuid());
        }

        final String osPrettyName = SystemUtil.getOperatingSystemPrettyName();
        logger.info("Operating System: " + osPrettyName);

        auTemp.addAttribute(new AcquisitionUnitAttribute("host_info", "os", "osname", osPrettyName));
        // isProxyConfigured is always sent as false.
        auTemp.addAttribute(new AcquisitionUnitAttribute("host_info", "network", "isProxyConfigured", "false"));

        setCpuFields(auTemp);
        // au version
        auTemp.addAttribute(new AcquisitionUnitAttribute("au_info", "version", "au.image.version", ServiceManager.getInstance().getDeployManager().getAuImageVersion()));

        // cert info
        auTemp.addAttribute(new AcquisitionUnitAttribute("au_info", "cert", "serialNumber", SecurityUtils.getAuCertSerialNumber()));
    }

    private void setCpuFields(AcquisitionUnit auTemp) {
        // cpucount comes from the JVM's available processors on every platform; cputype and
        // cpuspeed are added only on Linux.
        auTemp.addAttribute(new AcquisitionUnitAttribute("host_info", "cpu", "cpucount", String.valueOf(Runtime.getRuntime().availableProcessors())));
        if (SystemUtil.isLinux()) {
            try {
                // model name   : Intel(R) Xeon(R) CPU E5-2697 v3 @ 2.60GHz
                // CPU MHz:    2593.752

                final String command = "lscpu";
                final Process process = Runtime.getRuntime().exec(command);
                final Scanner scanner = new Scanner(new BufferedReader(new InputStreamReader(process.getInputStream())));
                final Map<String, String> lscpu = new HashMap<>();
                while (scanner.hasNextLine()) {
                    // Each lscpu line is split at the colon and the spaces after it: "CPU MHz:
                    // 2593.752" gives ["CPU MHz", "2593.752"], and the second part becomes
                    // cpuspeed.
                    final String[] keyValue = scanner.nextLine().split(": *");
                    if (keyValue[0].equals("Model name")) {
                        auTemp.addAttribute(new AcquisitionUnitAttribute("host_info", "cpu", "cputype", keyValue[1]));
                    } else if (keyValue[0].equals("CPU MHz")) {
                        auTemp.addAttribute(new AcquisitionUnitAttribute("host_info", "cpu", "cpuspeed", keyValue[1]));
                    }
                }
            } catch (IOException ioe) {
                // A failure to run lscpu only prints the stack trace; registration goes on without
                // cputype and cpuspeed.
                ioe.printStackTrace();
            }
        } else {
            // On non-Linux systems only cpucount is reported.
            logger.info("Skipping reporting of cputype and cpuspeed for Windows platform");
        }
    }

    @Override
    public void register() throws FrameworkException {

        InstallStateLogger.logState(InstallStateLogger.InstallState.REGISTERING_AU);

        // The uuid both names the REST path and is set on the payload, so the path and the body
        // always agree.
        final String auUuid = communicationManager.getAcquisitionUuid();

        final AcquisitionUnit auTemp = new AcquisitionUnit();
        auTemp.setUuid(auUuid);
        populateAcquisitionUnitWithFreshValues(auTemp);

        final String registerAuApi = "/rest/v1/au/" + auUuid;
        final String acquisitionUnitJson = DeployUtils.convertJsonObjectToString(auTemp);

        try (
                CloseableHttpResponse closeableHttpResponse =
                        communicationManager
                                .executeHttpPut(
                                        registerAuApi,
                                        Collections.emptyMap(),
                                        IOUtils.toInputStream(acquisitionUnitJson, StandardCharsets.UTF_8),
                                        false,
                                        ImmutableMap.of("Content-Type", "application/json")
                                )) {
            Utilities.isHttpResponseSuccessful(registerAuApi, closeableHttpResponse);
            final String responseContent = EntityUtils.toString(closeableHttpResponse.getEntity());

            // The server's parsed reply, not auTemp, becomes acquisitionUnit, so later id, name
            // and uuid lookups read what the server returned.
            acquisitionUnit = DeployUtils.convertStringToJsonObject(responseContent, AcquisitionUnit.class);
        } catch (Exception e) {
            // Any exception from the PUT, the status check or the parsing is recorded as
            // REGISTER_ERROR and rethrown with the uuid; acquisitionUnit keeps its previous value,
            // which is null on a first attempt.
            InstallStateLogger.logErrorState(InstallStateLogger.InstallErrorState.REGISTER_ERROR);
            throw new FrameworkException(String.format("Failed to register acquisition unit with uuid: %s", auUuid), e);
        }
    }

    @Override
    public void unregister() {

        // Needs a prior successful register, because acquisitionUnit must be non-null here.
        final String unregisterAuApi = String.format("/rest/v1/au/%s/unregister", acquisitionUnit.getUuid());
        try (
                CloseableHttpResponse closeableHttpResponse =
                        communicationManager.executeHttpPatch(
                                unregisterAuApi,
                                Collections.emptyMap(),
                                IOUtils.toInputStream("{}", StandardCharsets.UTF_8),
                                false,
                                Collections.emptyMap()
                        )) {

            Utilities.isHttpResponseSuccessful(unregisterAuApi, closeableHttpResponse);
        } catch (Exception e) {
            // Failures are only logged, so doStop does not throw from here.
            logger.error("Failed to unregister acquisition unit", e);
        }
    }

    @Override
    protected void doStop() {

        // Un-schedule the active poll
        ServiceManager.getInstance().getAsynchronousTaskManager().unschedule(HEART_RATE_TASK);

        if (logger.isDebugEnabled()) {
            logger.debug(getServiceName() + " - Un-registering acquisition unit...");
        }
        // Unscheduling comes first so the heartbeat starts no new renewals for a unit that is
        // being unregistered.
        unregister();
    }

    public AcquisitionUnit getAcquisitionUnit() throws FrameworkException {
        if (!isInitialized()) {
            throw new FrameworkException("Acquisition Unit Manager not initialized");
        }
        return acquisitionUnit;
    }

    @Override
    public String getAcquisitionUnitName() {
        return acquisitionUnit.getName();
    }

    @Override
    public String getAcquisitionUnitIP() {
        return acquisitionUnit.getIp();
    }

    @Override
    public Date getLastSuccessfulRenewalDate() {
        // Before the first renewal the field is 0, which gives the epoch start date.
        return new Date(lastSuccessfullLeaseRenewal);
    }

    @Override
    public boolean renewLease() {
        // check the server about the lease period extension
        final String auUpdateUrl = "/rest/v1/au/" + acquisitionUnit.getUuid();
        // The response is not inspected: any call that returns without throwing counts as renewed.
        // FrameworkException and IOException go to reportError and yield false, while other
        // runtime exceptions reach the caller; the heartbeat catches those.
        try (
                CloseableHttpResponse ignored =
                        communicationManager.executeHttpPatch(
                                auUpdateUrl,
                                Collections.emptyMap(),
                                IOUtils.toInputStream(ACQ_UNIT_RENEW_LEASE_PAYLOAD, StandardCharsets.UTF_8),
                                false,
                                ImmutableMap.of("Content-Type", "application/json")
                        )) {
            lastSuccessfullLeaseRenewal = System.currentTimeMillis();
            return true;
        } catch (FrameworkException | IOException e) {
            reportError("Failed to renew lease for acquisition unit " + acquisitionUnit.getName(), e);
            return false;
        }
    }

    public void reportAcquisitionUnitAudit(String status) {

        // Reports are dropped until register has set acquisitionUnit.
        if (acquisitionUnit == null) {
            return;
        }

        // String.valueOf makes null compare as the text "null", so a repeated null status is also
        // suppressed; for example, A followed by A returns here, while A followed by B goes on.
        if (String.valueOf(status).equals(String.valueOf(lastAcqStatus))) {
            return;
        }

        // The status is recorded before sending, so a report that fails is not retried when the
        // same status arrives again.
        lastAcqStatus = status;
        CloseableHttpResponse httpResponse = null ;

        try {
            // Without the service collector the audit goes through the acquisition server side
            // interface; with it, an AuAudit JSON is POSTed to the collector audit endpoint. Both
            // paths parse the unit id as a long, so a non-numeric id throws NumberFormatException,
            // which none of these catches handle.
            if (! DeployUtils.isUseServiceCollector()) {
                communicationManager.getAcquisitionServerSide().reportAcquisitionUnitAudit(Long.parseLong(acquisitionUnit.getId()), status);
            } else {
                final AuAudit auAudit = new AuAudit();
                auAudit.setAuId(Long.parseLong(acquisitionUnit.getId()));
                auAudit.setStatus(status);


                final String jsonAuAuditRequest = DeployUtils.convertJsonObjectToString(auAudit);

                final String auAuditUrl = "/rest/v1/collector/audit/au/";

                httpResponse = ServiceManager.getInstance().getCommunicationManager().executeHttpPost(auAuditUrl, Collections.emptyMap(),
                        IOUtils.toInputStream(jsonAuAuditRequest, StandardCharsets.UTF_8), false, ImmutableMap.of("Content-Type", "application/json"));
            }
        } catch (NullPointerException e) {
            logger.error("Failed to report acquisition unit audit", e);

        } catch (AcquisitionServerException | RmiHttpRuntimeException | FrameworkException e) {

            logger.error("Failed to report audit for acquisition unit " + acquisitionUnit.getName(), e);
        } finally {
            // Closes the POST response, and does nothing when the server-side path left it null.
            IOUtils.closeQuietly(httpResponse);
        }
    }

    /**
     * Heart beat service thread.
     * Reports to the server that the service is alive
     */
    private class HeartBeat implements Runnable {

        /**
         * Runs so far; licenses reload when this is a multiple of 10 before the increment, that is
         * on the 1st, 11th and 21st run, about every ten minutes at the 60000 ms rate.
         */
        private int count = 0;

        public HeartBeat() {
        }

        /**
         * @see Runnable#run()
         */
        @Override
        public void run() {
            try {
                if (count % 10 == 0) {
                    licenseManager.reloadLicenses();
                }
                count++;
                renewLease();
            } catch (Throwable e) {
                logger.error(getServiceName() + " - Failed to report liveness", e);
            }
        }
    }
}

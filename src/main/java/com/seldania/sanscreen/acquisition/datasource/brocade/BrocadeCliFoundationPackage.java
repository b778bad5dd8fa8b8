/*
 * Inventories a Brocade switch over SSH and reports it as fabric data. The configured host is
 * resolved to an IP and checked against the resolved filter list. The switch is then logged into,
 * its address is checked against the chassis's own addresses from ipaddrshow, and it is built into
 * a BrocadeModelRoot. An Access Gateway target is transformed and reported alone; any other target
 * gets a zoning transform and a fabric transform, and with fabric discovery on so does each
 * unfiltered peer, with WWN aliases reconciled against the shared zoning root. Per-switch failures
 * are collected and thrown together at the end as one aggregated exception, while doTest only
 * checks login and ipaddrshow.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade;

import com.seldania.sanscreen.acquisition.datasource.brocade.builders.BrocadeModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.brocade.config.BrocadeCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeModelRoot;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.WWN;
import com.seldania.sanscreen.acquisition.datasource.brocade.transform.BrocadeAccessGatewayTransform;
import com.seldania.sanscreen.acquisition.datasource.brocade.transform.BrocadeFabricTransform;
import com.seldania.sanscreen.acquisition.datasource.brocade.transform.BrocadeZoneTransform;
import com.seldania.sanscreen.acquisition.datasource.brocade.util.BrocadeCliUtil;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseSwitchFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.FoundationUpdateHandler;
import com.seldania.sanscreen.acquisition.foundation.datasource.OriginatorProvider;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.DefaultSwitchFoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.WWNAlias;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.DefaultRecordingStreamsProvider;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.RecordingSSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.SSHClientFactoryExecuteUsingInteractiveShell;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.SSHClientFactoryJSCH;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Gathers data from a Brocade (or Brocade OEM) device via SSH. It will then
 * transform the collected data into model data and report the model,
 * SchemaNodes, The package is also responsible for the reporting and life cycle
 * of the model.
 */
public class BrocadeCliFoundationPackage
        extends BaseSwitchFoundationPackage<BrocadeCliFoundationConfiguration, DefaultSwitchFoundationSummaryData> implements BrocadeCliFoundationPackageMBean
{
    /**
     * Shared by every instance; methods log through it under whatever prefix is on PrefixLogger's
     * stack at the time, such as the package prefix in doFoundation and the device IP in build.
     */
    private static final PrefixLogger logger = PrefixLogger.getLogger(
            BrocadeCliFoundationPackage.class);

    public BrocadeCliFoundationPackage( BaseDataSource dataSource, BrocadeCliFoundationConfiguration configuration, DataSourceLifeCycleListener dataSourceLifeCycleListener,
                                        DataSourceSampleListener dataSourceSampleListener,
                                        FoundationUpdateHandler updateHandler,
                                        OriginatorProvider originatorProvider )
    {
        super( dataSource, configuration, dataSourceLifeCycleListener, dataSourceSampleListener, updateHandler, originatorProvider );
    }

    @Override
    protected String[] getIndividualWwnns()
    {
        // Hands the base class the configured individual WWNN list as it is; no resolution or
        // filtering happens here.
        return configuration.getIndividualWwnns();
    }

    @Override
    protected List<PackageTestResult> doTest() throws FrameworkException, DataSourceErrorException {
        List<PackageTestResult> results = new ArrayList<>();
        // Unlike build, the test does not wrap the client in RecordingSSHClient; it uses the
        // factory's client directly.
        SSHClientFactoryJSCH sshClientFactory = new SSHClientFactoryExecuteUsingInteractiveShell(configuration.getBannerTimeout());
        SSHClient sshClient = sshClientFactory.createSSHClient( null, BrocadeCliFoundationPackage.class.getSimpleName(), 1 );

        try {
            // Port 22 is fixed; only credentials, host and timeout come from configuration. A
            // DataSourceErrorException from here lands in the outer catch and becomes a
            // loginFailed result instead of propagating.
            sshClient.login( configuration.getUser(), configuration.getPassword(), configuration.getIP(), 22, configuration.getTimeout() );
            results.add(PackageTestResult.loginSuccessful());

            //send ctrl C to the switch to kill any extended commands that may be running
            sshClient.executeRaw( new byte[] { (byte)0x03 } );
            // Any exception from the ipaddrshow probe, checked or unchecked, becomes a
            // commandExecutionFailed entry, so the test returns a list rather than throwing.
            try {
                CommandResult result = sshClient.execute("ipaddrshow", configuration.getTimeout());
                // Error-stream text is reported on its own and also blocks the success entry
                // below, so a command that exits 0 with stderr text yields only this failure.
                if (StringUtils.isNotBlank(result.getErrOutput())) {
                    results.add(PackageTestResult.commandExecutionFailed(result.getErrOutput()));
                }
                String output = result.getOutput();
                // Checked in order: exit code or 'command not found' first, then 'Invalid Chassis
                // Role', and success is recorded only when neither matched and stderr was blank.
                // These are the same checks checkChassisIpAddress applies during inventory,
                // without the address comparison.
                if (result.getExitCode() != 0 || output.contains("command not found")) {
                    String error = "Failed to execute ipaddrshow command: " + output;
                    results.add(PackageTestResult.commandExecutionFailed(error));
                }
                else if (output.contains("Invalid Chassis Role")) {
                    results.add(PackageTestResult.commandExecutionFailed("\"Invalid Chassis Role\" returned for command \"ipaddrshow\""));
                }
                else if (StringUtils.isBlank(result.getErrOutput())) {
                    results.add(PackageTestResult.commandExecutionSuccessful());
                }
            }
            catch (Exception e) {
                results.add(PackageTestResult.commandExecutionFailed(e.getMessage()));
            }
        }
        catch (DataSourceErrorException e) {
            results.add(PackageTestResult.loginFailed(e.getMessage()));
        }
        finally {
            // Logout is attempted whether or not login worked; a logout failure is only logged, so
            // it never turns a finished test into an exception.
            if (sshClient != null) {
                try {
                    sshClient.logout();
                }
                catch (DataSourceErrorException e) {
                    logger.warn(
                            "Unable to logout of SSH connection during data source test");
                }
            }
        }

        // For a healthy switch this holds two entries, loginSuccessful then
        // commandExecutionSuccessful; a failed login gives a single loginFailed entry.
        return results;
    }

    /**
     * Start and stop are no-ops; every SSH session is opened and closed within doTest or build.
     */
    @Override
    protected void doStart() throws FrameworkException, DataSourceErrorException
    {
        // Nothing special to do at package start
    }

    @Override
    protected void doStop() throws FrameworkException, DataSourceErrorException
    {
        // Nothing special to do at package stop
    }

    @Override
    protected void doFoundation()
            throws SchemaException, FrameworkException, DataSourceErrorException
    {
        try {
            // The prefix is pushed around the whole inventory so every log line carries it, and
            // the finally keeps the PrefixLogger stack balanced even when inventory throws.
            PrefixLogger.pushPrefix(getLogPrefix());
            inventoryDevice();
        } finally {
            PrefixLogger.popPrefix();
        }
    }

    private void inventoryDevice()
            throws SchemaException, FrameworkException, DataSourceErrorException
    {
        // Need to gather the excluded IPs
        Set<String> filteredIPAddresses = buildFilterList();
        // One factory serves the primary build and every peer build; each build wraps it in its
        // own recording client.
        SSHClientFactoryJSCH sshClientFactory = new SSHClientFactoryExecuteUsingInteractiveShell(getConfiguration().getBannerTimeout());

        // Uses the fixed DNS_RESOLVED_IP_ADDRESS key, while filter entries use per-host keys, so
        // the target's resolution is recorded apart from theirs. In simulation a missing recorded
        // value makes this return the configured host unchanged.
        String ipForHostName = BrocadeCliUtils.determineIpForHostName(this,
                getConfiguration().getIP(),
                BrocadeCliUtils.DNS_RESOLVED_IP_ADDRESS );

        if ( ipForHostName.equals( "0.0.0.0" ) ) {
            final String msg = "The target device's IP address is invalid ("
                    + ipForHostName + ").";
            throw new DataSourceErrorException( DataSourceErrorType.CONFIGURATION,
                    msg, msg );
        }

        // Both sides are resolved addresses, so a target given by hostname is still caught when
        // the filter lists its IP, and the reverse.
        if ( filteredIPAddresses.contains( ipForHostName ) ) {
            final String msg = "Cannot inventory device because the targeted device's IP address (" + ipForHostName + ") "
                    + "is being filtered! Please check your data source configuration to remove the targeted "
                    + "device's IP address from the filtered IP addresses, or target another device.";
            throw new DataSourceErrorException(DataSourceErrorType.CONFIGURATION, msg, msg);
        }

        // buildZones is true only for the primary switch; peers are built without zone data and
        // are reconciled against the zoning root derived from this one.
        BrocadeModelRoot primaryRoot = build( ipForHostName, sshClientFactory, true );
        // When crawling, build has only crawled and returned null, so stop here before the null
        // check would treat that as an error; peers are not crawled.
        if ( isCrawling() ) {
            return;
        }

        // Outside crawl mode build either returns builder.build()'s result or throws, so this only
        // catches a null from the builder.
        if ( primaryRoot == null ) {
            final String msg = "Unable to inventory the target device. The model returned null when building. "
                    + "Please check the log file for more details in why this might have occured.";
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, msg, msg);
        }

        // Peer switches are not discovered when the target is an Access Gateway
        if ( primaryRoot.getInstance().isAccessGateway() ) {

            // If the user chose the fabric discovery, but we found an Access Gateway, warn that we cannot discover the fabric as this target is an Access Gateway
            if ( getConfiguration().discoverFabric() ) {
                // Only a warning: the fabric option is ignored and the gateway alone is reported,
                // with errors thrown directly rather than aggregated.
                logger.warn("Cannot discover fabric switches when datasource targets an Access Gateway!");
            }

            // report the primary root
            reportAccessGateway( primaryRoot );

        } else {
            // From here on errors are collected instead of thrown, so one failing switch or
            // transform does not stop the others from being reported.
            List<DataSourceErrorException> exceptions = new LinkedList<>();
            // Counts the primary switch; the peers attempted are added below and the total goes to
            // the aggregated exception.
            int originatorCount = 1;

            //do the fabric zone data first
            FabricRoot zoneRoot = null;
            try {
                // The zone transform runs first because every fabric report below reconciles WWN
                // aliases against zoneRoot; if it fails, zoneRoot stays null and fabric roots are
                // reported without reconciliation.
                zoneRoot = new BrocadeZoneTransform(primaryRoot, this).doTransform();
            }
            catch (Exception e) {
                final String msg = "Unable to transform the primary zoning model! " + e.getMessage();
                DataSourceErrorException ex = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, msg, msg, e);
                ex.setDeviceKey(primaryRoot.getInstance().getIp() + " - Zoning");
                exceptions.add(ex);
            }
            reportBrocadeModel(zoneRoot, primaryRoot, exceptions);

            if ( getConfiguration().discoverFabric() ) {
                // Adds the number of peers attempted, failed ones included. Example: a peer list
                // of A, B, A and the primary's own IP gives 1 + 2 = 3.
                originatorCount += discoverAndReportPeerFabricSwitches(primaryRoot, filteredIPAddresses, zoneRoot, sshClientFactory, exceptions);
            }
            // The zoning root is reported last, after every fabric root has been reconciled
            // against it. Under HostBusAdapter those reconciliations remove aliases from zoneRoot
            // itself, so reporting it earlier would keep aliases that a later peer's fabric also
            // carries.
            if (zoneRoot != null) {
                try {
                    reportFoundationData( zoneRoot, null, new DefaultSwitchFoundationSummaryData(zoneRoot) );
                } catch (Exception e) {
                    final String msg = "Unable to transform the primary zoning model! " + e.getMessage();
                    DataSourceErrorException ex = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, msg, msg, e);
                    ex.setDeviceKey(primaryRoot.getInstance().getIp() + " - Zoning");
                    exceptions.add(ex);
                }
            }

            // Created even when nothing failed; it is thrown only if at least one exception was
            // added.
            AggregatedDataSourceErrorsException ae = new AggregatedDataSourceErrorsException(originatorCount);

            // collect each error found during the discovery process, keyed by the device key (the IP address of the device which failed)
            for( DataSourceErrorException dse : exceptions ) {
                // Each exception got its device key when created: the switch IP, or the primary IP
                // plus ' - Zoning' for zoning failures.
                ae.addException( dse, dse.getDeviceKey() );
            }

            // if there are any errors, then throw
            if ( ae.hasExceptions() ) {
                throw ae;
            }

        }

    }

    /**
     * Returns how many peers it tried, the size of the filtered, deduplicated set, not how many
     * succeeded. Failures go into the caller's list keyed by peer IP; each model built goes
     * through reportBrocadeModel with the shared zoneRoot.
     */
    private int discoverAndReportPeerFabricSwitches(BrocadeModelRoot primaryRoot, Set<String> filteredIPAddresses, FabricRoot zoneRoot, SSHClientFactoryJSCH sshClientFactory, List<DataSourceErrorException> exceptions )
    {
        // peer IP addresses that are neither filtered nor invalid
        Set<String> coreIPAddress = new HashSet<>();

        // loop through peer instances, which should return all other core fabric switches
        for( String ipAddress : primaryRoot.getInstance().getPeerInstances() ) {
            // Peer addresses are used as the model gives them; unlike the target, they are not
            // resolved before the filter check.
            if( filteredIPAddresses.contains( ipAddress ) ) {
                if( logger.isDebugEnabled() ) {
                    logger.debug( "Skipping filtered IP address (" + ipAddress + ")" );
                }
                continue;
            }

            if ( ipAddress.equals( "0.0.0.0" ) ) {
                logger.warn( "Skipping invalid IP address (0.0.0.0)" );
                continue;
            }

            // The HashSet means a peer listed twice is built once; the order peers are visited in
            // is unspecified.
            coreIPAddress.add( ipAddress );
        }

        // the primary instance may be listed among the peer instances; it has already been reported
        coreIPAddress.remove( primaryRoot.getInstance().getIp() );

        // loop through the peers in the fabric and for those peers that were not filtered, attempt to SSH onto the device
        for( String ipAddress : coreIPAddress ) {
            try{
                // Peers are built without zones; a null model is skipped without an error but
                // still counted.
                final BrocadeModelRoot model = build( ipAddress, sshClientFactory, false );
                if ( model != null ) {
                    reportBrocadeModel( zoneRoot, model, exceptions );
                }
            }catch ( Exception e ) {
                // catching all exceptions so that we dont fail discovery
                final String msg = "Unable to generate the model for device " + ipAddress + ". " + e.getMessage();
                // Any exception becomes an INTERNAL_ERROR keyed by the peer IP, and the loop goes
                // on to the next peer.
                DataSourceErrorException dsee = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, msg, msg, e );
                dsee.setDeviceKey( ipAddress );
                exceptions.add( dsee );
            }
        }

        return coreIPAddress.size();
    }

    /**
     * Will transform and report the transformed model through the life cycle. Any errors during the business of reporting
     * are not thrown but added to the given list of exceptions.
     *
     * @param zoneRoot the zoning fabric tree used to rectify duplicate WWN aliases, may be null
     * @param model The Brocade model to transform
     * @param exceptions the list collecting the errors
     */
    private void reportBrocadeModel( FabricRoot zoneRoot, BrocadeModelRoot model, List<DataSourceErrorException> exceptions )
    {
        try {
            // A fresh fabric root is built from the model each call; depending on the alias
            // behaviour, either it or the shared zoneRoot loses duplicate aliases before it is
            // reported.
            FabricRoot fabricRoot = new BrocadeFabricTransform(model, this).doTransform();
            if (zoneRoot != null) {
                // With a null zoneRoot, as after a failed zoning transform, the fabric root is
                // reported unchanged.
                rectifyZoneHbaAliases(zoneRoot, fabricRoot);
            }
            reportFoundationData( fabricRoot, null, new DefaultSwitchFoundationSummaryData( fabricRoot ) );
        }catch( Exception e ) {
            // Failures in transform, reconciliation or reporting are recorded against the switch
            // IP and never thrown.
            final String msg = "Unable to report core fabric switch device: " + model.getInstance().getIp() + ". " + e.getMessage();
            DataSourceErrorException ex = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, msg, msg, e );
            ex.setDeviceKey( model.getInstance().getIp() );
            exceptions.add( ex );
        }
    }

    /**
     * Convert and report the data as an access gateway device.
     *
     * @param model
     *            Brocade model to transform.
     * @throws SchemaException
     *             Data model could not be mapped to SchemaNodes
     */
    private void reportAccessGateway( BrocadeModelRoot model ) throws FrameworkException, SchemaException, DataSourceErrorException
    {
        // Unlike the fabric path there is no zoning or alias reconciliation, and failures are
        // rethrown at once; only the three checked types are logged first, unchecked ones
        // propagate unlogged.
        try{
            FabricRoot fabricRoot = new BrocadeAccessGatewayTransform(model, this).doTransform();
            reportFoundationData( fabricRoot, null, new DefaultSwitchFoundationSummaryData( fabricRoot ) );
        }catch( DataSourceErrorException | SchemaException | FrameworkException e ) {
            logger.error( "Unable to report access gateway device.", e );
            throw e;
        }
    }

    /**
     * Runs commands via SSH on the Brocade device in order to gather data to
     * build a model.
     *
     * @return The model, or null when crawling
     * @throws DataSourceErrorException
     *             Could not establish a SSH connection (i.e. invalid user
     *             name/password)
     * @throws SchemaException
     *             Could not report the model data (if applicable)
     */
    private BrocadeModelRoot build( String ip, SSHClientFactoryJSCH sshClientFactory, boolean buildZones ) throws SchemaException, DataSourceErrorException
    {
        // build is the common entry for target and peers; both callers have already screened this
        // value, so this is a last guard.
        if ( "0.0.0.0".equals( ip ) ) {
            final String msg = "Attempted to discover a switch with an invalid IP address of " + ip
                    + ". This switch is unable to be reported due to its lack of a valid management interface.";
            throw new DataSourceErrorException( DataSourceErrorType.INTERNAL_ERROR, msg, msg );
        }
        SSHClient sshClient = null;
        try {
            // The IP prefix is pushed inside the try so the finally always pops it; log lines for
            // this switch carry its address.
            PrefixLogger.pushPrefix(ip);
            // Each build gets its own recording client around the shared factory, with
            // isSimulating() passed through to it.
            sshClient = new RecordingSSHClient(getLogPrefix(), sshClientFactory,
                    new DefaultRecordingStreamsProvider(this), isSimulating());
            sshClient.login( getConfiguration().getUser(),
                    getConfiguration().getPassword(), ip, 22,
                    getConfiguration().getTimeout());

            //send ctrl C to the switch to kill any extended commands that may be running
            sshClient.executeRaw( new byte[] { (byte)0x03 } );

            // The address check runs before any model commands, so a switch whose chassis does not
            // list the given IP fails here without being inventoried.
            checkChassisIpAddress( sshClient, ip, getConfiguration().getTimeout() );

            BrocadeModelBuilder builder = new BrocadeModelBuilder(sshClient, ip, getConfiguration(), buildZones );
            // These queries go straight through sshClient; the builder created just above is not
            // involved.
            querySNMPv3Settings( sshClient );
            // In crawl mode the builder crawls instead of building and null is returned, which
            // callers read as nothing to report.
            if ( isCrawling() ) {
                builder.crawl();
                return null;
            }
            BrocadeModelRoot model = builder.build();
            try {
                // A failure to report the model data is only logged; the model is still returned
                // so the fabric transform and report can go ahead.
                reportModelData(model);
            } catch (DataSourceErrorException | FrameworkException ex) {
                logger.warn("Unable to report model data for device: " + ex.getMessage());
            }
            return model;
        } catch (RuntimeException e) {
            // Unchecked exceptions that wrap a DataSourceErrorException are unwrapped so callers
            // see the typed error; any other runtime exception propagates as it is.
            if (e.getCause() instanceof DataSourceErrorException) {
                throw (DataSourceErrorException)e.getCause();
            } else {
                throw e;
            }
        }
        finally {
            // The prefix is popped before logout, so logout's logging no longer carries the IP.
            // sshClient is null only when the failure came before or during client construction.
            PrefixLogger.popPrefix();
            if (sshClient != null) {
                sshClient.logout();
            }
        }
    }

    /**
     * Never returns normally: always throws an INCONSISTENT_DATA error with an enhanced detail
     * naming the mismatchedChassisIp.html template, the configured IP and the chassis addresses.
     */
    private void generateMismatchedChassisIpError( String ip, String chassisIp, String error )
            throws DataSourceErrorException
    {
        EnhancedErrorDetail eed = new EnhancedErrorDetail("mismatchedChassisIp.html", getConfiguration().getDataSourceName(), "Mismatched Chassis IP Address");
        eed.addParam("IP", ip);
        eed.addParam("chassisIp", chassisIp);
        throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.INCONSISTENT_DATA, error, eed);
    }

    private void checkChassisIpAddress( SSHClient sshClient, String ip, int timeout )
            throws DataSourceErrorException
    {

        try {
            // Requires the given IP to be among the Ethernet addresses the chassis reports via
            // ipaddrshow.
            CommandResult result = sshClient.execute("ipaddrshow", timeout);
            String output = result.getOutput();
            if (result.getExitCode() != 0 || output.contains("command not found")) {
                String error = "Failed to execute ipaddrshow command: " + output;
                // chassisIp is empty because nothing was parsed; the call throws, so the parsing
                // below is skipped.
                generateMismatchedChassisIpError(ip, "", error);
            }
            else if (output.contains("Invalid Chassis Role")) {
                throw BrocadeCliUtil.generateInvalidChassisRoleError(ip, getConfiguration().getDataSourceName(),
                        "ipaddrshow");
            }
            String[] lines = output.split("\\n");
            // The TreeSet drops duplicates and keeps the addresses sorted for the error message.
            Set<String> switchIps = new TreeSet<>();
            for (String line : lines) {
                if (line.contains("Ethernet IP Address:")) {
                    String[] parts = line.split(":");
                    String chassisIp = parts[1].trim();
                    switchIps.add(chassisIp);
                }
            }

            // Needs an exact string match, so ip must be in the chassis's textual form;
            // inventoryDevice passes the resolved address. If no Ethernet lines were found the set
            // is empty and this always fails.
            if (!switchIps.contains(ip)) {
                String error = "The configured IP address " + ip + " does not match chassis IP address " + ParseUtils.toStringList(switchIps);
                generateMismatchedChassisIpError(ip, ParseUtils.toStringList(switchIps), error);
            }
        } catch (DataSourceErrorException ex) {
            // Mismatch and role errors are rethrown too; the only error swallowed is a simulation
            // that failed to replay a command, identified by its message, in which case the check
            // is skipped.
            if (!this.getConfiguration().isSimulating() ||
                !ex.getMessage().contains("Failed to simulate execution of the command")) {
                throw ex;
            }
        }

    }


    private Set<String> buildFilterList() throws DataSourceErrorException
    {
        // Resolves every filter entry, hostname or IP, to an address so the checks in
        // inventoryDevice compare like with like; the TreeSet merges entries resolving to the same
        // address. Outside simulation an unresolvable entry throws CONNECTING and stops the whole
        // inventory.
        Set<String> resolvedExcludedIpSet = new TreeSet<>();
        for ( String excludedHostOrIp : getConfiguration().getFilter().getDevices() ) {
            // The two-argument overload records each result under DNS_RESOLVED_IP_ADDRESS plus '_'
            // plus the host, so entries don't overwrite each other or the target's recorded
            // address.
            resolvedExcludedIpSet.add( BrocadeCliUtils.determineIpForHostName(this, excludedHostOrIp ));
        }
        return resolvedExcludedIpSet;
    }

    private void rectifyZoneHbaAliases(FabricRoot zoneRoot, FabricRoot fabric)
    {
        // Decides which side wins when a zoning alias and a fabric alias share a WWN: ZoneAlias
        // keeps the zoning aliases and strips the fabric root; HostBusAdapter, and any other value
        // including null, keeps the fabric aliases and strips the zoning root.
        final BrocadeCliFoundationConfiguration.ZONE_ALIAS_BEHAVIOR option = configuration.getZoneAliasBehavior();

        if ( option == BrocadeCliFoundationConfiguration.ZONE_ALIAS_BEHAVIOR.ZoneAlias ) {
            removeWWNAliasesBasedOnTrust(zoneRoot, fabric);
        }
        else if ( option == BrocadeCliFoundationConfiguration.ZONE_ALIAS_BEHAVIOR.HostBusAdapter ) {
            removeWWNAliasesBasedOnTrust(fabric, zoneRoot);
        }
        else {
            logger.warn("Configuration zone aliasing option '" + option + "' is unknown. Assuming HostBusAdapter");
            removeWWNAliasesBasedOnTrust(fabric, zoneRoot);
        }
    }

    /**
     * We will remove duplicate aliases based on a trusted root.
     *
     * @param trustedFabric The 'trusted' root to use.
     * @param targetFabric The root to remove duplicates from.
     */
    private void removeWWNAliasesBasedOnTrust(FabricRoot trustedFabric, FabricRoot targetFabric) {
        // Matches are collected first and removed afterwards, because removing from the map while
        // iterating its values view would break the iteration on fail-fast maps.
        List<WWNAlias> removeList = new LinkedList<>();
        // Every pair is compared, so cost grows with the product of the two alias counts; the
        // trusted root is only read. WWNs are compared as WWN objects, not raw text, and an alias
        // with a null WWN on either side never matches.
        for (WWNAlias a : trustedFabric.getWWNAliases().values()) {
            for (WWNAlias b : targetFabric.getWWNAliases().values()) {
                if (((b.getWWN() != null) && (a.getWWN() != null)) &&
                    new WWN(b.getWWN()).equals(new WWN(a.getWWN()))) {
                    removeList.add(b);
                }
            }
        }
        // Removal is by the alias's key; a target alias matched by several trusted aliases is
        // listed more than once, and its later removals find nothing.
        for (WWNAlias alias : removeList) {
            targetFabric.getWWNAliases().remove(alias.getKey());
        }
    }

    /**
     * Runs four snmpconfig show commands whose results are discarded, so in build they only pass
     * through the recording client. Each has its own try so one failure does not skip the rest;
     * only DataSourceErrorException is swallowed.
     */
    private void querySNMPv3Settings( SSHClient sshClient )
    {
        //only query the SNMP v3 settings if debug logging is enabled or when crawling
        if( logger.isDebugEnabled() || getConfiguration().isCrawling() ) {
            int timeout = getConfiguration().getTimeout();
            try {
                sshClient.execute("snmpconfig --show snmpv3", timeout);
            }
            catch (DataSourceErrorException e) {
                //ignore this exception
            }
            try {
                sshClient.execute("snmpconfig --show mibCapability", timeout);
            }
            catch (DataSourceErrorException e) {
                //ignore this exception
            }
            try {
                sshClient.execute("snmpconfig --show seclevel", timeout);
            }
            catch (DataSourceErrorException e) {
                //ignore this exception
            }
            try {
                sshClient.execute("snmpconfig --show accessControl", timeout);
            }
            catch (DataSourceErrorException e) {
                //ignore this exception
            }
        }
    }
}

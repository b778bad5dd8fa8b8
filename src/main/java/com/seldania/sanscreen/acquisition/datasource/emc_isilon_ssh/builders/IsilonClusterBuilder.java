/*
 * Reads a cluster's GUID, OneFS version, status, licenses and snapshot reserve over SSH, then
 * hands the same cluster object to the node, pool, share, export, file system and quota builders
 * in a fixed order. The version step sets a flag on the cluster that later picks the license
 * command and decides whether disk pools are read. The license step fills the cluster's module
 * map, and that map gates the snapshot and quota builders. The static parse methods work only on
 * an IsilonCLIReader and a cluster, so they need no SSH client.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.common.IsilonCommon;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand.Command;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class IsilonClusterBuilder extends IsilonBaseBuilder
{
    // Class specific logging facility
    private static final Logger logger = Logger.getLogger(IsilonClusterBuilder.class);

    /**
     * Captures module name, license status and configuration state; the greedy name group can keep
     * trailing spaces, which parseClusterLicenses trims, e.g. "SnapshotIQ   Activated
     * Configured" yields "SNAPSHOTIQ" and "Activated".
     */
    private static final Pattern licensePattern = Pattern
            .compile("([\\w\\s]+)\\s+(Activated|Inactive|Evaluation|Expired)\\s+(Configured|Not Configured).*");
    /**
     * Matches two size tokens, each followed by parenthesised text, e.g. "1.2T (10%) 300G (5%)"
     * gives "1.2T" and "300G"; parseClusterStatus treats the first as HDD and the second as SSD.
     */
    private static final Pattern capacityBreakdownByMediaPattern = Pattern
            .compile("(\\d+\\.?\\d*[PTGMK]?)\\s+\\(.*\\)\\s+(\\d+\\.?\\d*[PTGMK]?)\\s+\\(.*\\)");

    public IsilonClusterBuilder(SSHClient client, IsilonConfiguration isilonConfiguration)
    {
        super(client, isilonConfiguration);
    }

    /**
     * Version detection must run before buildLicensedModules and the disk pool step, because both
     * read isRunningOneFsV8OrGreater. A DataSourceErrorException from any step propagates
     * unchanged; only IOException is wrapped below.
     */
    public void build(IsilonClusterRoot root) throws DataSourceErrorException
    {
        try
        {
            // The cluster is attached to root before any other query, so a later failure still
            // leaves the partly filled cluster on root.
            IsilonCluster cluster = root.createCluster(getClusterGUID());
            root.setCluster(cluster);

            // Figure out what version we're running

            getClusterVersion(cluster);

            // Sets name, VHS capacity and used and available capacity from the cluster status
            // output.
            getClusterStatus(cluster);

            // Determine which services are licensed, this is needed for the below commands

            buildLicensedModules(cluster);

            // First get snapshot reserve

            if (Boolean.TRUE == cluster.getLicensedModules().get("SNAPSHOTIQ"))
            {
                // A missing map entry, for instance after a failed license query, is not
                // Boolean.TRUE and takes the else branch. The boxed true put by
                // parseClusterLicenses is the cached Boolean.TRUE, so the identity test holds for
                // licensed modules.
                cluster.setSnapshotReserve(getSnapshotReserve(cluster));

                IsilonSnapshotBuilder isilonSnapshotBuilder = new IsilonSnapshotBuilder(getClient(),
                        getIsilonConfiguration());
                isilonSnapshotBuilder.build(cluster);
            }
            else
            {
                // SnapshotIQ not licensed, so no snapshot reserve
                cluster.setSnapshotReserve(0.0f);
            }

            // Next get Cluster Nodes

            IsilonNodeBuilder nodeBuilder = new IsilonNodeBuilder(getClient(), getIsilonConfiguration());
            // Node, smart pool, SMB share, NFS export and file system builders run regardless of
            // licenses, each adding to the same cluster.
            nodeBuilder.build(cluster);

            // Now get the DiskPools

            if (!cluster.isRunningOneFsV8OrGreater())
            {
                // Runs only when the flag set by getClusterVersion is false, that is, when the
                // pre-8 release command succeeded.
                IsilonDiskPoolBuilder isilonDiskPoolBuilder = new IsilonDiskPoolBuilder(getClient(),
                        getIsilonConfiguration());
                isilonDiskPoolBuilder.build(cluster);
            }

            // Now get the SmartPools

            IsilonSmartPoolBuilder smartPoolBuilder = new IsilonSmartPoolBuilder(getClient(), getIsilonConfiguration());
            smartPoolBuilder.build(cluster);

            // Next SMB shares

            IsilonSMBShareBuilder shareBuilder = new IsilonSMBShareBuilder(getClient(), getIsilonConfiguration());
            shareBuilder.build(cluster);

            // Next NFS Exports

            IsilonNFSExportBuilder exportBuilder = new IsilonNFSExportBuilder(getClient(), getIsilonConfiguration());
            exportBuilder.build(cluster);

            // Now File Systems

            IsilonFileSystemBuilder fileSystemBuilder = new IsilonFileSystemBuilder(getClient(), getIsilonConfiguration());
            fileSystemBuilder.build(cluster);

            // And finally FS quotas

            if (Boolean.TRUE == cluster.getLicensedModules().get("SMARTQUOTAS"))
            {
                // Quotas are read only when the SMARTQUOTAS entry is true; Evaluation licenses
                // count as true.
                IsilonQuotaBuilder quotaBuilder = new IsilonQuotaBuilder(getClient(), getIsilonConfiguration());
                quotaBuilder.build(cluster);
            }
        }
        catch (IOException ex)
        {
            // The exception message is used for both message arguments of the data-retrieval
            // error.
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
                    ex.getMessage(), ex.getMessage());
        }
    }

    /**
     * The first output line becomes the cluster's identity through root.createCluster.
     */
    private String getClusterGUID() throws DataSourceErrorException
    {
        // Get GUID of the cluster, which serves as its unique ID
        return IsilonCommand.executeGetFirstLine(Command.GET_GUID, getClient(), getIsilonConfiguration());
    }

    private void getClusterStatus(IsilonCluster cluster) throws DataSourceErrorException,
            IOException
    {
        IsilonCLIReader reader = IsilonCommand.execute(Command.ISI_CLUSTER_STATUS, getClient(),
                getIsilonConfiguration());
        parseClusterStatus(reader, cluster);
    }

    public static void parseClusterStatus(IsilonCLIReader reader,
            IsilonCluster cluster)
            throws IOException
    {
        // Only the first section of the status output, up to the first empty line, is read into
        // the key/value map.
        Map<String, String> props = reader.parseSectionToEmptyLine();

        // A missing name is stored as "UNKNOWN"; a missing VHS size passes "UNKNOWN" to the
        // capacity converter.
        String clusterName = props.get("Cluster Name") == null ? "UNKNOWN" : props.get("Cluster Name");
        cluster.setName(clusterName);

        String vhsCapacityString = props.get("VHS Size") == null ? "UNKNOWN" : props.get("VHS Size");
        cluster.setVhsCapacity(IsilonCommon.convertCapacityString(vhsCapacityString));

        String usedCapacityString = props.get("Used");
        if (null == usedCapacityString)
        {
            logger.warn(PackageContext.getLogPrefix()
                    + " - Unexpected output from cluster status command. Used Capacity not defined");
            // Returning here leaves both used and available capacity unset, since the Avail key is
            // never examined.
            return;
        }
        // Used capacity is the sum of both media figures, e.g. "1.2T (10%) 300G (5%)" adds 1.2T
        // and 300G.
        Matcher matcher = capacityBreakdownByMediaPattern.matcher(usedCapacityString);
        if (matcher.matches())
        {
            String usedCapacityHDDString = matcher.group(1);
            String usedCapacitySSDString = matcher.group(2);
            Capacity usedCapacity = Capacity.create();
            usedCapacity.add(IsilonCommon.convertCapacityString(usedCapacityHDDString));
            usedCapacity.add(IsilonCommon.convertCapacityString(usedCapacitySSDString));
            cluster.setUsedCapacity(usedCapacity);
        }
        else
        {
            // On a mismatch, used capacity stays unset but parsing continues with Avail.
            logger.error(PackageContext.getLogPrefix() + " - Could not parse cluster level used capacity.");
        }

        String availableCapacityString = props.get("Avail");
        if (null == availableCapacityString)
        {
            logger.warn(PackageContext.getLogPrefix()
                    + " - Unexpected output from cluster status command. Available Capacity not defined");
            // Used capacity, if parsed above, is already stored when this return is taken.
            return;
        }
        matcher = capacityBreakdownByMediaPattern.matcher(availableCapacityString);
        if (matcher.matches())
        {
            String availableCapacityHDDString = matcher.group(1);
            String availableCapacitySSDString = matcher.group(2);
            // The sum built here is stored as available capacity.
            Capacity usedCapacity = Capacity.create();
            usedCapacity.add(IsilonCommon.convertCapacityString(availableCapacityHDDString));
            usedCapacity.add(IsilonCommon.convertCapacityString(availableCapacitySSDString));
            cluster.setAvailableCapacity(usedCapacity);
        }
        else
        {
            logger.error(PackageContext.getLogPrefix() + " - Could not parse cluster level avail capacity.");
        }
    }

    /**
     * Tries the pre-8 release command first; only its DataSourceErrorException triggers the OneFS
     * 8 command. If that second command also fails, its exception leaves build uncaught.
     */
    private void getClusterVersion(IsilonCluster cluster) throws DataSourceErrorException
    {
        try
        {
            // OneFS v7 and lower
            cluster.setVersion(IsilonCommand.executeGetFirstLine(Command.ISI_OS_RELEASE, getClient(),
                    getIsilonConfiguration()));
        } catch (DataSourceErrorException e)
        {
            // OneFS v8
            logger.info("Failed to query cluster version using [" + Command.ISI_OS_RELEASE +
                    "], try OneFS 8.0 command instead [" + Command.ISI_V8_VERSION + "].");
            cluster.setVersion(IsilonCommand.executeGetFirstLine(Command.ISI_V8_VERSION, getClient(),
                    getIsilonConfiguration()));
            // The flag is set only after the OneFS 8 command has returned a version.
            cluster.setRunningOneFsV8OrGreater(true);
        }
    }

    /**
     * Errors are logged and swallowed, so the module map can stay empty, and build then skips the
     * snapshot and quota builders.
     */
    private void buildLicensedModules(IsilonCluster cluster) {
        Command licenseCommand;
        if (cluster.isRunningOneFsV8OrGreater())
        {
            licenseCommand = Command.ISI_V8_LICENSE_LIST;
        }
        else
        {
            licenseCommand = Command.ISI_LICENSE_STATUS;
        }
        try
        {
            IsilonCLIReader reader = IsilonCommand.execute(licenseCommand, this.getClient(),
                    this.getIsilonConfiguration());
            parseClusterLicenses(reader, cluster);
        } catch (DataSourceErrorException | IOException ex)
        {
            logger.error(PackageContext.getLogPrefix() + " - Failed to parse [" + licenseCommand + "].", ex);
        }
    }

    public static void parseClusterLicenses(IsilonCLIReader reader,
            IsilonCluster cluster)
            throws IOException
    {
        // The loop ends only when returnGroupsFromMatchedPatterns returns null; a Match without a
        // matched pattern marks a line that is skipped.
        while (true)
        {
            // Skip empty, header and separator lines
            String line = reader.readLine();
            if (line != null)
            {
                if (line.isEmpty() || line.startsWith("Module") || line.startsWith("----"))
                {
                    continue;
                }
                else
                {
                    // Pushes the line back so the pattern match below reads the same line rather
                    // than the next.
                    reader.reuseCachedLineOnce();
                }
            }
            IsilonCLIReader.Match licenseMatch = reader.returnGroupsFromMatchedPatterns(licensePattern);
            if (licenseMatch == null)
            {
                break;
            }
            if (licenseMatch.getPatternMatched() != null)
            {
                // Names are trimmed and upper-cased so that "SnapshotIQ" becomes the "SNAPSHOTIQ"
                // key that build checks. Activated and Evaluation store true; Inactive and Expired
                // store false.
                String moduleName = licenseMatch.getGroupsReturned()[0].trim().toUpperCase();
                String licenseStatus = licenseMatch.getGroupsReturned()[1];
                Boolean isActivated = "Activated".equals(licenseStatus);
                Boolean isEvaluation = "Evaluation".equals(licenseStatus);
                cluster.getLicensedModules().put(moduleName, (isActivated || isEvaluation));
            }
        }
    }

    /**
     * The keyword has to match the label printed by the chosen command. This test uses
     * isV7orGreater, which is separate from the OneFS 8 flag.
     */
    private Float getSnapshotReserve(IsilonCluster cluster) throws DataSourceErrorException
    {
        Command snapshotReserveCommand;
        String snapshotReserveKeyword;
        if (cluster.isV7orGreater())
        {
            snapshotReserveCommand = Command.ISI_SNAPSHOT_RESERVE_V7;
            snapshotReserveKeyword = "Reserve";
        }
        else
        {
            snapshotReserveCommand = Command.ISI_SNAPSHOT_RESERVE;
            snapshotReserveKeyword = "Snapshot reserve percentage";
        }

        IsilonCLIReader reader = IsilonCommand.execute(snapshotReserveCommand, getClient(), getIsilonConfiguration());
        return parseSnapshotReserve(reader, snapshotReserveKeyword);
    }

    public static Float parseSnapshotReserve(IsilonCLIReader reader, String snapshotReserveKeyword)
    {
        // Stays INVALID_FLOAT unless the keyword's value is found and converted.
        Float snapshotReserve = IsilonCommon.INVALID_FLOAT;

        // Grab the value of the snapshot reserve key
        try
        {
            Map<String, String> props = reader.parseSectionToEmptyLine();
            // The percent sign is stripped before conversion, for example "10%" becomes "10".
            // INVALID_FLOAT is returned if reading the section fails or the key is missing.
            String reserveValue = props.get(snapshotReserveKeyword);
            if (null == reserveValue)
            {
                logger.warn(PackageContext.getLogPrefix()
                        + " - Unexpected output from snapshot reserve command. Snapshot reserve not defined");
                return snapshotReserve;
            }
            snapshotReserve = IsilonCommon.getFloatValue(reserveValue.replace("%", ""),
                    "Snapshot reserve percentage");
        }
        catch (IOException ex)
        {
            // A read failure is logged and INVALID_FLOAT is returned instead of propagating.
            logger.error(PackageContext.getLogPrefix() + " - Failed to parse cluster snapshot reserve", ex);
        }
        return snapshotReserve;
    }
}

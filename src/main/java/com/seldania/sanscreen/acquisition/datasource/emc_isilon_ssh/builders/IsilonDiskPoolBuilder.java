package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.common.IsilonCommon;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonDiskPool;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand.Command;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * A class to create DiskPool objects by querying the Isilon SSH CLI.
 *
 */
public class IsilonDiskPoolBuilder extends IsilonBaseBuilder
{
    // Class specific logging facility
    private static final Logger logger = Logger.getLogger(IsilonDiskPoolBuilder.class);
    /**
     * A pool name followed by three long literals in parentheses: total, free and available. For
     * example, "p1 (100L, 40L, 30L)".
     */
    private static final Pattern diskPoolCapacityPattern = Pattern
            .compile("(\\w+)\\s+\\((\\d+)L, (\\d+)L, (\\d+)L\\)");
    /**
     * A node group name (word characters, dots, hyphens) followed by four single-space-separated
     * byte counts: total, free, available and VHS. For example, "n-1 1000 400 300 100".
     */
    private static final Pattern nodeGroupUsagePattern = Pattern
            .compile("([-\\.\\w]+)\\s+(\\d+) (\\d+) (\\d+) (\\d+)");

    /**
     * Constructor
     * 
     * @param client
     *            The SSHClient to use for accessing the device
     * @param isilonConfiguration
     *            The configuration of the Isilon data source
     */
    public IsilonDiskPoolBuilder(SSHClient client, IsilonConfiguration isilonConfiguration)
    {
        super(client, isilonConfiguration);
    }

    /**
     * Used for v7 or later. Each matching line adds one pool, lines that do not match are skipped,
     * and a null Match ends the input.
     */
    public static void parseNodeGroupUsage(IsilonCLIReader diskPoolReader,
            IsilonCluster cluster) throws DataSourceErrorException
            , IOException
    {
        while (true)
        {
            // Each line: nodegroup name, total, free, available and VHS bytes
            IsilonCLIReader.Match diskPoolMatch = diskPoolReader.returnGroupsFromMatchedPatterns(nodeGroupUsagePattern);
            if (diskPoolMatch == null)
            {
                break;
            }
            if (diskPoolMatch.getPatternMatched() != null)
            {
                IsilonDiskPool diskPool = cluster.createDiskPool(diskPoolMatch.getGroupsReturned()[0]);
                cluster.getDiskPools().add(diskPool);

                diskPool.setTotalCapacityBytes(
                        IsilonCommon.getLongValue(diskPoolMatch.getGroupsReturned()[1], "NodeGroup Total Capacity"));

                diskPool.setFreeCapacityBytes(
                        IsilonCommon.getLongValue(diskPoolMatch.getGroupsReturned()[2], "NodeGroup Free Capacity"));

                diskPool.setAvailableCapacityBytes(IsilonCommon.getLongValue(diskPoolMatch.getGroupsReturned()[3],
                        "NodeGroup Available Capacity"));

                diskPool.setVhsCapacityBytes(
                        IsilonCommon.getLongValue(diskPoolMatch.getGroupsReturned()[4], "NodeGroup VHS Capacity"));
            }
        }
        // An empty result is only logged; the build carries on without pools.
        if (cluster.getDiskPools().isEmpty())
        {
            logger.warn(PackageContext.getLogPrefix() + " - Failed to get a more granular node group capacity");
        }
    }
    /**
     * Parse the output of the command to retrieve disk pool usage data and create
     * the IsilonDiskPool objects.
     * 
     * @param diskPoolReader
     *            The reader to read the result of the disk pool usage command
     *            from
     * @param cluster
     *            The IsilonCluster this output is for
     * 
     * @throws IOException
     */
    public static void parseDiskPoolUsage(IsilonCLIReader diskPoolReader,
            IsilonCluster cluster)
            throws IOException, DataSourceErrorException
    {
        // With the older versions of isilon, they weren't very nice on the output of the command
        // If an exception was found, the name of the pool was only displayed on one line, and the data on the next
        // i.e:
        // af_pool       <isi.fs.diskpool.PoolDiskUsage object at 0x41917b0> TOTAL :
        // 4814028537856L, 298950930432L, 4485970534400L (4814028537856L, 298950930432L, 4485970534400L)
        while (true)
        {
            String line = diskPoolReader.readLine();
            if (line != null)
            {
                // The marker must be preceded by a pool name; a marker at the start of the line is
                // treated as an ordinary line. Such a pool is added by name only, with no
                // capacities set.
                int i = line.indexOf("<isi.fs.diskpool.PoolDiskUsage object at");
                if (i > 0)
                {
                    String poolName = line.substring(0, i).trim();
                    IsilonDiskPool diskPool = cluster.createDiskPool(poolName);
                    cluster.getDiskPools().add(diskPool);
                    logger.warn(PackageContext.getLogPrefix()
                            + " - Failed to get a more granular disk pool capacity for pool: " + poolName);
                    continue;
                }
                else
                {
                    // The line is pushed back so the pattern match reads the same line.
                    diskPoolReader.reuseCachedLineOnce();
                }
            }
            IsilonCLIReader.Match diskPoolMatch = diskPoolReader.returnGroupsFromMatchedPatterns(diskPoolCapacityPattern);
            if (diskPoolMatch == null)
            {
                break;
            }

            if (diskPoolMatch.getPatternMatched() != null)
            {
                IsilonDiskPool diskPool = cluster.createDiskPool(diskPoolMatch.getGroupsReturned()[0]);
                cluster.getDiskPools().add(diskPool);

                diskPool.setTotalCapacityBytes(
                        IsilonCommon.getLongValue(diskPoolMatch.getGroupsReturned()[1], "DiskPool Total Capacity"));

                diskPool.setFreeCapacityBytes(
                        IsilonCommon.getLongValue(diskPoolMatch.getGroupsReturned()[2], "DiskPool Free Capacity"));

                diskPool.setAvailableCapacityBytes(IsilonCommon.getLongValue(diskPoolMatch.getGroupsReturned()[3],
                        "DiskPool Available Capacity"));

                // Calculate diskGroup VHS quantity
                diskPool.setVhsCapacityBytes(diskPool.getFreeCapacityBytes() - diskPool.getAvailableCapacityBytes());
            }
        }
        if (cluster.getDiskPools().isEmpty())
        {
            logger.warn(PackageContext.getLogPrefix() + " - Failed to get a more granular disk pool capacity");
        }
    }

    /**
     * Run the command and build DiskPool objects inside the
     * IsilonCluster object
     * 
     * @param cluster
     *            The cluster to build the disk pools under
     * 
     * @throws DataSourceErrorException
     *             If the SSH command fails
     * @throws IOException
     *             If parsing of the data fails horribly
     */
    public void build(IsilonCluster cluster) throws DataSourceErrorException, IOException
    {
        // Only reached below OneFS 8. Version 7 reports node groups with VHS given directly; older
        // releases report disk pools where VHS is derived.
        if (cluster.isV7orGreater())
        {
            IsilonCLIReader diskPoolReader = IsilonCommand.execute(Command.GET_NODEGROUP_USAGES, getClient(),
                    getIsilonConfiguration());

            parseNodeGroupUsage(diskPoolReader, cluster);
        }
        else
        {
            IsilonCLIReader diskPoolReader = IsilonCommand.execute(Command.GET_DISKPOOL_USAGES, getClient(),
                    getIsilonConfiguration());

            parseDiskPoolUsage(diskPoolReader, cluster);
        }
    }
}

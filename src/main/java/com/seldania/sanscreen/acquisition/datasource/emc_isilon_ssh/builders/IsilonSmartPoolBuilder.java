package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders;

import com.seldania.sanscreen.acquisition.common.JsonUtils;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonNodePool;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonSmartPool;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Builds smart pools in two passes: the JSON node pool list creates the pools, then the health
 * table adds health, node pools and disk members to them.
 */
public class IsilonSmartPoolBuilder extends IsilonBaseBuilder {

    /**
     * Matches either the table's column header row or the all-healthy message, so the reader stops
     * at whichever comes first.
     */
    private static final String HEADER = "\\s*Name\\s*Health\\s*Type\\s*Prot\\s*Members\\s*Down\\s*Smartfailed\\s*|All pools are healthy.";
    private static final Pattern headerPattern = Pattern.compile(HEADER);
    private static final Logger logger = Logger.getLogger(IsilonSmartPoolBuilder.class);

    public IsilonSmartPoolBuilder(SSHClient client, IsilonConfiguration isilonConfiguration) {

        super(client, isilonConfiguration);
    }

    @Override
    public void build(IsilonCluster cluster) throws DataSourceErrorException {

        if(!cluster.isV71orGreater()) {
            // Smart pools are only collected on 7.1 or later
            return;
        }

        // Must run before the disk references, which look pools up by the names created here.
        buildSmartPools(cluster); 

        buildSmartPoolDiskReferences(cluster);
    }

    private void buildSmartPools(IsilonCluster cluster) throws DataSourceErrorException {

        try {
            IsilonCLIReader smartPoolReader = IsilonCommand.execute(IsilonCommand.Command.DG_NODEPOOL_LIST, getClient(), getIsilonConfiguration());

            parseSmartPools(smartPoolReader, cluster);  // Parse the Smart pool reader to fill the structure with smart pool objects.

        } catch (DataSourceErrorException t) {

            // Only DataSourceErrorException is swallowed while simulating, so a simulated cluster
            // may have no smart pools.
            if (PackageContext.isSimulating()) {
                // Ignore error while simulating
            } else {
                throw t;
            }
        }
    }

    /**
     * The output must be a JSON array with one object per pool. An empty array adds no pools.
     * Reader or parse failures become UNEXPECTED_DATA_FROM_DEVICE.
     */
    public static void parseSmartPools(IsilonCLIReader smartPoolReader, IsilonCluster cluster) throws DataSourceErrorException {

        //--------------------------------------------------------------------------------
        // [
        //   {
        //     "id": 349,
        //     "ignore_health_issues": false,
        //     "members": [
        //       1,
        //       2
        //     ],
        //     "name": "Hot",
        //     "protection_policy": "+2d:1n",
        //     "tier": "Hot",
        //     "usage": {
        //       "avail_bytes": 113797291520,
        //       "avail_ssd_bytes": null,
        //       "balanced": false,
        //       "free_bytes": 114114105344,
        //       "free_ssd_bytes": null,
        //       "total_bytes": 570437705728,
        //       "total_ssd_bytes": null,
        //       "virtual_hot_spare_bytes": 0
        //     }
        //   }
        // ]

        JSONParser jsonParser = new JSONParser();
        JSONArray array = null;

        
        try {
            Object obj = jsonParser.parse(smartPoolReader);

            // The top-level value is cast straight to an array, with no check of its type.
            array = (JSONArray) obj;
        } catch (IOException | ParseException e) {
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "failed to parse output from command: " + IsilonCommand.Command.DG_NODEPOOL_LIST, null, e);
        }

        for (Object o : array) {

            JSONObject json = (JSONObject) o;

            String poolName = JsonUtils.getString(json, "name");
            IsilonSmartPool smartPool = cluster.createSmartPool(poolName);
            cluster.getSmartPools().add(smartPool);

            // The id is read without a default, unlike the optional fields below that fall back to
            // null.
            smartPool.setId(JsonUtils.getLong(json, "id"));
            smartPool.setProtectionPolicy(JsonUtils.getString(json, "protection_policy", null)); // Will be set to 'null' if not found/null
            smartPool.setTier(JsonUtils.getString(json, "tier", null));                          // Will be set to 'null' if not found/null

            //      "usage": {
            //        "avail_bytes": 113797291520,
            //        "avail_ssd_bytes": null,
            //        "balanced": false,
            //        "free_bytes": 114114105344,
            //        "free_ssd_bytes": null,
            //        "total_bytes": 570437705728,
            //        "total_ssd_bytes": null,
            //        "virtual_hot_spare_bytes": 0
            //      }
            JSONObject usage = (JSONObject) JsonUtils.get(json, "usage");

            // When "usage" is absent, all byte counters and the balanced flag are left unset.
            if (usage != null) {
                smartPool.setAvailableBytes(JsonUtils.getLongObject(usage, "avail_bytes", null)); // Will be set to 'null' if not found/null
                smartPool.setAvailableSsdBytes(JsonUtils.getLongObject(usage, "avail_ssd_bytes", null)); // Will be set to 'null' if not found/null
                smartPool.setFreeBytes(JsonUtils.getLongObject(usage, "free_bytes", null)); // Will be set to 'null' if not found/null
                smartPool.setFreeSsdBytes(JsonUtils.getLongObject(usage, "free_ssd_bytes", null)); // Will be set to 'null' if not found/null
                smartPool.setTotalBytes(JsonUtils.getLongObject(usage, "total_bytes", null)); // Will be set to 'null' if not found/null
                smartPool.setTotalSsdBytes(JsonUtils.getLongObject(usage, "total_ssd_bytes", null)); // Will be set to 'null' if not found/null
                smartPool.setVirtualHotSpareBytes(JsonUtils.getLongObject(usage, "virtual_hot_spare_bytes", null)); // Will be set to 'null' if not found/null
                // This is read as a Boolean object, so a missing or null "balanced" stays null
                // rather than false.
                smartPool.setBalanced(JsonUtils.getBooleanObject(usage, "balanced", null));
            }
        }
    }

    private void buildSmartPoolDiskReferences(IsilonCluster cluster) throws DataSourceErrorException {

        try {

            IsilonCLIReader smartPoolReader = IsilonCommand.execute(IsilonCommand.Command.DG_NODEPOOL_HEALTH, getClient(), getIsilonConfiguration());

            parseSmartPoolDiskReferences(smartPoolReader, cluster);  // Parse the Smart pool reader to fill the structure with smart pool objects.

        } catch (DataSourceErrorException t) {

            if (PackageContext.isSimulating()) {
                // Ignore error while simulating
            } else {
                throw t;
            }
        } catch (IOException e) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, e.getMessage(), e.getMessage(), e);
        }
    }


    //--------------------------------------------------------------------------------
    // Name                                         Health  Type    Prot         Members                                    Down        Smartfailed   Total A/H
    //--------------------------------------------------------------------------------
    // a200_ssd_38TB                                 OK      ssd     +3:1      1-6:bay2                                   -           -             -     / -
    //                                               OK      hdd     +2d:1n    1-6:bay1, 2-3:bay1, 2-3:bay3, 2-3:bay5     -           -             -     / -
    //                                                                         2-3:bay6, 2-4:bay1, 1-6:bay3, 1-6:bay4
    //                                               OK      hdd     +2d:1n    3-6:bay1, 3-6:bay2, 1-6:bay5, 3-6:bay4     -           -             -     / -
    //                                                                         3-6:bay5, 3-6:bay6, 4-6:bay1, 4-6:bay2
    //                                               OK      hdd     +2d:1n    4-6:bay3, 4-6:bay4, 2-4:bay5, 2-4:bay6     -           -             -     / -
    //                                                                         4-6:bay5, 4-6:bay6
    // a200_hdd_20TB                                 OK      hdd     +2d:1n    4-17:bay1, 5-17:bay1, 5-17:bay2, 5-17:bay3 -           -             -     / -
    //                                                                         5-17:bay5, 1-18:bay1, 1-18:bay2, 1-18:bay3
    //                                                                         1-18:bay4, 1-18:bay5
    //                                               OK      hdd     +2d:1n    3-17:bay1, 3-17:bay2, 3-17:bay3, 3-17:bay4 -           -             -     / -
    //                                                                         4-17:bay4, 5-17:bay4, 5-18:bay1, 5-18:bay2
    //                                               OK      hdd     +2d:1n    2-17:bay1, 2-17:bay2, 2-17:bay3, 2-17:bay4 -           -             -     / -
    //                                                                         2-17:bay5, 3-18:bay1, 3-18:bay2, 3-18:bay3
    //                                               OK      hdd     +2d:1n    2-18:bay1, 2-18:bay2, 2-18:bay3, 2-18:bay4 -           -             -     / -
    //                                                                         2-18:bay5, 3-18:bay4, 3-18:bay5, 4-18:bay2
    //                                               OK      hdd     +2d:1n    4-18:bay3, 4-18:bay4, 5-18:bay3, 5-18:bay4 -           -             -     / -
    // a200_hdd_overflow_20TB                        OK      hdd     +2d:1n    12-17:bay1, 12-17:bay2, 12-18:bay5, 11-18: -           -             -     / -
    //                                                                         bay1, 11-18:bay2, 11-18:bay3, 11-18:bay4
    //                                                                         11-18:bay5, 12-18:bay1, 12-18:bay2
    //                                               OK      hdd     +2d:1n    12-17:bay3, 12-17:bay4, 12-17:bay5, 12-18: -           -             -     / -
    //                                                                         bay3, 12-18:bay4, 10-18:bay1, 10-18:bay2
    //                                               OK      hdd     +2d:1n    10-17:bay2, 10-17:bay3, 10-17:bay4, 10-17: -           -             -     / -
    //                                                                         bay5, 10-18:bay3, 10-18:bay4, 10-18:bay5
    //                                               OK      hdd     +2d:1n    11-17:bay1, 11-17:bay2, 11-17:bay3, 11-17: -           -             -     / -
    //                                                                         bay4, 11-18:bay1, 11-18:bay2
    //                                               OK      hdd     +2d:1n    11-17:bay5, 10-17:bay1, 10-18:bay1, 10-18: -           -             -     / -
    //                                                                         bay2, 12-17:bay1, 12-17:bay2, 12-18:bay3
    //                                               OK      hdd     +2d:1n    11-17:bay5, 10-17:bay1, 10-17:bay2, 10-17: -           -             -     / -
    //                                                                         bay3, 10-17:bay4, 11-18:bay4, 11-18:bay5
    //                                               OK      hdd     +2d:1n    10-18:bay5, 11-17:bay1, 11-17:bay2, 11-17: -           -             -     / -
    //                                                                         bay3, 11-17:bay4, 11-18:bay1, 11-18:bay2
    //                                               OK      hdd     +2d:1n    12-18:bay1, 12-18:bay2, 12-18:bay3, 12-18: -           -             -     / -
    //                                                                         bay4, 10-18:bay1, 10-18:bay2, 10-18:bay3
    // a200_overflow_38TB                            OK      ssd     +3:1      12-6:bay4, 12-6:bay5, 12-6:bay6, 12-6:bay7 -           -             -     / -
    //                                               OK      hdd     +3:1      10-6:bay1, 10-6:bay2, 11-6:bay3, 12-6:bay8 -           -             -     / -
    // a200_ssd_460GB                                OK      ssd     +2d:1n    1-1:bay1, 1-1:bay2, 1-1:bay3, 1-1:bay4    -           -             -     / -
    //--------------------------------------------------------------------------------
    public static void parseSmartPoolDiskReferences(IsilonCLIReader smartPoolReader, IsilonCluster cluster) throws IOException, DataSourceErrorException {

        // Everything before the header row or the all-healthy message is skipped.
        smartPoolReader.fastForwardToLine(headerPattern);
        String header = smartPoolReader.getCachedLine();
        // With no unhealthy pools, the table is absent and nothing is changed.
        if ("All pools are healthy.".equals(header)) {
            // All pools are healthy
            return;
        }

        // Column offsets come from the header, and every row is sliced at them. For example, with
        // "Name    Health  Type", nameIndex=0, healthIndex=8 and typeIndex=16. Each non-blank row
        // must reach at least the Down column, or substring throws.
        int nameIndex = header.indexOf("Name");
        int healthIndex = header.indexOf("Health");
        int typeIndex = header.indexOf("Type");
        int protIndex = header.indexOf("Prot");
        int membersIndex = header.indexOf("Members");
        int downIndex = header.indexOf("Down");

        IsilonSmartPool smartPool = null;
        String lastNodePoolName = null;
        String line;
        while ((line = smartPoolReader.readLine()) != null) {

            boolean partialName = false;

            // Reads one line ahead. The next line continues a wrapped name when it has text in the
            // Name column but a blank Health column. In that case it is consumed here and its
            // members are handled below. Otherwise it is pushed back and read as its own row.
            String nextLine = smartPoolReader.readLine();
            if (nextLine != null && !nextLine.isEmpty()) {
                String nextLinehealth = nextLine.substring(healthIndex, typeIndex).trim();
                String nextLineName = nextLine.substring(nameIndex, healthIndex).trim();
                if (!nextLineName.isEmpty() && nextLinehealth.isEmpty()) {
                    partialName = true;
                }
            }
            if (!partialName) {
                smartPoolReader.reuseCachedLineOnce();
            }

            String trimLine = line.trim();

            // The first blank line ends the table, and anything after it is ignored.
            if (trimLine.isEmpty()) {
                break;
            }
            if (trimLine.startsWith("----")) {
                continue;
            }
            // A row starting in column 0 is a smart pool row. Indented rows belong to node pools
            // of the most recent smart pool.
            if (!line.startsWith(" ")) {
                
                // A name wrapped onto the next line is joined back together
                String name = "";
                if (partialName) {
                    name = line.substring(nameIndex, healthIndex).trim();
                    name += nextLine.substring(nameIndex, healthIndex).trim();
                } else {
                    name = line.substring(nameIndex, healthIndex).trim();
                }
                    
                IsilonSmartPool.IsilonSmartPoolKey key = new IsilonSmartPool.IsilonSmartPoolKey(name);
                // The pool must already exist from the JSON list, since it is looked up by name
                // and not created.
                smartPool = cluster.getSmartPools().get(key);

                String health = line.substring(healthIndex, typeIndex).trim();
                smartPool.setHealth(health);

                continue;
            }

            // Indented rows that appear before any smart pool row are ignored.
            if (smartPool == null) {
                continue;
            }

            String nodePoolName = "";
            if (partialName) {
                nodePoolName = line.substring(nameIndex, healthIndex).trim();
                nodePoolName += nextLine.substring(nameIndex, healthIndex).trim();
            } else {
                nodePoolName = line.substring(nameIndex, healthIndex).trim();
            }

            // A line without a node pool name continues the last node pool seen

            IsilonNodePool nodePool;
            // lastNodePoolName carries across smart pool rows. A continuation row under a new
            // smart pool, before any named node pool, therefore finds nothing and raises the
            // error.
            if (StringUtils.isEmpty(nodePoolName)) {

                IsilonNodePool.IsilonNodePoolKey nodePoolKey = new IsilonNodePool.IsilonNodePoolKey(lastNodePoolName);

                nodePool = smartPool.getNodePools().get(nodePoolKey);
                if (nodePool == null) {
                    throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "failed to find NodePool: " + lastNodePoolName, null);
                }

            } else {

                lastNodePoolName = nodePoolName;
                nodePool = smartPool.createNodePool(nodePoolName);  // get or create the nodePool
                smartPool.getNodePools().add(nodePool);             // add nodepool to smartpool nodepool list

                String health = line.substring(healthIndex, typeIndex).trim();
                String type = line.substring(typeIndex, protIndex).trim();
                String protection = line.substring(protIndex, membersIndex).trim();

                nodePool.setType(type);
                nodePool.setProtection(protection);
                nodePool.setHealth(health);
            }

            // The Members column is read on both named and continuation rows, so a wrapped member
            // list accumulates on one node pool.
            processMember(line, nodePool, membersIndex, downIndex);

            if (partialName) {
                // A consumed name-continuation line can also carry member entries, which belong to
                // the same node pool.
                processMember(nextLine, nodePool, membersIndex, downIndex);
            }

        }
    } 

    /**
     * The Members cell is a ", "-separated list that may wrap mid-entry. For example, "12-17:bay2,
     * 11-18:" followed by "bay1, 11-18:bay2" yields "12-17:bay2", "11-18:bay1" and "11-18:bay2".
     * The first entry on a line is kept separate only when both it and the previous last member
     * contain ":bay". Otherwise it is appended to that member.
     */
    private static void processMember(final String line, IsilonNodePool nodePool, final int membersIndex, final int downIndex) {
        // The cell spans from the Members column up to the Down column, so the line must be at
        // least downIndex long.
        String members = line.substring(membersIndex, downIndex).trim();
        if (!members.isEmpty()) {
            String firstElement;
            String[] remainingElements;
            if (members.contains(", ")) {
                int nextMember = members.indexOf(", ");
                firstElement = members.substring(0, nextMember);
                // The rest are split on ", " only. A trailing fragment such as "11-18:" stays as
                // its own entry and is completed by the next line.
                remainingElements = members.substring(nextMember + 2).split(", ");
            } else {
                firstElement = members;
                remainingElements = new String[0];
            }
            if (!firstElement.isEmpty()) {
                // The first entry of a node pool has nothing to join onto, so it is added as it
                // stands.
                if (nodePool.getMembers().isEmpty()) {
                    nodePool.getMembers().add(firstElement);
                } else {
                    int lastMemberIndex = nodePool.getMembers().size() - 1;
                    String lastMember = nodePool.getMembers().get(lastMemberIndex);
                    if (lastMember.contains(":bay") && firstElement.contains(":bay")) {
                        nodePool.getMembers().add(firstElement);
                    } else {
                        nodePool.getMembers().remove(lastMemberIndex);
                        nodePool.getMembers().add(lastMember + firstElement);
                    }
                }
            }
            for(String element : remainingElements) {
                nodePool.getMembers().add(element);
            }
        }
    }
}

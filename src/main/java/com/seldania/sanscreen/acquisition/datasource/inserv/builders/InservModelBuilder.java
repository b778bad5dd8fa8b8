/*
 * Populates an InServ3PARModelRoot by running storage CLI commands through the SSH client and
 * parsing their text or CSV output into the instance, its disks, CPGs, logical disks, volumes,
 * VLUNs, ports, nodes and remote copies. buildRoot is the only public method and calls one builder
 * per kind of object in a fixed order, because later builders look up objects, by key or by name,
 * that earlier builders created. Several branches also pick a column layout from the release
 * version that buildSystemInfo stores. Every command except the setclienv call in setupEnv goes
 * through retrieveCommandResult, with retrieveCSVCommandResult deciding whether to add the
 * -csvtable flag, and the inner CSVTable turns the text into rows with a lookup from header name
 * to column index. While crawling, most commands are still issued but little is parsed; while
 * simulating, a command absent from the capture is often skipped rather than failing the build.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.builders;

import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.datasource.inserv.Inserv3parCliFoundationPackage;
import com.seldania.sanscreen.acquisition.datasource.inserv.config.Inserv3parCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.inserv.config.Inserv3parCliFoundationConfiguration.SSHType;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.AdaptiveOptimizationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.AdaptiveOptimizationTier;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.CPG;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.FreeCapacity;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.InServ3PARInstance;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.InServ3PARModelRoot;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.InservPort;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.LogicalDisk;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.Node;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.PhysicalDisk;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.RemoteCopy;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.User;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.VLUN;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.VirtualVolume;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;
import com.seldania.util.Capacity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Builds the 3PAR model from the output of CLI commands run over SSH.
 */
public class InservModelBuilder {

    /** logger */
    private static final Logger logger = Logger.getLogger(InservModelBuilder.class);

    /** -csvtable option */
    private static final String csvTableFlag = " -csvtable";

    /** a magic string used by the CLI for representing 'none' */
    private static final String NONE = "---";
    
    /** a magic string used by the CLI for representing 'failed' */
    private static final String FAILED = "failed";

    /** end of result pattern */
    private static final Pattern END_RESULT_PATTERN = Pattern.compile("-{4,}");
    
    /** the lowest version supporting adaptive optimization (showaocfg) **/
    private static final String MIN_ADAPTIVE_OPTIMIZATION_VERSION = "3.1.2";
    
    /** the datasource used to run this builder */
    private final Inserv3parCliFoundationPackage dataSource;
    /** the ip address used for ssh */
    private final String ip;
    /** the modelRoot */
    private final InServ3PARModelRoot modelRoot;
    /** the ssh client used to execute commands */
    private final SSHClient sshClient;
    /** the type of ssh connection */
    private final SSHType sshType;
    /** the timeout for running commands in seconds */
    private final int timeoutSeconds;

    /**
     * Constructor
     *
     * @param dataSource the datasource used to run this builder
     * @param ip the ip address used for ssh
     * @param sshClient the ssh client used to execute commands
     * @param sshType the type of ssh connection
     * @param modelRoot the modelRoot to populate
     */
    public InservModelBuilder(Inserv3parCliFoundationPackage dataSource, String ip, SSHClient sshClient, SSHType sshType, InServ3PARModelRoot modelRoot) {
        // Only references are kept here. The model root passed in is filled in place by buildRoot,
        // so the caller sees the result through its own reference.
        this.dataSource = dataSource;
        this.ip = ip;
        this.sshClient = sshClient;
        this.sshType = sshType;
        this.modelRoot = modelRoot;
        // The timeout is read once, in seconds. Every command later passes timeoutSeconds * 1000
        // as milliseconds, so a configured 30 becomes 30000.
        this.timeoutSeconds = dataSource.getConfiguration().getTimeoutSeconds();
    }

    /**
     * Builds root model object
     *
     * @throws DataSourceErrorException if error occurs
     * @throws SchemaException if unable to parse input into the expected format
     */
    public void buildRoot() throws DataSourceErrorException, SchemaException {
        // This must run first. In an interactive session it switches the CLI to CSV output, and
        // retrieveCSVCommandResult relies on that when it sends commands without the -csvtable
        // flag.
        setupEnv();

        // Creates the instance that every later builder reads through modelRoot.get3ParInstance().
        // It also stores the release version that the CPG, volume, node, tiering and space
        // builders compare against, so it has to come before them.
        buildSystemInfo();
        buildUserDomainInfo();
        buildLicensedFeatures();
        // Ports are created before buildPortsSpeeds, which only updates ports it finds by key and
        // logs a warning for the rest.
        buildPorts();
        buildPortsSpeeds();
        // Physical disks must exist before buildSpare and buildFreeCapacities, which look the
        // disks up or read their device types.
        buildPhysicalDisks();
        // CPGs come before the logical disk and volume allocation steps, since both link to CPGs
        // found by name.
        buildCPGs();
        // Creates the logical disks that the next step iterates, issuing one showldch per disk.
        buildLogicalDisks();
        buildLogicalDiskPhysDiskMappings();
        // Volumes are created here. The next three steps only update volumes that already exist
        // and skip unknown ids.
        buildVirtualVolumes();
        buildVirtualVolumeCPGAllocation();
        buildVirtualVolumesAdditionalInfo();
        // Depends on the CPG names set by buildVirtualVolumes and buildVirtualVolumeCPGAllocation,
        // because only volumes left with no CPG get a showvvmap call.
        buildNonCpgVirtualVolumeLogicalDiskMaps();
        // Needs the volume names built above to map each VLUN to its volume key.
        buildVLuns();
        buildSpare();
        buildTiering();
        buildFreeCapacities();
        buildNodes();
        // Runs after buildCPGs because it only annotates CPGs it can find by name.
        buildCpgSpace();
        // Runs last among the builders and reads the serial number that buildSystemInfo set on the
        // instance.
        buildRemoteCopies();
        //the commands below are only run; their output is not used by this builder
        //remote copies
        showRemoteCopies();
        //hosts
        showHosts();
        //cpg auto grow
        showCPGAutoGrow();
        //flash cache
        showFlashcache();
    }

    /**
     * Reads showuser output as comma-separated lines, skips blank lines and treats the first
     * non-blank line as the header. Each later line adds a user named by its first field, with the
     * second field, when present, as the domain. A command missing from a simulation capture is
     * skipped.
     */
    private void buildUserDomainInfo() throws DataSourceErrorException {
        final String command = "showuser";
        CommandResult userInfo;
        try {
            userInfo = retrieveCommandResult(command);
        } catch (DataSourceErrorException ex) {
            // Only the simulation-capture miss is swallowed; any other failure is rethrown to the
            // caller.
            if (dataSource.isSimulating() && ex.getMessage().contains("Failed to simulate execution")) {
                // this command was not run when capture was run
                return;
            } else {
                throw ex;
            }
        }
        
        // While crawling, the method stops after the command has been issued and logged, so no
        // users are added.
        if (dataSource.isCrawling()) {
            return;
        }
        
        try(BufferedReader reader = new BufferedReader(new StringReader(userInfo.getOutput()))) {
            boolean hasReadHeaders = false;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                if (!hasReadHeaders) {
                    hasReadHeaders = true;
                    continue;
                }
                // Fields are not trimmed, so spaces around commas stay in the user and domain
                // names. A line with no comma yields a user with no domain.
                String[] elements = line.split(",");
                User user = modelRoot.get3ParInstance().createAndAddUser(elements[0]);
                if (elements.length > 1) {
                    user.setDomain(elements[1]);
                }
            }
        } catch (IOException ex) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, ex.getMessage(), ex.getMessage());
        }
    }

    /**
     * Only interactive sessions need this, because commands in them are sent without the -csvtable
     * flag and depend on the CLI setting made here; other session types get the flag appended to
     * each command. While simulating, a failure is ignored because the capture may not contain
     * this setting command.
     */
    private void setupEnv() throws DataSourceErrorException {
        if (SSHType.INTERACTIVE.equals(sshType)) {
            String command = "setclienv csvtable 1";
            try {
                sshClient.execute("setclienv csvtable 1", timeoutSeconds * 1000);
            } catch (DataSourceErrorException e) {
                // ignore errors when simulating this again
                if (!PackageContext.isSimulating()) {
                    throw e;
                }
            }
        }
    }
    
    /**
     * Runs showvvmap for one volume and adds each row as a chunk of LENGTH megabytes on the
     * logical disk whose id is LDID, grouped by the space type named in SPACE. A blank SPACE cell
     * inherits the space type of the row above. For example, if the first row names a space and
     * the second leaves SPACE blank, both chunks go to the first row's space.
     */
    private void buildVirtualVolumeLogicalDisks(String volumeName, VirtualVolume vv) throws DataSourceErrorException, SchemaException {
        try {
            CSVTable vvMapToLogicalDisks = retrieveCommandCSVTable("showvvmap " + volumeName);
            
            if (dataSource.isCrawling()) {
                return;
            }
            List<List<String>> resultList = vvMapToLogicalDisks.getResultsData();

            if (resultList.isEmpty()) {
                return;
            }
            InServ3PARInstance inst = modelRoot.get3ParInstance();
            InServ3PARInstance.Inspire3PARInstanceKey instKey = inst.getKey();

            VirtualVolume.SpaceType processSpace = null;
            Integer spaceIndex = vvMapToLogicalDisks.getIndexByColumnName("SPACE");
            Integer lengthIndex = vvMapToLogicalDisks.getIndexByColumnName("LENGTH");
            Integer ldIdIndex = vvMapToLogicalDisks.getIndexByColumnName("LDID");
            
            // parse the response
            for (List<String> vvMapToDisk : resultList) {
                String spaceName = vvMapToDisk.get(spaceIndex);
                if (spaceName != null && !"".equals(spaceName)) {
                    processSpace = VirtualVolume.getSpaceType(spaceName);
                }
                // Reached when the first row has a blank SPACE, or when any row names a space that
                // getSpaceType does not recognise.
                if (processSpace == null) {
                    String msg = "unknown space type in virtual volume map for " + volumeName + ": " + spaceName;
                    throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
                }
                
                String lengthMB = vvMapToDisk.get(lengthIndex);
                // LENGTH and LDID must be integers. A non-numeric cell throws
                // NumberFormatException, which the catch below does not handle.
                long chunkSizeMB = Long.parseLong(lengthMB);
                
                String ldId = vvMapToDisk.get(ldIdIndex);
                LogicalDisk.LogicalDiskKey ldKey = new LogicalDisk.LogicalDiskKey(instKey, Integer.parseInt(ldId));
                
                // and store it in map
                vv.getLogicalDiskMap().addLogicalDiskChunk(processSpace, ldKey, chunkSizeMB);
            }

        } catch (DataSourceErrorException dsee) {
            // While simulating, a volume whose showvvmap was not captured simply keeps an empty
            // map.
            if (dataSource.isSimulating() && dsee.getMessage().contains("Failed to simulate execution")) {
                // this command was not run when capture was run
                return;
            }
            throw dsee;
        }
    }
    
    /**
     * For every logical disk, runs showldch with the disk name and records which physical disks
     * hold its chunklets and how many of them are failed. Requires buildLogicalDisks to have run
     * first; while crawling, only the commands are issued.
     */
    private void buildLogicalDiskPhysDiskMappings() throws DataSourceErrorException, SchemaException {
        InServ3PARInstance.Inspire3PARInstanceKey instKey = modelRoot.get3ParInstance().getKey();
        
        for (LogicalDisk ld : modelRoot.get3ParInstance().getLogicalDisks().values()) {
            String name = ld.getName();
            final String command = "showldch " + name;
            // just a string so handle it manually
            CommandResult commandResult = retrieveCommandResult(command);

            if (dataSource.isCrawling()) {
                continue;
            }

            try {
                // The table constructor does not throw this exception type. It comes from the Pdid
                // or Media column lookup in buildLogicalDiskChunkMapFromCSV when those headers are
                // absent.
                CSVTable ldchTable = new CSVTable(commandResult.getOutput(), command);

                buildLogicalDiskChunkMapFromCSV(ld, instKey, ldchTable);
            } catch (DataSourceErrorException e) {
                if (PackageContext.isSimulating()) {
                    // the captured output may not be CSV,
                    // so parse the whitespace delimited one instead
                    buildLogicalDiskChunkMap(ld, instKey, name, commandResult.getOutput());
                } else {
                    throw e;
                }
            }
        }
    }
    
    /**
     * Whitespace fallback for showldch output. The first line is skipped as the header, then each
     * trimmed line is split on whitespace runs. Field 4 is taken as the physical disk id and field
     * 8 as the chunklet media state, so for tokens t0 to t8 the disk id is t4 and the media is t8.
     * Only an IOException is turned into a device-data error.
     */
    private void buildLogicalDiskChunkMap(LogicalDisk ld, InServ3PARInstance.Inspire3PARInstanceKey instKey, String name, String output) throws DataSourceErrorException {
        BufferedReader br = new BufferedReader(new StringReader(output));
        try {
            // skip the first line containing the column names
            String line = br.readLine();
            // jump into the payload
            while ((line = br.readLine()) != null) {
                line = line.trim();
                final String[] split = line.split("\\s+");

                String pdId = split[4];
                String media = split[8];

                // The media word is upper-cased to match an enum constant name, so an unknown word
                // makes valueOf throw IllegalArgumentException. Only the FAILED state changes the
                // disk here.
                LogicalDisk.ChunkletMediaState chunkletState = LogicalDisk.ChunkletMediaState.valueOf(media.toUpperCase());
                // now track various states of chunklet per disk
                switch (chunkletState) {
                    case FAILED: ld.addFailedChunklet(); break;
                }

                PhysicalDisk.PhysicalDiskKey pdKey = new PhysicalDisk.PhysicalDiskKey(instKey, Integer.parseInt(pdId));
                ld.getPhysicalDiskKeys().add(pdKey);
            }
        } catch (IOException e) {
            String msg = "failed to parse chunklet data for logical disk: " + name;
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
        } finally {
            // The reader wraps a StringReader, whose close does not throw, so an IOException here
            // is ignored.
            try {
                br.close();
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * CSV form of the chunklet parse. Pdid and Media are read by header name, each row whose media
     * is FAILED counts as one failed chunklet, and every row adds its physical disk key to the
     * logical disk. A missing Pdid or Media header throws DataSourceErrorException; while
     * simulating, the caller then falls back to the whitespace parser.
     */
    private void buildLogicalDiskChunkMapFromCSV(LogicalDisk ld, InServ3PARInstance.Inspire3PARInstanceKey instKey, CSVTable ldchTable) throws DataSourceErrorException {
        List<List<String>> ldchResults = ldchTable.getResultsData();

        if (ldchResults.isEmpty()) {
            return;
        }
        Integer pdidIndex = ldchTable.getIndexByColumnName("Pdid");
        Integer mediaIndex = ldchTable.getIndexByColumnName("Media");

        for (List<String> diskInfo : ldchResults) {
            String pdId = diskInfo.get(pdidIndex);
            String media = diskInfo.get(mediaIndex);
            
            LogicalDisk.ChunkletMediaState chunkletState = LogicalDisk.ChunkletMediaState.valueOf(media.toUpperCase());
            // now track various states of chunklet per disk
            if (LogicalDisk.ChunkletMediaState.FAILED == chunkletState) {
                ld.addFailedChunklet();
            }

            
            PhysicalDisk.PhysicalDiskKey pdKey = new PhysicalDisk.PhysicalDiskKey(instKey, Integer.parseInt(pdId));
            ld.getPhysicalDiskKeys().add(pdKey);
        }
    }

    /**
     * Turns the free-form showlicense text into one feature string per line, skipping blank lines
     * and lines containing any of the listed banner phrases. A line such as 'Feature A Expired on
     * X' becomes 'Feature A (Expired on X)'. A line that starts with 'Expired on' is kept
     * unchanged, because expireIndex must be positive. Unlike most builders, this one parses its
     * output even while crawling.
     */
    private void buildLicensedFeatures() throws DataSourceErrorException {
        final String command = "showlicense";
        try {
            InServ3PARInstance inst = modelRoot.get3ParInstance();
            CommandResult cmd = retrieveCommandResult(command);
            //CSV table is not used since output is free-form
            BufferedReader reader = new BufferedReader(new StringReader(cmd.getOutput()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.contains("currently enabled") || line.contains("trial basis") || line.contains("key was generated")) {
                    continue;
                }
                int expireIndex = line.indexOf("Expired on");
                if (expireIndex > 0) {
                    inst.getLicensedFeatures().add(line.substring(0, expireIndex).trim() + " (" + line.substring(expireIndex).trim() + ")");
                } else {
                    inst.getLicensedFeatures().add(line);
                }
            }
        } catch (IOException e) {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "Failed to read license data from device", "'showlicense' command output could not be read", e);
        }
    }

    /**
     * Fetches the detailed listing 'showpd -i', parsed with its first line as the header, and the
     * summary 'showpd', parsed against a list of known header names. That list holds the column
     * names of the differing layouts, so the header line is found whichever set appears. Both
     * tables are then handed to buildPhysicalDisk.
     */
    private void buildPhysicalDisks() throws DataSourceErrorException, SchemaException {
        CSVTable diskDetailsTable = retrieveCommandCSVTable("showpd -i");
        CommandResult diskResult = retrieveCSVCommandResult("showpd");            
        final String[] SHOWPD_HEADERS = {"Id","Cage_Pos","CagePos","Chunk","Type","Speed","RPM","State","Node_WWN","SizeMB","Total","Free","Spare","APort","BPort","A","B","LdA","Cap","Capacity"};
        CSVTable diskTable = new CSVTable(diskResult.getOutput(), SHOWPD_HEADERS, "showpd");
        buildPhysicalDisk(diskDetailsTable, diskTable);
    }
    
    /**
     * Works in two passes. The summary rows create each disk by id and set its size, state and
     * cage position; the detail rows then update the same disks with model, vendor, serial number,
     * firmware and whichever values the chosen layout keeps in the details. An empty table throws,
     * and so does a detail row whose disk the summary did not create. Rows with the id '---' are
     * skipped with a warning in both passes.
     */
    private void buildPhysicalDisk(CSVTable diskDetailsTable, CSVTable diskTable) throws DataSourceErrorException, SchemaException {
        List<List<String>> diskResults = diskTable.getResultsData();
        List<String> failedDisks = new ArrayList<>();

        if (diskResults.isEmpty()) {
            String msg = "no disks found running command: " + diskTable.getCommand();
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
        }
        List<List<String>> diskDetailResults = diskDetailsTable.getResultsData();
        if (diskDetailResults.isEmpty()) {
            String msg = "no disks found running command: " + diskDetailsTable.getCommand();
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
        }
        Integer diskIdIndex = diskTable.getIndexByColumnName("ID");
        Integer diskCageIndex = diskTable.getIndexByColumnName("CAGE_POS", "CAGEPOS");
        Integer diskStateIndex = diskTable.getIndexByColumnName("STATE");

        Integer detailedIdIndex = diskDetailsTable.getIndexByColumnName("ID");
        Integer modelIndex = diskDetailsTable.getIndexByColumnName("DEVICE_ID", "MODEL");
        Integer vendorIndex = diskDetailsTable.getIndexByColumnName("VENDOR", "MFR");
        Integer snIndex = diskDetailsTable.getIndexByColumnName("SERIAL_NUMBER", "SERIAL");
        Integer fwRevIndex = diskDetailsTable.getIndexByColumnName("FW_REVISION","FW_REV");
        Integer fwStatusIndex = diskDetailsTable.getIndexByColumnName(true,"FW_STATUS");
        
        Integer sizeIndex = null;
        Integer diskFreeIndex = null;
        Integer wwnIndex = null;
        Integer typeIndex = null;
        Integer speedIndex = null;
        boolean wwnInDetails = false;
        boolean typeInDetails = false;
        boolean speedInDetails = false;
        
        //the showpd columns differ between CLI versions; some values are then taken from "showpd -i"
        if (diskTable.getResultHeaders().contains("SIZEMB")) {
            // In the layout with SIZEMB, the size and node WWN come from showpd, while type and
            // speed come from showpd -i, and no free size is read. In the other layout, TOTAL and
            // FREE give the sizes, the WWN comes from the details, and type and speed come from
            // the summary. The boolean flags tell each row loop which table to read.
            sizeIndex = diskTable.getIndexByColumnName("SIZEMB");
            wwnIndex = diskTable.getIndexByColumnName("NODE_WWN");
            wwnInDetails = false;
            typeIndex = diskDetailsTable.getIndexByColumnName("TYPE", "DEV_TYPE");
            typeInDetails = true;
            speedIndex = diskDetailsTable.getIndexByColumnName(true,"K_RPM");
            speedInDetails = true;
            
        } else {
            sizeIndex = diskTable.getIndexByColumnName("TOTAL");
            diskFreeIndex = diskTable.getIndexByColumnName("FREE");
            wwnInDetails = true;
            wwnIndex = diskDetailsTable.getIndexByColumnName("NODE_WWN");
            typeInDetails = false;
            typeIndex = diskTable.getIndexByColumnName("TYPE", "DEV_TYPE");
            speedInDetails = false;
            speedIndex = diskTable.getIndexByColumnName("SPEED", "RPM");
        }


        for (List<String> diskInfo : diskResults) {
            String diskId = diskInfo.get(diskIdIndex);
            if (NONE.equals(diskId)) {
                // this may happen if there is a problem on the 3par
                // and needs to be fixed there - log at
                // warn level and continue so this doesn't fail the flow
                logger.warn("Invalid disk ID at cage position: " + diskInfo.get(diskCageIndex));
                continue;
            }
            String state = diskInfo.get(diskStateIndex);
            
            if (FAILED.equals(state)) {
                // Failed disk ids are used only to log a warning when such a disk has no model in
                // the detail pass.
                failedDisks.add(diskId);
            }
            
            // The disk is created before the crawl check, so crawling still yields disk objects
            // with ids. The id must be an integer once '---' rows are skipped.
            PhysicalDisk physicalDisk = modelRoot.get3ParInstance().createAndAddPhysicalDisk(Integer.parseInt(diskId));
            if (dataSource.isCrawling()) {
                continue;
            }

            String totalSizeMB = diskInfo.get(sizeIndex);
            try {
                long size = Long.parseLong(totalSizeMB);
                // Sizes are given in MB and stored with Capacity.Unit.MB_1024. A non-numeric value
                // stops the build with a message that carries the raw cell.
                physicalDisk.setTotalSize(Capacity.create(size, Capacity.Unit.MB_1024));
            }
            catch (NumberFormatException e) {
                String msg = "total capacity of physical disk with id " + diskId + " could not be determined";
                throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg + ": " + totalSizeMB);
            }
            
            // Only the TOTAL/FREE layout sets diskFreeIndex, so disks in the SIZEMB layout get no
            // free size.
            if (diskFreeIndex != null) {
                String free = diskInfo.get(diskFreeIndex);
                try {
                    long size = Long.parseLong(free);
                    physicalDisk.setFreeSize(Capacity.create(size, Capacity.Unit.MB_1024));
                }
                catch (NumberFormatException e) {
                    String msg = "free capacity of physical disk with id " + diskId + " could not be determined";
                    throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg + ": " + free);
                }
            }

            if (!wwnInDetails) {
                String wwn = diskInfo.get(wwnIndex);
                physicalDisk.setWwn(wwn);
            }
            if (!typeInDetails) {
                String type = diskInfo.get(typeIndex);
                physicalDisk.setType(PhysicalDisk.getDeviceType(type));
            }
            
            if (!speedInDetails) {
                String speedString = diskInfo.get(speedIndex);
                // A blank speed leaves the disk's speed unset instead of storing an empty string.
                if (StringUtils.isNotBlank(speedString)) {
                    physicalDisk.setSpeed(speedString);
                }
            }
            
            String cagePosition = diskInfo.get(diskCageIndex);
            physicalDisk.setCagePosition(cagePosition.trim());
            physicalDisk.setState(PhysicalDisk.getState(state));
        }

        // While crawling, the detail pass is skipped, so disks keep only their ids.
        if (dataSource.isCrawling()) {
            return;
        }
        
        for (List<String> diskDetails : diskDetailResults) {
            String diskId = diskDetails.get(detailedIdIndex);
            if (NONE.equals(diskId)) {
                // this may happen if there is a problem on the 3par
                // and needs to be fixed there - log at
                // warn level and continue so this doesn't fail the flow
                logger.warn("Invalid disk ID at cage position: " + diskDetails.get(diskCageIndex));
                continue;
            }

            // Detail rows are matched to summary disks through a key built from the instance key
            // and the integer id.
            PhysicalDisk.PhysicalDiskKey pdKey = new PhysicalDisk.PhysicalDiskKey(modelRoot.get3ParInstance().getKey(), Integer.parseInt(diskId));
            String model = diskDetails.get(modelIndex);
            if (failedDisks.contains(diskId) && (model == null || model.trim().length() == 0)) {
                //failed disks may be missing the model
                logger.warn("Disk ID ["+diskId+"] doesn't have Device_id/Model and has State as ["+FAILED+"].");
            }

            PhysicalDisk physicalDisk = modelRoot.get3ParInstance().getPhysicalDisks().get(pdKey);
            if (physicalDisk == null) {
                // the physical disk was already discovered in showpd
                // so this should never happen
                String msg = "physical disk with id " + diskId + " is unknown, but should have already been discovered. ";
                throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
            }
            physicalDisk.setModel(model);

            // K_RPM is looked up as optional, so speedIndex can be null in the SIZEMB layout, and
            // the speed then stays unset.
            if (speedInDetails && speedIndex != null) {
                String speedString = diskDetails.get(speedIndex);
                if (StringUtils.isNotBlank(speedString)) {
                    physicalDisk.setSpeed(speedString);
                }
            }
            if (wwnInDetails) {
                String wwn = diskDetails.get(wwnIndex);
                physicalDisk.setWwn(wwn);
            }
            if (typeInDetails) {
                String type = diskDetails.get(typeIndex);
                physicalDisk.setType(PhysicalDisk.getDeviceType(type));
            }
            // FW_STATUS is optional; output without that column leaves the firmware status unset.
            if (fwStatusIndex != null) {
                String fwStatus = diskDetails.get(fwStatusIndex);
                physicalDisk.setFirmwareStatus(fwStatus);
            }
            
            String vendor = diskDetails.get(vendorIndex);
            String sn = diskDetails.get(snIndex);
            String fwRev = diskDetails.get(fwRevIndex);
            
            physicalDisk.setVendor(vendor);
            physicalDisk.setSerialNumber(sn);
            physicalDisk.setFirmwareRevision(fwRev);
        }
    }
    
    /**
     * Runs showsys in CSV form and 'showversion -a' as plain text. While crawling it still issues
     * both commands but creates a placeholder instance keyed 'crawl', so later builders have an
     * instance to read.
     */
    private void buildSystemInfo() throws DataSourceErrorException, SchemaException {
        CommandResult commandResult = retrieveCSVCommandResult("showsys");
        CommandResult systemVersion = retrieveCommandResult("showversion -a");

        if (dataSource.isCrawling()) {
            modelRoot.createAndSet3ParInstance("crawl");
            return;
        }

        buildStorageInfo(commandResult, systemVersion);
    }
    
    /**
     * Derives the release version and patch level from the version output, then creates the
     * instance from showsys in one of two formats chosen by that version. Finally it stores the
     * IP, release version and patch level on the instance. Version output starting with 'Error' is
     * reported as unexpected device data.
     */
    private void buildStorageInfo(CommandResult systemInfoCommandResults, CommandResult systemVersion) throws DataSourceErrorException, SchemaException {
        String version = systemVersion.getOutput().trim();

        if (version.startsWith("Error")) {
            String errorMessage = version + ": \"" + "showversion -a" + "\". " + "Please check the device.";
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    errorMessage, errorMessage);
        }

        // first line is the release version, second line the patches
        int i = version.indexOf("\n");
        // The first line is the release line, and the patch line is the text between the first and
        // second newline, so both lookups need those newlines to be present after trimming.
        String fullVersion = version.substring(0, i);
        String patchLevel = version.substring(i + 1, version.indexOf("\n", i + 1));

        // 'Patches: X' is reduced to 'X'; a line without that label is kept whole.
        if (patchLevel.contains("Patches:")) {
            patchLevel = patchLevel.substring("Patches:".length()).trim();
        }

        String ver = null;               
        // ver holds at most the first five characters after 'Release version', so text beginning
        // '3.2.1' compares as '3.2.1'. fullVersion keeps the whole remainder and is what the
        // instance stores. ver stays null when the label is missing.
        if (fullVersion.contains("Release version")) {
            fullVersion = fullVersion.substring("Release version".length()).trim();
            if (fullVersion.length() > 5) {
                ver = fullVersion.substring(0, 5);
            } else {
                ver = fullVersion;
            }
        }
        
        InServ3PARInstance inServInstance;

        // Versions up to and including 2.2.1 take the name = value path. The text before 'Node:'
        // has its newlines turned into commas, each piece containing '=' is split into a trimmed
        // name and value, and the serial number and system name are then read by their labels.
        if (VersionComparator.compareVersions(ver, "2.2.1") <= 0) {
            String source = systemInfoCommandResults.getOutput();
            String systemInformation = source.substring(0, source.indexOf("Node:"));
            String[] sysInfo = systemInformation.replaceAll("\n", ",").split(",");
            Map<String, String> system = new HashMap<String, String>();
            for (String nameValue : sysInfo) {
                if (nameValue.contains("=")) {
                    // Only the first two parts of the split are used, so a value containing
                    // another '=' is cut at that sign.
                    String[] strings = nameValue.split("=");
                    system.put(strings[0].trim(), strings[1].trim());
                }
            }
            String sn = system.get("Serial number");
            String name = system.get("3PAR System Name");
            
            // The serial number becomes the key of the instance that every later builder uses.
            inServInstance = modelRoot.createAndSet3ParInstance(sn);
            inServInstance.setName(name);
        } else {
            // An empty showsys output is reported with an enhanced error detail that carries the
            // device IP and the parsed version.
            if (systemInfoCommandResults.getOutput() == null || systemInfoCommandResults.getOutput().length() == 0) {
                EnhancedErrorDetail eed = new EnhancedErrorDetail("systemInformationMissing.html", dataSource.getConfiguration().getIP(), "System info command did not produce any output");
                eed.addParam("version", ver);
                throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "System info command did not produce any output", eed);
            }
            
            CSVTable systemInfo = new CSVTable(systemInfoCommandResults.getOutput(), new String[]{"ID", "Name", "Model", "Serial", "Nodes", 
                "Master", "ClusterLED", "TotalCap", "AllocCap", "FreeCap", "FailedCap"}, "showsys");
            // A table with no rows is checked case-insensitively for the cache-server message, and
            // in that case it is reported as a timeout. Any other empty result is unexpected
            // device data, and the message includes the raw output.
            if (systemInfo.getResultsData() == null || systemInfo.getResultsData().size() == 0) {
                String errorMessage = "Response received when executing the command : '" + systemInfo.getCommand() + "' is :" + systemInfoCommandResults.getOutput();
                if (containsCaseInsensitiveMatch(systemInfoCommandResults.getOutput(), "The cache server is waiting")) {
                    EnhancedErrorDetail eed = new EnhancedErrorDetail("cacheServerTimeOut.html", dataSource.getConfiguration().getIP(), errorMessage);
                    eed.addParam("version", ver);
                    throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.TIMEOUT_ERROR, "Cache server is waiting for the system manager", eed);
                }
                throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, errorMessage, "No system data produced from systemInfo command");
            }

            // Only the first data row is read. The known header list lets CSVTable skip any lines
            // above the header.
            List<String> system = systemInfo.getResultsData().get(0);

            String sn = system.get(systemInfo.getIndexByColumnName("SERIAL"));
            String id = system.get(systemInfo.getIndexByColumnName("ID"));
            String name = system.get(systemInfo.getIndexByColumnName("NAME"));
            String model = system.get(systemInfo.getIndexByColumnName("MODEL"));
            String nodes = system.get(systemInfo.getIndexByColumnName("NODES"));
            String master = system.get(systemInfo.getIndexByColumnName("MASTER"));
            String totalCapMB = system.get(systemInfo.getIndexByColumnName("TOTALCAP"));
            String freeCapMB = system.get(systemInfo.getIndexByColumnName("FREECAP"));

            String allocatedCapMB;
            String failedCapMB;
            // AllocCap and FailedCap are optional columns. When one is absent, the matching
            // capacity is left unset instead of failing.
            Integer allocIndex = systemInfo.getIndexByColumnName(true, "ALLOCCAP");
            Integer failedIndex = systemInfo.getIndexByColumnName(true, "FAILEDCAP");
                
            if (allocIndex != null) {
                allocatedCapMB = system.get(allocIndex);
            } else {
                allocatedCapMB = null;
            }
            if (failedIndex != null) {
                failedCapMB = system.get(failedIndex);
            } else {
                failedCapMB = null;
            }

            inServInstance = modelRoot.createAndSet3ParInstance(sn);
            inServInstance.setId(id);
            inServInstance.setName(name);
            inServInstance.setModel(model);
            // The node count and master node must be integers, and these two parses are not
            // wrapped in the capacity error handling.
            inServInstance.setNumNodes(Integer.parseInt(nodes));
            inServInstance.setMasterNode(Integer.parseInt(master));
            try {
                long capacity = Long.parseLong(totalCapMB);
                inServInstance.setTotalCapacity(Capacity.create(capacity, Capacity.Unit.MB_1024));
            }
            catch (NumberFormatException e) {
                String msg = "total capacity of " + name + " could not be determined";
                throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg + ": " + totalCapMB);
            }
            try {
                long capacity = Long.parseLong(freeCapMB);
                inServInstance.setFreeCapacity(Capacity.create(capacity, Capacity.Unit.MB_1024));
            }
            catch (NumberFormatException e) {
                String msg = "free capacity of " + name + " could not be determined";
                throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg + ": " + freeCapMB);
            }
            if (allocatedCapMB != null) {
                try {
                    long capacity = Long.parseLong(allocatedCapMB);
                    inServInstance.setAllocatedCapacity(Capacity.create(capacity, Capacity.Unit.MB_1024));
                }
                catch (NumberFormatException e) {
                    String msg = "allocated capacity of " + name + " could not be determined";
                    throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg + ": " + allocatedCapMB);
                }
            }
            if (failedCapMB != null) {
                try {
                    long capacity = Long.parseLong(failedCapMB);
                    inServInstance.setFailedCapacity(Capacity.create(capacity, Capacity.Unit.MB_1024));
                }
                catch (NumberFormatException e) {
                    String msg = "failed capacity of " + name + " could not be determined";
                    throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg + ": " + failedCapMB);
                }
            }
        }
        
        // A blank patch level, or the word None in any case, leaves the patch level unset.
        if (StringUtils.isNotBlank(patchLevel) && !"None".equalsIgnoreCase(patchLevel)) {
            inServInstance.setPatchLevel(patchLevel);
        }
        inServInstance.setIp(ip);
        inServInstance.setReleaseVersion(fullVersion);
    }
    
    /**
     * Runs 'showhost -d' in CSV form and discards the result, so a failure never stops the build.
     */
    private void showHosts() {
        try {
            retrieveCSVCommandResult("showhost -d");
        } catch (DataSourceErrorException e) {
            //output is not used; failures are ignored
        }
    }   
    
    /**
     * Runs the two CPG growth listings independently, so a failure of the first does not prevent
     * the second.
     */
    private void showCPGAutoGrow() {
        try {
            retrieveCSVCommandResult("showcpg -sag");
        } catch (DataSourceErrorException e) {
            //output is not used; failures are ignored
        }
        
        try {
            retrieveCSVCommandResult("showcpg -sdg");
        } catch (DataSourceErrorException e) {
            //output is not used; failures are ignored
        }
        
    }   
    
    /**
     * Copies compaction, deduplication and, from 3.3.1, compression values from 'showcpg -space'
     * onto CPGs that buildCPGs created, matching rows by the name in column 1. Versions from 3.2.1
     * up to 3.3.1 read columns 9 and 10; 3.3.1 and later read columns 8, 9 and 10; older versions
     * issue the command but parse nothing. Rows naming an unknown CPG are ignored, and a
     * simulation capture without the command is skipped.
     */
    private void buildCpgSpace() throws DataSourceErrorException {
        final String command = "showcpg -space";
        CommandResult commandResult;

        try {
            commandResult = retrieveCSVCommandResult("showcpg -space");
        } catch (DataSourceErrorException e) {
            if (dataSource.isSimulating() 
                    && e.getMessage() != null
                    && e.getMessage().startsWith("Failed to simulate")) {
                //the capture may not contain this command
                return;
            }
            throw e;
        }

        if (dataSource.isCrawling()) {
            return;
        }
        
        InServ3PARInstance instance = modelRoot.get3ParInstance();
        
        //compaction, dedup and compression are reported here depending on the version
        String releaseVersion = instance.getReleaseVersion();
        if (VersionComparator.compareVersions(releaseVersion, "3.3.1") >= 0) {
            CSVTable cpgSpaceTable = new CSVTable(commandResult.getOutput(), new String[] {"Id", "Name", "Warn%", "Base", "Snp", "Shared", "Free", "Total", "Compact", "Dedup", "Compress", "DataReduce", "Overprov"}, "showcpg -space");

            List<List<String>> cpgSpaceResults = cpgSpaceTable.getResultsData();
            
            if (cpgSpaceResults.isEmpty()) {
                return;
            }
            for (List<String> cpgResult : cpgSpaceResults) {
                // Values are read by fixed position. With the 3.3.1 header list, positions 8, 9
                // and 10 are Compact, Dedup and Compress.
                String name = cpgResult.get(1);

                CPG cpg = instance.getCPGs().getByName(name);
                
                if (cpg != null) {
                    cpg.setCompact(cpgResult.get(8));
                    cpg.setDedup(cpgResult.get(9));
                    cpg.setCompress(cpgResult.get(10));
                }
            }
        } else if (VersionComparator.compareVersions(releaseVersion, "3.2.1") >= 0) {
            // This header list has Total and Used three times each. Positions 9 and 10 are
            // Compaction and Dedup.
            CSVTable cpgSpaceTable = new CSVTable(commandResult.getOutput(), new String[] {"Id", "Name", "Warn%", "Total", "Used", "Total", "Used", "Total", "Used", "Compaction", "Dedup"}, "showcpg -space");

            List<List<String>> cpgSpaceResults = cpgSpaceTable.getResultsData();
            
            if (cpgSpaceResults.isEmpty()) {
                return;
            }
            for (List<String> cpgResult : cpgSpaceResults) {
                String name = cpgResult.get(1);

                CPG cpg = instance.getCPGs().getByName(name);
                
                if (cpg != null) {
                    cpg.setCompact(cpgResult.get(9));
                    cpg.setDedup(cpgResult.get(10));
                }
            }
        }
    }
    
    /**
     * Issues 'showflashcache -vv' only for release 3.2.1 or later, and ignores both its output and
     * its failures.
     */
    private void showFlashcache() {
        try {
            InServ3PARInstance instance = modelRoot.get3ParInstance();
            String releaseVersion = instance.getReleaseVersion();
            if (VersionComparator.compareVersions(releaseVersion, "3.2.1") >= 0) {
                retrieveCSVCommandResult("showflashcache -vv");
            }
        } catch (DataSourceErrorException dsee) {
            //output is not used; failures are ignored
        }
    }
    
    /**
     * Records free space overall, per device type, and per device type and RAID type, each from
     * its own showspace command. Device types come from the disks that were built.
     */
    private void buildFreeCapacities() {
        // A TreeSet removes duplicate device types and iterates them in enum order, so each type
        // is queried once.
        Set<PhysicalDisk.DeviceType> deviceTypes = new TreeSet<PhysicalDisk.DeviceType>();
        InServ3PARInstance inst = modelRoot.get3ParInstance();
        
        // With no disks known, every device type is queried instead of none.
        if (inst.getPhysicalDisks().isEmpty()) {
            deviceTypes.addAll(Arrays.asList(PhysicalDisk.DeviceType.values()));
        } else {
            for (PhysicalDisk physicalDisk : inst.getPhysicalDisks().values()) {
                deviceTypes.add(physicalDisk.getType());
            }
        }
        
        final String SHOWSPACE = "showspace";
        // A failure of any exception type is logged and the next command still runs, so one bad
        // command loses only that FreeCapacity entry.
        try {
            buildFreeCapacity(SHOWSPACE, null, null);
        } catch (Exception e) {
            logger.warn(PackageContext.getLogPrefix() + " - failed to run command: " +  SHOWSPACE);
        }
        
        // deviceTypes only has devtype for the disks that are present in the device
        for (PhysicalDisk.DeviceType deviceType : deviceTypes) {
            final StringBuilder command = new StringBuilder();
            //showspace -p -devtype nl
            command.append(SHOWSPACE).append(" -p -devtype ").append(deviceType);
            
            try {
                buildFreeCapacity(command.toString(), deviceType, null);
            } catch (Exception e) {
                logger.warn(PackageContext.getLogPrefix() + " - failed to run command: " +  command.toString());
            }
            
            // Each device type gets one command per RAID type. With D device types and R RAID
            // types, the method issues 1 + D×(1 + R) commands outside crawling, so two device
            // types and three RAID types make 9.
            for (LogicalDisk.RaidType raidType : LogicalDisk.RaidType.values()) {
                //showspace -t r1 -p -devtype fc
                command.setLength(0);
                // For a RAID type whose getCliType() gives 5, the command reads 'showspace -t r5
                // -p -devtype ' followed by the device type's toString().
                command.append(SHOWSPACE).append(" -t r").append(raidType.getCliType()).append(" -p -devtype ").append(deviceType);
                try {
                    buildFreeCapacity(command.toString(), deviceType, raidType);
                } catch (Exception e) {
                    logger.warn(PackageContext.getLogPrefix() + " - failed to run command: " +  command.toString());
                }
            }
        }
    }
    
    /**
     * While crawling, it returns before running the command, so none of the showspace commands are
     * issued in that mode. Otherwise it reads the CSV output line by line and uses only the first
     * line that is not blank, a dashed separator or the 'Raw' header. That line's first two comma
     * fields become the raw and usable free MB of a new FreeCapacity for the given device and RAID
     * type; the plain showspace call passes null for both. A RAID-6-only notice ends the scan
     * without creating an entry.
     */
    private void buildFreeCapacity(String command, PhysicalDisk.DeviceType deviceType, LogicalDisk.RaidType raidType) throws DataSourceErrorException, SchemaException {
        if (dataSource.isCrawling()) {
            return;
        }
        
        try {
            InServ3PARInstance inst = modelRoot.get3ParInstance();
            CommandResult cmd = retrieveCSVCommandResult(command);
            BufferedReader reader = new BufferedReader(new StringReader(cmd.getOutput()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("--") || line.startsWith("Raw")) {
                    continue;
                }
                if (line.contains("This system supports RAID-6 only")) {
                    break;
                }
                FreeCapacity freeCapacity = inst.createAndAddFreeCapacity(deviceType, raidType);
                String[] split = line.split(",");
                // Both fields must be integer MB values. A parse failure propagates to the caller,
                // which logs it.
                freeCapacity.setRawFreeMb(new Integer(split[0]));
                freeCapacity.setUsableFreeMb(new Integer(split[1]));
                break;
            }
        } catch (IOException e) {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "Failed to read license data from device", "'" + command + "' command output could not be read", e);
        }
    }
    
    /**
     * Creates every CPG listed by 'showcpg -r' and fills its capacities, choosing the column
     * layout by release version. While crawling, the command is issued but no CPG is created, and
     * an empty table also creates none.
     */
    private void buildCPGs() throws DataSourceErrorException, SchemaException {
        final String command = "showcpg -r";
        CommandResult commandResult = retrieveCSVCommandResult(command);

        if (dataSource.isCrawling()) {
            return;
        }
        CSVTable cpgTable = new CSVTable(commandResult.getOutput(), new String[] {"Id", "Name", "Warn%", "TPVVs", "CPVVs", "LDs", "TotMB", "RTotMB", "UseMB", "RUseMB", "VVs", "Type", "Usr", "Snp", "Total", "RTotal", "Used", "RUsed", "TDVVs", "Base", "RBase", "RSnp", "Free", "RFree"}, "showcpg -r");

        List<List<String>> cpgResults = cpgTable.getResultsData();
        if (cpgResults.isEmpty()) {
            return;
        }
        InServ3PARInstance instance = modelRoot.get3ParInstance();
        
        String releaseVersion = instance.getReleaseVersion();
        // From 3.3.1 the values come from fixed positions 8 to 15 and go into a Capacities331
        // record: base, snapshot, free and total, each followed by its raw counterpart.
        if (VersionComparator.compareVersions(releaseVersion, "3.3.1") >= 0) {
            for (List<String> cpgResult : cpgResults) {
                String id = cpgResult.get(0);
                String name = cpgResult.get(1);

                CPG cpg = instance.createAndAddCPG(Integer.parseInt(id));
                cpg.setName(name);
                
                CPG.Capacities331 capacities331 = new CPG.Capacities331();
                capacities331.baseMiB = parseValueAt(cpgResult, 8);
                capacities331.rawBaseMiB = parseValueAt(cpgResult, 9);
                capacities331.snapshotMiB = parseValueAt(cpgResult, 10);
                capacities331.rawSnapshotMiB = parseValueAt(cpgResult, 11);
                capacities331.freeMiB = parseValueAt(cpgResult, 12);
                capacities331.rawFreeMiB = parseValueAt(cpgResult, 13);
                capacities331.totalMiB = parseValueAt(cpgResult, 14);
                capacities331.rawTotalMiB = parseValueAt(cpgResult, 15);
                cpg.setCapacities331(capacities331);
            }
        } else {
        
            Integer idIndex = 0;
            Integer nameIndex = 1;
            
            Integer usrTotalIndex = null;
            Integer usrRawTotalIndex = null;
            Integer usrUsedIndex = null;
            Integer usrRawUsedIndex = null;
            Integer admTotalIndex = null;
            Integer admRawTotalIndex = null;
            Integer admUsedIndex = null;
            Integer admRawUsedIndex = null;
            Integer snpTotalIndex = null;
            Integer snpRawTotalIndex = null;
            Integer snpUsedIndex = null;
            Integer snpRawUsedIndex = null;
            // From 2.3.1 the positions are derived from the header map entry for 'Total', which
            // holds the last column with that name. Admin space starts there, snapshot space four
            // columns earlier and user space eight columns earlier, and each group is total, raw
            // total, used and raw used. If Total is at 14, user is 6 to 9, snapshot 10 to 13 and
            // admin 14 to 17.
            if (VersionComparator.compareVersions(releaseVersion, "2.3.1") >= 0) {
                admTotalIndex = cpgTable.getIndexByColumnName("Total");
                admRawTotalIndex = admTotalIndex + 1;
                admUsedIndex = admTotalIndex + 2;
                admRawUsedIndex = admTotalIndex + 3;
                usrTotalIndex = admTotalIndex - 8;
                usrRawTotalIndex = admRawTotalIndex - 8;
                usrUsedIndex = admUsedIndex - 8;
                usrRawUsedIndex = admRawUsedIndex - 8;
                snpTotalIndex = admTotalIndex - 4;
                snpRawTotalIndex = admRawTotalIndex - 4;
                snpUsedIndex = admUsedIndex - 4;
                snpRawUsedIndex = admRawUsedIndex - 4;
            } else {
                // Before 2.3.1, fixed positions are used and no user-data columns are read, so the
                // user capacities stay unset.
                admTotalIndex = 6;
                admRawTotalIndex = 7;
                admUsedIndex = 8;
                admRawUsedIndex = 9;
                snpTotalIndex = 11;
                snpRawTotalIndex = 12;
                snpUsedIndex = 13;
                snpRawUsedIndex = 14;
            }
    
            for (List<String> cpgResult : cpgResults) {
                String id = cpgResult.get(idIndex);

                CPG cpg = instance.createAndAddCPG(Integer.parseInt(id));
                cpg.setName(cpgResult.get(nameIndex));
                
                if (usrTotalIndex != null) {
                    cpg.getUserDataCapacities().setTotalMB(parseValueAt(cpgResult, usrTotalIndex));
                }
                if (usrRawTotalIndex != null) {
                    cpg.getUserDataCapacities().setRawTotalMB(parseValueAt(cpgResult, usrRawTotalIndex));
                }
                if (usrUsedIndex != null) {
                    cpg.getUserDataCapacities().setUsedMB(parseValueAt(cpgResult, usrUsedIndex));
                }
                if (usrRawUsedIndex != null) {
                    cpg.getUserDataCapacities().setRawUsedMB(parseValueAt(cpgResult, usrRawUsedIndex));
                }
                
                cpg.getSnapDataCapacities().setTotalMB(parseValueAt(cpgResult, snpTotalIndex));
                cpg.getSnapDataCapacities().setRawTotalMB(parseValueAt(cpgResult, snpRawTotalIndex));
                cpg.getSnapDataCapacities().setUsedMB(parseValueAt(cpgResult, snpUsedIndex));
                cpg.getSnapDataCapacities().setRawUsedMB(parseValueAt(cpgResult, snpRawUsedIndex));
                
                cpg.getSnapAdminCapacities().setTotalMB(parseValueAt(cpgResult, admTotalIndex));
                cpg.getSnapAdminCapacities().setRawTotalMB(parseValueAt(cpgResult, admRawTotalIndex));
                cpg.getSnapAdminCapacities().setUsedMB(parseValueAt(cpgResult, admUsedIndex));
                cpg.getSnapAdminCapacities().setRawUsedMB(parseValueAt(cpgResult, admRawUsedIndex));
            }
        }
    }

    /**
     * Every cell read this way must be a plain integer. A '-' or empty cell throws
     * NumberFormatException out of the build.
     */
    private Long parseValueAt(List<String> dataList, int index) {
        return Long.parseLong(dataList.get(index));
    }
    
    /**
     * Adds node details in three version-gated steps that share idToNode. The first step creates
     * the nodes, and the other two only update nodes found in that map. The release version is cut
     * to its first five characters before the comparisons.
     */
    private void buildNodes() throws DataSourceErrorException, SchemaException {
        InServ3PARInstance inst = modelRoot.get3ParInstance();
        Map<Integer, Node> idToNode = new HashMap<Integer, Node>();
        String version = inst.getReleaseVersion();

        if (version.length() > 5) version = version.substring(0, 5);

        if (VersionComparator.compareVersions(version, "2.2.2") >= 0) {
            buildNodesAndPopulateCPU(idToNode);
        }
        // The MCU step also depends on the model; see isNodeMcuSupported.
        if (VersionComparator.compareVersions(version, "3.1.1") >= 0 && isNodeMcuSupported(inst.getModel())) {
            populateNodeModelAndVersion(idToNode);
        }
        
        if (VersionComparator.compareVersions(version, "3.2.1") >= 0) {
            populateNodeUpTime(idToNode);
        }
    }

    /**
     * Looks only at the last whitespace-separated word of the model, and rejects words that start
     * with E, F, S or T. For example, 'Model X9' gives 'X9', which passes, while 'Model S9' gives
     * 'S9', which does not. The test is case-sensitive.
     */
    private boolean isNodeMcuSupported(String model) {
        String[] elements = model.split("\\s+");
        String modelType = elements[elements.length - 1].trim();
        if ((modelType.startsWith("E")) ||
                (modelType.startsWith("F")) ||
                (modelType.startsWith("S")) ||
                (modelType.startsWith("T"))) {
            return false;
        }
        return true;
    }

    /**
     * This method collects information about nodes and populates Node objects for InServ3PARModelRoot.
     * Also, it populates the number of CPUs and CPU Speed (if command output supplies that information) for
     * each Node.
     *
     * @param idToNode
     * @throws DataSourceErrorException
     * @throws SchemaException
     */
    private void buildNodesAndPopulateCPU(Map<Integer, Node> idToNode) throws DataSourceErrorException, SchemaException {
        InServ3PARInstance inst = modelRoot.get3ParInstance();
        CSVTable nodeBasic;
        CSVTable nodesCPU;
        try {
             // shownode is parsed with the known header list. 'shownode -cpu' takes its first line
             // as the header, and CSVTable steps over a '----CPUs----' banner line in that case.
             nodeBasic = new CSVTable(retrieveCSVCommandResult("shownode").getOutput(), new String[] {"Node", "Name", "State", "Master", "InCluster", "Service_LED", "LED", "Mem", "Available"}, "shownode");
             nodesCPU = retrieveCommandCSVTable("shownode -cpu");
        } catch (DataSourceErrorException e) {
            // If either command is missing from a simulation capture, no nodes are built.
            if (dataSource.isSimulating()
                    && e.getMessage().contains("Failed to simulate execution")) {
                return;
            }
            throw e;
        }

        if (dataSource.isCrawling()) {
            return;
        }

        List<List<String>> nodeBasicResults = nodeBasic.getResultsData();
        List<List<String>> nodesCPUResults = nodesCPU.getResultsData();

        // At least one node is required; an empty shownode table is reported as unexpected device
        // data.
        if (nodeBasicResults.size() == 0) {
            String nonodesMsg = "shownode returned 0 nodes";
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, nonodesMsg, nonodesMsg);
        }

        // gather basic information about nodes
        Integer idIndex = nodeBasic.getIndexByColumnName("NODE");
        Integer nameIndex = nodeBasic.getIndexByColumnName("NAME");
        Integer stateIndex = nodeBasic.getIndexByColumnName("STATE");
        Integer masterIndex = nodeBasic.getIndexByColumnName("MASTER");
        Integer inClusterIndex = nodeBasic.getIndexByColumnName("INCLUSTER");
        Integer controlMemIndex = nodeBasic.getIndexByColumnName("MEM");

        for (List<String> nodeResult : nodeBasicResults) {
            int id = Integer.parseInt(nodeResult.get(idIndex));
            String name = nodeResult.get(nameIndex);
            Node.NodeState state = Node.getState(nodeResult.get(stateIndex));
            String master = nodeResult.get(masterIndex);
            String inCluster = nodeResult.get(inClusterIndex);
            Integer controlMemMB = Integer.parseInt(nodeResult.get(controlMemIndex));

            Node node = inst.createAndAddNode(id, name);
            idToNode.put(id, node);
            node.setState(state);
            // These flags are true only for the exact text 'Yes'.
            node.setMaster("Yes".equals(master));
            node.setInCluster("Yes".equals(inCluster));
            node.setControlMemMB(controlMemMB);
        }

        // gather cpu information about nodes
        idIndex = nodesCPU.getIndexByColumnName("NODE");

        Integer cpuMhzIndex = null;

        //CPUSpeed may be missing from the output, so this index value may be null
        cpuMhzIndex = nodesCPU.getIndexByColumnName("CPUSPEED");

        // 'shownode -cpu' lists one row per CPU, so the count is built by incrementing: a node
        // that appears in four rows ends with cpuNum 4. For each node, the CPU speed from its last
        // row is the one kept.
        for (List<String> nodeResult : nodesCPUResults) {
            int id = Integer.parseInt(nodeResult.get(idIndex));
            Integer cpuMhz = null;
            if (cpuMhzIndex != null) {
                cpuMhz = Integer.parseInt(nodeResult.get(cpuMhzIndex));
            }

            Node node = idToNode.get(id);
            Integer cpuNum = node.getCpuNum();
            if (cpuNum == null) {
                node.setCpuNum(1);
            } else {
                node.setCpuNum(cpuNum + 1);
            }
            if (cpuMhz != null) {
                node.setCpuMhz(cpuMhz);
            }
        }
    }

    /**
     * This method collects information about model and firmware version associated with each node of storage system.
     * It is only called for versions 3.1.1 or higher and for models supporting "shownode -mcu".
     *
     * @param idToNode
     * @throws DataSourceErrorException
     */
    private void populateNodeModelAndVersion(Map<Integer, Node> idToNode) throws DataSourceErrorException {
        CSVTable nodesMCU;
        try {
            nodesMCU = retrieveCommandCSVTable("shownode -mcu");

        } catch (DataSourceErrorException e) {
            if (dataSource.isSimulating()
                    && e.getMessage().contains("Failed to simulate execution")) {
                return;
            }
            throw e;
        }

        if (dataSource.isCrawling()) {
            return;
        }

        List<List<String>> nodesMCUResults = nodesMCU.getResultsData();

        Integer idIndex = nodesMCU.getIndexByColumnName("NODE");
        Integer modelIndex = nodesMCU.getIndexByColumnName("MODEL");
        Integer versionIndex = nodesMCU.getIndexByColumnName("FIRMWARE");

        // Rows are matched to nodes by the NODE column, and the MODEL and FIRMWARE cells are
        // stored unparsed.
        for (List<String> nodeResult : nodesMCUResults) {
            int id = Integer.parseInt(nodeResult.get(idIndex));
            String model = nodeResult.get(modelIndex);
            String firmwareVersion = nodeResult.get(versionIndex);
            Node node = idToNode.get(id);
            node.setModel(model);
            node.setVersion(firmwareVersion);
        }
    }


    /**
     * method to populate node attributes with uptime
     *
     * @param idToNode
     * @throws DataSourceErrorException
     */
    private void populateNodeUpTime(Map<Integer, Node> idToNode) throws DataSourceErrorException {
        CSVTable nodesUpTime;
        try {
            nodesUpTime = retrieveCommandCSVTable("shownode -uptime");

        } catch (DataSourceErrorException e) {
            if (dataSource.isSimulating()
                    && e.getMessage().contains("Failed to simulate execution")) {
                return;
            }
            throw e;
        }

        if (dataSource.isCrawling()) {
            return;
        }

        List<List<String>> nodesUpTimeResults = nodesUpTime.getResultsData();

        Integer idIndex = nodesUpTime.getIndexByColumnName("NODE");
        // The header is looked up as 'UP SINCE' with its inner space, because cleanHeader trims
        // but keeps inner spaces.
        Integer upTimeIndex = nodesUpTime.getIndexByColumnName("UP SINCE");


        for (List<String> nodeResult : nodesUpTimeResults) {
            int id = Integer.parseInt(nodeResult.get(idIndex));

            // Times are expected as 'yyyy-MM-dd HH:mm:ss' followed by a zone name, and the system
            // default zone is given to the formatter.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");

            //The JVM parses time zone abbreviations weirdly, so replace CEST with one that parses
            String nodeResultZonedTime = nodeResult.get(upTimeIndex).contains("CEST")
                    ? nodeResult.get(upTimeIndex).replace("CEST", "EET")
                    : nodeResult.get(upTimeIndex);

            ZonedDateTime zdt;
            try {
                zdt = ZonedDateTime.parse(nodeResultZonedTime, formatter.withZone(ZoneId.systemDefault()));
            } catch (DateTimeParseException e) {
                //the zone may be given as a numeric offset instead
                if (e.getMessage() != null
                        && e.getMessage().contains("could not be parsed at index 20")) {
                    formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss X");
                    zdt = ZonedDateTime.parse(nodeResultZonedTime, formatter.withZone(ZoneId.systemDefault()));
                } else {
                    throw e;
                }
            }

            if (zdt != null) {
                // The stored uptime is the start time as epoch milliseconds, not a duration.
                Long upTime = zdt.toInstant().toEpochMilli();
                Node node = idToNode.get(id);
                node.setUpTime(upTime);
            }
        }
    }

    /**
     * Builds remote copies from the CSV form of showrcopy. Lines are skipped until the 'Group
     * Information' section, and from there each group is handled in turn. Empty output and error
     * output are only logged as warnings, leaving the instance with no remote copies.
     */
    private void buildRemoteCopies() throws DataSourceErrorException {
        CommandResult remoteCopiesResult = retrieveCSVCommandResult("showrcopy");
        String output = remoteCopiesResult.getOutput();
        if (output.isEmpty()) {
            String msg = "No remote copies found running command: showrcopy";
            logger.warn(msg);
            return;
        }
        if (output.startsWith("<ERROR>")) {
            // For the output '<ERROR>text</ERROR>', the message is the part between the first '>'
            // and the last '<', that is 'text'.
            String msg = output.substring(output.indexOf('>') + 1, output.lastIndexOf('<'));
            logger.warn(msg);
            return;
        }

        InServ3PARInstance instance = modelRoot.get3ParInstance();
        // localIP carries the instance serial number and is stored on each remote copy as the
        // local side.
        String localIP = instance.getSerialNumber();
        CLIReader reader = new CLIReader(new StringReader(output), null);

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // skip until the group information header
                if (line.trim().length() == 0 || (!"Group Information".equalsIgnoreCase(line))) {
                    continue;
                }
                reader.skipBlankLines();

                // Each pass reads a group's header line, then handleGroupInformation reads that
                // group's values line and its volume rows. The handler ends a group when it meets
                // a line starting with 'name' and calls reuseCachedLineOnce on the reader.
                while ((line = reader.readLine()) != null) {
                    handleGroupInformation(instance, reader, localIP);
                }
            }
        } catch (IOException e) {
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR, e.getMessage(), e.getMessage());
        }
    }

    /**
     * Parses one remote copy group: a values line giving target, role and mode, then, after blank
     * lines, a volume header and one row per volume pair, with a RemoteCopy built for each row.
     * Fewer than five group fields, or fewer than six volume fields, log an error and end the
     * group.
     */
    private void handleGroupInformation(InServ3PARInstance instance, CLIReader reader, String localIP) throws IOException {
        String line = reader.readLine();
        if (line == null) {
            return;
        }

        // Name,Target,Status,Role,Mode,Options
        String[] values = line.split("(\\s*)(,)(\\s*)");
        // The split pattern takes a comma with any whitespace around it as the delimiter, so 'g ,
        // t , s , r , m' yields the five fields g, t, s, r and m.
        if (values.length < 5) {
            logger.error("Error parsing Remote Copy Group Information. Expecting 5 values, but found " + values.length + ":" + line);
            return;
        }

        String targetStorageName = values[1];
        // skip status
        String groupRole = values[3];
        String mode = values[4];

        reader.skipBlankLines();

        // LocalVV,ID,RemoteVV,ID,SyncStatus,LastSyncTime
        line = reader.readLine();
        // The readLine just before this loop discards the volume header row.
        while ((line = reader.readLine()) != null) {
            if (StringUtils.isBlank(line)) {
                continue;
            }
            // A line starting with 'name', in any case, is the header of the next group.
            if (StringUtils.startsWith(line.toLowerCase(), "name")) {
                reader.reuseCachedLineOnce();
                return;
            }

            values = line.split("(\\s*)(,)(\\s*)");
            if (values.length < 6) {
                logger.error("Error parsing Remote Copy Virtual Machine Information. Expecting 6 values, but found " + values.length + ":" + line);
                return;
            }

            String localName = values[0];
            // skip local id
            String remoteName = values[2];
            // skip remote id

            // SyncStatus may be followed by a timestamp; keep only the first word
            String syncStatus = values[4].split(" ")[0];

            // Each volume row becomes one RemoteCopy that repeats the group's target, mode and
            // role.
            buildRemoteCopy(instance, targetStorageName, localName, localIP, remoteName, syncStatus, mode, groupRole);
        }
    }

    /**
     * Creates the remote copy through the instance from the local and remote volume names, the
     * local serial number and the target name. It then sets the raw mode, raw sync status and
     * group role, and also adds the copy to the instance's remote copy collection.
     */
    private void buildRemoteCopy(InServ3PARInstance instance, String targetStorageName,
                                 String localName, String localIP, String remoteName, String syncStatus, String mode, String groupRole) {
        RemoteCopy remoteCopy = instance.createAndAddRemoteCopy(localName, remoteName,
                localIP, targetStorageName);

        remoteCopy.setRawMode(mode);
        remoteCopy.setRawSyncStatus(syncStatus);
        remoteCopy.setGroupRole(groupRole);
        instance.getRemoteCopies().add(remoteCopy);

    }

    /**
     * Issues five remote copy listings and discards their output. Each has its own try block, so
     * one failure does not skip the rest.
     */
    private void showRemoteCopies(){
        try {
            retrieveCommandCSVTable("showrcopy");
        } catch (DataSourceErrorException e) {
            //output is not used; failures are ignored
        }
        
        try {
            retrieveCommandCSVTable("showrcopy -d");
        } catch (DataSourceErrorException e) {
            //output is not used; failures are ignored
        }
        
        try {
            retrieveCommandCSVTable("showrctransport");
        } catch (DataSourceErrorException e) {
            //output is not used; failures are ignored
        }
        
        try {
            retrieveCommandCSVTable("showrctransport -rcip");
        } catch (DataSourceErrorException e) {
            //output is not used; failures are ignored
        }
        
        try {
            retrieveCommandCSVTable("showrctransport -rcfc");
        } catch (DataSourceErrorException e) {
            //output is not used; failures are ignored
        }
    }
    
    /**
     * Reads 'showspare' by fixed positions, with the physical disk id in column 0 and the logical
     * disk name in column 2. It adds a spare chunklet named after that logical disk to the
     * matching physical disk. Disks not built earlier are logged and skipped, so this must run
     * after buildPhysicalDisks.
     */
    private void buildSpare() throws SchemaException, DataSourceErrorException {
        CSVTable spareTable = retrieveCommandCSVTable("showspare");

        if (dataSource.isCrawling()) {
            return;
        }
        List<List<String>> spareResults = spareTable.getResultsData();

        if (spareResults.isEmpty()) {
            return;
        }
        InServ3PARInstance inst = modelRoot.get3ParInstance();

        int pdIdIndex = 0;
        int ldNameIndex = 2;

        for (List<String> cpgResult : spareResults) {
            String pdId = cpgResult.get(pdIdIndex);
            String ldName = cpgResult.get(ldNameIndex);

            // Integer.valueOf needs a numeric id. The key combines it with the instance key, as
            // buildPhysicalDisk does.
            PhysicalDisk.PhysicalDiskKey pdKey = new PhysicalDisk.PhysicalDiskKey(inst.getKey(), Integer.valueOf(pdId));
            PhysicalDisk pd = inst.getPhysicalDisks().get(pdKey);
            if (pd != null) {
                pd.createAndAddSpareChunklet(ldName);
            } else {
                logger.warn("Disk " + pdId + " does not exist for spare chunklet.");
            }
        }
    }
    
    /**
     * Only release 3.1.2 or later gets showaocfg. The instance flag saying the command was run is
     * set only after the policies are built without error. A simulation capture missing the
     * command leaves the flag unset and is not an error.
     */
    private void buildTiering() throws SchemaException, DataSourceErrorException {
        if (VersionComparator.compareVersions(modelRoot.get3ParInstance().getReleaseVersion(), 
                MIN_ADAPTIVE_OPTIMIZATION_VERSION) >= 0) {
            try {
                buildAdaptiveOptimizationPolicies();
                modelRoot.get3ParInstance().setAdaptiveOptimizationCommandRun(true);
            } catch (DataSourceErrorException e) {
                if (PackageContext.isSimulating() && e.getMessage().contains("Failed to simulate")) {
                    return;
                }
                throw e;
            }
        }
    }
    
    /**
     * Creates one configuration per showaocfg row, each with exactly three tiers. For tier t, the
     * CPG name is in column 2 + t, the warning in column 5 + t and the limit in column 8 + t. With
     * the sample row, tier 1 reads 'r5cpg2', '50' and '20', while tier 0 reads '-' in all three
     * columns and so keeps every value unset.
     */
    private void buildAdaptiveOptimizationPolicies() throws SchemaException, DataSourceErrorException {
        final String command = "showaocfg";
        CommandResult commandResult = retrieveCSVCommandResult(command);
        // Sample showaocfg output
        // Id,Name,T0,T1,T2,T0Wn%,T1Wn%,T2Wn%,T0Lim%,T1Lim%,T2Lim%,Mode
        // 1,cpgtestsso,-,r5cpg2,r6volcpg,-,50,50,-,20,30,Balanced

        if (dataSource.isCrawling()) {
            return;
        }
        CSVTable adaptiveOptimizationTable = new CSVTable(commandResult.getOutput(), new String[] {"Id", "Name", "T0", "T1", "T2", "T0Wn%", "T1Wn%", "T2Wn%", "T0Lim%", "T1Lim%", "T2Lim%", "Mode"}, "showaocfg");

        List<List<String>> aoResults = adaptiveOptimizationTable.getResultsData();
        if (aoResults.isEmpty()) {
            return;
        }
        InServ3PARInstance inst = modelRoot.get3ParInstance();

        int idIndex = 0;
        int nameIndex = 1;

        int tier0CfgIndex = 2;
        int modeIndex = 11;

        for (List<String> aoResult : aoResults) {
            String id = aoResult.get(idIndex);

            AdaptiveOptimizationConfiguration aoConfig = inst.createAndAddAOConfiguration(Integer.parseInt(id));
            aoConfig.setName(aoResult.get(nameIndex));
            aoConfig.setMode(aoResult.get(modeIndex));

            // All three tiers are always created; a cell starting with "-" leaves that value unset.
            for (int tierLevel = 0; tierLevel <= 2; tierLevel++) {
                AdaptiveOptimizationTier tier = aoConfig.createAndAddAOTier(tierLevel);

                String cpgName = aoResult.get(tier0CfgIndex + tierLevel);
                String warn = aoResult.get(tier0CfgIndex + tierLevel + 3);
                String limit = aoResult.get(tier0CfgIndex + tierLevel + 6);
                if (!cpgName.startsWith("-")) {
                    tier.setCpgName(cpgName);
                }
                if (!warn.startsWith("-")) {
                    tier.setWarn(warn);
                }
                if (!limit.startsWith("-")) {
                    tier.setLimit(limit);
                }
            }
        }
    }

    /**
     * Creates or updates a volume for every 'showvv -r' row, setting its name, CPG name, type,
     * provisioning and capacities. The column layout is chosen by release version: from 2.3.1 the
     * capacities come from fixed positions, while older versions look them up by header name.
     */
    private void buildVirtualVolumes() throws DataSourceErrorException, SchemaException {
        CommandResult vvResult = retrieveCSVCommandResult("showvv -r");
        InServ3PARInstance inst = modelRoot.get3ParInstance();
        CSVTable virtualVolumes;

        Integer vsizeIndex;
        Integer userDataIndex;
        Integer userDataRawIndex;
        Integer snapDataIndex;
        Integer snapDataRawIndex;
        Integer snapAdminIndex;
        Integer snapAdminRawIndex;
        
        String ver = inst.getReleaseVersion();
        if (VersionComparator.compareVersions(ver, "2.3.1") >= 0) {
            if (VersionComparator.compareVersions(ver, "3.3.1") >= 0) {
                virtualVolumes = new CSVTable(vvResult.getOutput(), new String[] {"Id", "Name", "Prov", "Compr", "Dedup","Type", "RawRsvd", "Rsvd", "VSize", "CPGname", "AWrn%", "ALim%", "AdmMB", "RAdmMB", "SnapMB", "RSnapMB", "UserMB", "RUserMB"}, "showvv -r");

                // From 3.3.1 there are no snapshot-admin values, so those indexes stay null and
                // the admin capacities are left unset. Position 12 is read as the virtual size.
                snapAdminIndex = null;
                snapAdminRawIndex= null;
                snapDataIndex = 9;
                snapDataRawIndex = 8;
                userDataIndex = 11;
                userDataRawIndex = 10;
                vsizeIndex = 12;                
            } else {
                virtualVolumes = new CSVTable(vvResult.getOutput(), new String[] {"Id", "Name", "Prov", "Type", "RawRsvd", "Rsvd", "VSize", "CPGname", "AWrn%", "ALim%", "AdmMB", "RAdmMB", "SnapMB", "RSnapMB", "UserMB", "RUserMB"}, "showvv -r");
                snapAdminIndex = 5;
                snapAdminRawIndex= 4;
                snapDataIndex = 7;
                snapDataRawIndex = 6;
                userDataIndex = 9;
                userDataRawIndex = 8;
                vsizeIndex = 12;
            }
        } else {
            virtualVolumes = new CSVTable(vvResult.getOutput(), new String[] {"Id", "Name", "Prov", "Type", "RawRsvd", "Rsvd", "VSize", "CPGname", "AWrn%", "ALim%", "AdmMB", "RAdmMB", "SnapMB", "RSnapMB", "UserMB", "RUserMB"}, "showvv -r");
            snapAdminIndex = virtualVolumes.getIndexByColumnName("ADMMB");
            snapAdminRawIndex= virtualVolumes.getIndexByColumnName("RADMMB");
            snapDataIndex = virtualVolumes.getIndexByColumnName("SNAPMB");
            snapDataRawIndex = virtualVolumes.getIndexByColumnName("RSNAPMB");
            userDataIndex = virtualVolumes.getIndexByColumnName("USERMB");
            userDataRawIndex = virtualVolumes.getIndexByColumnName("RUSERMB");
            // Older versions have no VSize here, so the virtual size may come later from showvv's
            // VirtMB.
            vsizeIndex = null;
        }

        List<List<String>> resultList = virtualVolumes.getResultsData();
        if (resultList.isEmpty()) {
            return;
        }
        Integer idIndex = virtualVolumes.getIndexByColumnName("ID");
        Integer nameIndex = virtualVolumes.getIndexByColumnName("NAME");
        // CPGNAME and PROV are optional columns. When one is absent, the CPG name or provisioning
        // stays unset.
        Integer cpgIndex = virtualVolumes.getIndexByColumnName(true, "CPGNAME");
        Integer provIndex = virtualVolumes.getIndexByColumnName(true, "PROV");
        Integer typeIndex = virtualVolumes.getIndexByColumnName("TYPE");

        InServ3PARInstance.Inspire3PARInstanceKey instKey = inst.getKey();

        for (List<String> vvolume : resultList) {
            

            String id = vvolume.get(idIndex);
            int vvId = Integer.parseInt(id);

            VirtualVolume.VolumeKey vvKey = new VirtualVolume.VolumeKey(instKey, vvId);
            VirtualVolume vv = modelRoot.get3ParInstance().getVirtualVolumes().get(vvKey);
            
            // An existing volume with the same key is reused, so a repeated row updates the volume
            // instead of adding another.
            if (vv == null) {
                vv = modelRoot.get3ParInstance().createAndAddVirtualVolume(vvId);
            }
            
            String name = vvolume.get(nameIndex).trim();
            vv.setName(name);

            if (cpgIndex != null) {
                String cpgName = vvolume.get(cpgIndex);
                // '---' in the CPG column means no CPG. Such volumes are candidates for the direct
                // logical disk mapping built later.
                if (!NONE.equals(cpgName)) {
                    vv.setCpgName(cpgName);
                }
            }
            
            if (dataSource.isCrawling()) {
                continue;
            }

            String type = vvolume.get(typeIndex);
            String volumeType = removeQuotes(type);
            VirtualVolume.VolumeType vvType = VirtualVolume.getVolumeType(volumeType);
            vv.setRawType(type);
            vv.setType(vvType);
            
            if (provIndex != null) {
                String provisioning = vvolume.get(provIndex);
                vv.setRawProvisioning(provisioning);
                VirtualVolume.VolumeType vvProvisioning = VirtualVolume.getVolumeType(provisioning);
                // When a Prov column exists, the type derived from it replaces the one derived
                // from Type, while the raw Type text is still kept.
                vv.setType(vvProvisioning);
            }
            
            
            if (snapAdminIndex != null) {
                String snapAdminMB = vvolume.get(snapAdminIndex);
                if (snapAdminMB.startsWith("-")) {
                    snapAdminMB = "0";
                }
                vv.getSnapAdminCapacities().setTotalCapacity(Capacity.create(Long.parseLong(snapAdminMB), Capacity.Unit.MB_1024));
            }
            if (snapAdminRawIndex != null) {
                String snapAdminRawMB = vvolume.get(snapAdminRawIndex);
                if (snapAdminRawMB.startsWith("-")) {
                    snapAdminRawMB = "0";
                }
                vv.getSnapAdminCapacities().setRawCapacity(Capacity.create(Long.parseLong(snapAdminRawMB), Capacity.Unit.MB_1024));
            }
            
            String snapDataMB = vvolume.get(snapDataIndex);
            String snapDataRawMB = vvolume.get(snapDataRawIndex);
            String userDataMB = vvolume.get(userDataIndex);
            String userDataRawMB = vvolume.get(userDataRawIndex);

            // sometimes capacities for thin provisioned vv is just
            // "-"
            if (snapDataMB.startsWith("-")) {
                // Only the first character is checked, so any cell beginning with '-' becomes 0
                // MB.
                snapDataMB = "0";
            }
            if (snapDataRawMB.startsWith("-")) {
                snapDataRawMB = "0";
            }
            if (userDataMB.startsWith("-")) {
                userDataMB = "0";
            }
            if (userDataRawMB.startsWith("-")) {
                userDataRawMB = "0";
            }

            vv.getSnapDataCapacities().setTotalCapacity(Capacity.create(Long.parseLong(snapDataMB), Capacity.Unit.MB_1024));
            vv.getSnapDataCapacities().setRawCapacity(Capacity.create(Long.parseLong(snapDataRawMB), Capacity.Unit.MB_1024));
            vv.getUserDataCapacities().setTotalCapacity(Capacity.create(Long.parseLong(userDataMB), Capacity.Unit.MB_1024));
            vv.getUserDataCapacities().setRawCapacity(Capacity.create(Long.parseLong(userDataRawMB), Capacity.Unit.MB_1024));
            
            if (vsizeIndex != null) {
                String virtualSizeMB = vvolume.get(vsizeIndex);
                // VSize gets no dash handling, so it must be numeric.
                vv.setVirtualSpace(Capacity.create(Long.parseLong(virtualSizeMB), Capacity.Unit.MB_1024));
            }
        }
    }

    /**
     * Sets each known volume's user and snapshot CPG names from 'showvv -cpgalloc' and adds the
     * volume key to each named CPG. A nonzero exit code skips the whole step. Cells starting with
     * '-' mean no CPG, and a CPG name that buildCPGs did not build is stored on the volume but not
     * linked.
     */
    private void buildVirtualVolumeCPGAllocation() throws DataSourceErrorException {
        final String command = "showvv -cpgalloc";
        CommandResult vvResult = retrieveCSVCommandResult(command);

        int exitCode = vvResult.getExitCode();
        if (exitCode != 0) {
            // skip this since it may fail
            return;
        }

        CSVTable virtualVolumes = new CSVTable(vvResult.getOutput(), command);
        List<List<String>> vvResults = virtualVolumes.getResultsData();
        if (vvResults.isEmpty()) {
            return;
        }

        Integer idIndex = virtualVolumes.getIndexByColumnName("ID");
        // Both the spaced and unspaced forms of the column names are accepted.
        Integer userIndex = virtualVolumes.getIndexByColumnName("USRCPG", "USR CPG");
        Integer snapIndex = virtualVolumes.getIndexByColumnName("SNPCPG", "SNP CPG");

        InServ3PARInstance inst = modelRoot.get3ParInstance();
        InServ3PARInstance.Inspire3PARInstanceKey instKey = inst.getKey();

        for (List<String> result : vvResults) {
            String id = result.get(idIndex);
            int vvId = Integer.parseInt(id);

            VirtualVolume.VolumeKey vvKey = new VirtualVolume.VolumeKey(instKey, vvId);
            VirtualVolume vv = modelRoot.get3ParInstance().getVirtualVolumes().get(vvKey);
            if (vv == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("skipping virtual volume (showvv -cpgalloc): " + vvId);
                }
                continue;
            }

            String userCPG = result.get(userIndex);
            if (!userCPG.startsWith("-")) {
                vv.setUserCpgName(userCPG);

                CPG cpg = inst.getCPGs().getByName(userCPG);
                if (cpg != null) {
                    cpg.getVVKeys().add(vv.getKey());
                }
            }

            String snapCPG = result.get(snapIndex);
            if (!snapCPG.startsWith("-")) {
                vv.setSnapCpgName(snapCPG);

                CPG cpg = inst.getCPGs().getByName(snapCPG);
                if (cpg != null) {
                    cpg.getVVKeys().add(vv.getKey());
                }
            }
        }
    }

    /**
     * Runs showvvmap for each volume for which Utils.getCPGNames gives an empty collection, which
     * builds that volume's direct logical disk map. Each such volume costs one command, so the
     * number of commands grows with the number of volumes that have no CPG.
     */
    private void buildNonCpgVirtualVolumeLogicalDiskMaps() throws DataSourceErrorException, SchemaException {
        InServ3PARInstance inst = modelRoot.get3ParInstance();

        // process all vvs
        for (VirtualVolume vv : inst.getVirtualVolumes().values()) {
            // only interested in vvs that have no CPG, this is the
            // only case where vvs are directly mapped to ldisks
            if (Utils.getCPGNames(vv).isEmpty()) {
                buildVirtualVolumeLogicalDisks(vv.getName(), vv);
            }
        }
    }

    /**
     * Adds base volume links, virtual size and read/write mode from plain 'showvv' to volumes that
     * buildVirtualVolumes built, skipping unknown ids. The header list is the union of three
     * layouts, so any one of them is accepted as the header line. The BSID, VIRTMB and RD columns
     * are optional and are read only when present.
     */
    private void buildVirtualVolumesAdditionalInfo() throws DataSourceErrorException {
        final String command = "showvv";
        CommandResult vvResult = retrieveCSVCommandResult(command);

        if (dataSource.isCrawling()) {
            return;
        }
        // the showvv header differs between CLI versions, so accept any of these columns
        String[] potentialHeaders = new String[] {
                "Id", "Name", "Domain", "Type", "CopyOf", "BsId",
                "VirtMB", "AdmMB", "SnapMB", "UserMB", "MB",
                "RD", "%Adm", "%Virt", "%Snap", "TimeCalculated",
                "State",
                "Id", "Name", "Prov", "Type", "CopyOf", "BsId", "Rd", "Detailed_State", "Adm", "Snp", "Usr", "VSize",
                "Id", "Name", "Prov", "Compr", "Dedup", "Type", "CopyOf", "BsId", "Rd", "Detailed_State", "Snp", "Usr", "VSize"};
        CSVTable virtualVolumes = new CSVTable(vvResult.getOutput(), potentialHeaders, command);

        List<List<String>> vvResults = virtualVolumes.getResultsData();
        if (vvResults.isEmpty()) {
            return;
        }

        Integer idIndex = virtualVolumes.getIndexByColumnName("ID");
        Integer baseIdIndex = virtualVolumes.getIndexByColumnName(true, "BSID");
        Integer virtualMBIndex = virtualVolumes.getIndexByColumnName(true, "VIRTMB");
        Integer modeIndex = virtualVolumes.getIndexByColumnName(true, "RD");

        InServ3PARInstance inst = modelRoot.get3ParInstance();
        InServ3PARInstance.Inspire3PARInstanceKey instKey = inst.getKey();

        for (List<String> vvolume : vvResults) {
            String id = vvolume.get(idIndex);
            int vvId = Integer.parseInt(id);

            VirtualVolume.VolumeKey vvKey = new VirtualVolume.VolumeKey(instKey, vvId);
            VirtualVolume vv = modelRoot.get3ParInstance().getVirtualVolumes().get(vvKey);
            if (vv == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("skipping virtual volume (showvv): " + vvId);
                }
                continue;
            }

            if (baseIdIndex != null) {
                String baseId = vvolume.get(baseIdIndex);

                final VirtualVolume.VolumeKey baseKey = new VirtualVolume.VolumeKey(instKey, Integer.parseInt(baseId));
                vv.setBaseVolumeKey(baseKey);

                // A volume whose base id differs from its own id is recorded as a replica on the
                // base volume. A volume that is its own base keeps only the base key.
                if (!baseKey.equals(vvKey)) {
                    VirtualVolume baseVolume = inst.getVirtualVolumes().get(baseKey);
                    baseVolume.getReplicaKeys().add(vvKey);
                }
            }

            // VirtMB is used only when showvv -r gave no VSize, so the value from showvv -r wins.
            if (virtualMBIndex != null && vv.getVirtualSpace() == null) {
                String virtualSizeMB = vvolume.get(virtualMBIndex);
                vv.setVirtualSpace(Capacity.create(Long.parseLong(virtualSizeMB), Capacity.Unit.MB_1024));
            }
            if (modeIndex != null) {
                String mode = vvolume.get(modeIndex);
                vv.setRwMode(mode);
            }
        }
    }

    /**
     * Removes every double quote, not only the surrounding ones, so '"x"' becomes 'x'; null is
     * passed through unchanged.
     */
    private String removeQuotes(String s) {
        if (s == null) {
            return null;
        }
        // the type may contain quotes
        return s.replaceAll("\"", "");
    }

    /**
     * showld must run before 'showld -d', which throws on any logical disk id that the first
     * command did not create.
     */
    private void buildLogicalDisks() throws DataSourceErrorException, SchemaException {
        buildLogicalDisksWithUsedCapacity();
        buildLogicalDiskWithCPGName();
    }

    /**
     * Creates each logical disk listed by showld and fills in its RAID type, state, owner and
     * backup nodes, sizes, use text, logging chunklets and logging disk. While crawling, disks are
     * still created with an id and a name, so buildLogicalDiskPhysDiskMappings has names to issue
     * showldch for.
     */
    private void buildLogicalDisksWithUsedCapacity() throws DataSourceErrorException, SchemaException {
        CSVTable logicalDisks = retrieveCommandCSVTable("showld");

        // will not return valid data on crawling
        List<List<String>> logicalDiskResults = logicalDisks.getResultsData();

        if (logicalDiskResults.isEmpty()) {
            return;
        }
        Integer idIndex = logicalDisks.getIndexByColumnName("ID");
        Integer nameIndex = logicalDisks.getIndexByColumnName("NAME");
        Integer raidIndex = logicalDisks.getIndexByColumnName("RAID");
        // DETAILED_STATE is preferred, and STATE is accepted when it is absent.
        Integer stateIndex = logicalDisks.getIndexByColumnName("DETAILED_STATE", "STATE");
        Integer ownIndex = logicalDisks.getIndexByColumnName("OWN");
        Integer totalSizeIndex = logicalDisks.getIndexByColumnName("SIZEMB");
        Integer usedSizeIndex = logicalDisks.getIndexByColumnName("USEDMB");
        Integer useIndex = logicalDisks.getIndexByColumnName("USE");
        Integer logChunkIndex = logicalDisks.getIndexByColumnName("LGCT");
        Integer logDiskIdIndex = logicalDisks.getIndexByColumnName("LGID");
        Integer wtIndex = logicalDisks.getIndexByColumnName("WTHRU");
        Integer vvIndex = logicalDisks.getIndexByColumnName("MAPV");

        for (List<String> logicalDisk : logicalDiskResults) {
            String id = logicalDisk.get(idIndex);
            String name = logicalDisk.get(nameIndex);
            String raid = logicalDisk.get(raidIndex);
            String state = logicalDisk.get(stateIndex);
            String own = logicalDisk.get(ownIndex);
            String totalSizeMB = logicalDisk.get(totalSizeIndex);
            String usedSizeMB = logicalDisk.get(usedSizeIndex);
            String use = logicalDisk.get(useIndex);
            String loggingChunlkets = logicalDisk.get(logChunkIndex);
            String loggingDiskId = logicalDisk.get(logDiskIdIndex);
            String inWriteThroughMode = logicalDisk.get(wtIndex);
            String inAVirtualVolume = logicalDisk.get(vvIndex);

            final LogicalDisk ld = modelRoot.get3ParInstance().createAndAddLogicalDisk(Integer.parseInt(id));
            ld.setName(name);

            if (dataSource.isCrawling()) {
                continue;
            }

            LogicalDisk.RaidType ldRaid = LogicalDisk.getRaidType(Integer.parseInt(raid));
            ld.setRaidType(ldRaid);

            LogicalDisk.State ldState = LogicalDisk.getState(state);
            ld.setState(ldState);

            // format of own: <owner node>/<backup node>/<backup of backup node>/..
            // e.g. 0/1/2
            String[] ownerSplit = own.split("/");

            // A disk in the NOT_STARTED state gets no owner node, but its backup nodes are still
            // read.
            if (ldState != LogicalDisk.State.NOT_STARTED) {
                ld.setOwnerNode(Integer.parseInt(ownerSplit[0]));
            }

            // Every entry after the first is a backup unless it is '-'. With own '0/1/-', the
            // owner is 0 and the backups are [1].
            for (int i = 1; i < ownerSplit.length; i++) {
                if (!"-".equals(ownerSplit[i])) {
                    ld.getBackupNodes().add(Integer.valueOf(ownerSplit[i]));
                }
            }
            // The total size set here is replaced by the value from 'showld -d' in the next step.
            ld.setTotalCapacity(Capacity.create(Long.parseLong(totalSizeMB), Capacity.Unit.MB_1024));
            ld.setUsedCapacity(Capacity.create(Long.parseLong(usedSizeMB), Capacity.Unit.MB_1024));

            // "valid + dst + copy + spr"
            ld.setUseRaw(use);

            ld.setNumLoggingChunklets(Long.parseLong(loggingChunlkets));

            // A logging disk id starting with '-' means none; otherwise the id is stored as a key
            // to another logical disk.
            if (!loggingDiskId.startsWith("-")) {
                Integer ldId = Integer.valueOf(loggingDiskId);

                LogicalDisk.LogicalDiskKey ldKey = new LogicalDisk.LogicalDiskKey(modelRoot.get3ParInstance().getKey(), ldId);
                ld.setLoggingDiskKey(ldKey);
            }

            // Only 'Y', in any case, counts as true.
            ld.setInWriteThroughMode("Y".equalsIgnoreCase(inWriteThroughMode));
            ld.setMappedToVirtualVolume("Y".equalsIgnoreCase(inAVirtualVolume));
        }
    }

    /**
     * Updates logical disks from 'showld -d' with their total and raw sizes and links each disk to
     * its CPG both ways: the disk key is added to the CPG and the CPG key is set on the disk. A
     * CPG cell starting with '-' leaves the disk unlinked, and a name that buildCPGs did not build
     * is logged and skipped.
     */
    private void buildLogicalDiskWithCPGName() throws DataSourceErrorException {
        CSVTable logicalDisks = retrieveCommandCSVTable("showld -d");

        // will not return valid data on crawling
        if (dataSource.isCrawling()) {
            return;
        }

        List<List<String>> logicalDiskResults = logicalDisks.getResultsData();
        if (logicalDiskResults.isEmpty()) {
            return;
        }
        Integer idIndex = logicalDisks.getIndexByColumnName("ID");
        Integer nameIndex = logicalDisks.getIndexByColumnName("NAME");
        Integer cpgIndex = logicalDisks.getIndexByColumnName("CPG");
        Integer totalSizeIndex = logicalDisks.getIndexByColumnName("SIZEMB");
        Integer rawSizeIndex = logicalDisks.getIndexByColumnName("RSIZEMB");

        for (List<String> logicalDisk : logicalDiskResults) {
            String idString = logicalDisk.get(idIndex);
            int id = Integer.parseInt(idString);

            String name = logicalDisk.get(nameIndex);

            LogicalDisk.LogicalDiskKey ldKey = new LogicalDisk.LogicalDiskKey(modelRoot.get3ParInstance().getKey(), id);
            LogicalDisk ld = modelRoot.get3ParInstance().getLogicalDisks().get(ldKey);

            // it should have already been discovered via showld
            if (ld == null) {
                // this creates an assumption that showld -d will use the
                // same data as showld
                String msg = "unexpected logical disk in 'showld -d' output: " + idString + " (" + name + ")";
                throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
            }

            String totalSizeMB = logicalDisk.get(totalSizeIndex);
            String rawSizeMB = logicalDisk.get(rawSizeIndex);
            String cpgName = logicalDisk.get(cpgIndex);

            ld.setTotalCapacity(Capacity.create(Long.parseLong(totalSizeMB), Capacity.Unit.MB_1024));
            ld.setRawCapacity(Capacity.create(Long.parseLong(rawSizeMB), Capacity.Unit.MB_1024));

            if (!cpgName.startsWith("-")) {
                CPG cpg = modelRoot.get3ParInstance().getCPGs().getByName(cpgName);
                if (cpg == null) {
                    logger.warn("Virtual Volume " + name + " references unknown CPG: " + cpgName);
                    continue;
                }

                cpg.getLogicalDiskKeys().add(ld.getKey());
                ld.setCpgKey(cpg.getKey());
            }
        }
    }
    
    /**
     * Builds VLUNs from 'showvlun -a', links each one to the volume it names, and copies that
     * volume's WWN from 'showvlun -lvw'. buildVLunWwn runs before the crawl check, so its command
     * is issued even while crawling.
     */
    private void buildVLuns() throws DataSourceErrorException, SchemaException {
        CSVTable vluns = retrieveCommandCSVTable("showvlun -a");

        Map<String, String> vvnameToWwnMap = new HashMap<String, String>();
        buildVLunWwn(vvnameToWwnMap);

        if (dataSource.isCrawling()) {
            return;
        }

        List<List<String>> lunsInfo = vluns.getResultsData();

        if (lunsInfo.isEmpty()) {
            return;
        }


        InServ3PARInstance inst = modelRoot.get3ParInstance();

        // Volumes are matched by name through a map built once from the volumes created earlier.
        Map<String, VirtualVolume.VolumeKey> vvNameKeyMap = inst.getVirtualVolumes().buildNameToKeyMap();

        Integer lunIndex = vluns.getIndexByColumnName("LUN");
        Integer volumeIndex = vluns.getIndexByColumnName("VVNAME");
        Integer hostIndex = vluns.getIndexByColumnName("HOSTNAME", "HOST");
        Integer wwnIndex = vluns.getIndexByColumnName("HOST_WWN");
        Integer nspIndex = vluns.getIndexByColumnName("PORT");
        Integer typeIndex = vluns.getIndexByColumnName("TYPE");

        for (List<String> list : lunsInfo) {
            String lun = list.get(lunIndex);
            String volumeName = list.get(volumeIndex);
            String hostName = list.get(hostIndex);
            String hostWwn = list.get(wwnIndex);
            String nsp = list.get(nspIndex);
            String type = list.get(typeIndex);

            // The port cell is node:slot:port, so '0:1:2' gives node 0, slot 1 and port 2, and all
            // three parts must be integers.
            String[] nspSplit = nsp.split(":");
            int node = Integer.parseInt(nspSplit[0]);
            int slot = Integer.parseInt(nspSplit[1]);
            int port = Integer.parseInt(nspSplit[2]);

            // iSCSI is not supported
            if (hostWwn != null && hostWwn.startsWith("iqn")) {
                logger.warn("iSCSI is not supported with host wwn: " + hostWwn);
                continue;
            }
            
            VLUN.VLUNKey vKey = new VLUN.VLUNKey(inst.getKey(), Integer.parseInt(lun), hostName, hostWwn, node, slot, port);
            // The vlun is not considered unique because after deleting
            // a virtual volume and creating another virtual volume -
            // vlun with across host wwn and lun id may not be unique.
            if (inst.getVluns().containsKey(vKey)) {
                String msg = "The vlun is not considered unique: lun: " + lun + " virtual volume name: " + volumeName + " host: " + hostName + " wwn: " + hostWwn + " node: " + node + " slot: " + slot + " port: " + port;
                logger.warn(msg);
                continue;
            }
            
            VLUN vlun = inst.createAndAddVLUN(Integer.parseInt(lun), hostName, hostWwn, node, slot, port);
            vlun.setType(type);

            VirtualVolume.VolumeKey vvKey = vvNameKeyMap.get(volumeName);
            // The VLUN has already been created at this point, so a row whose volume name is
            // unknown still yields a VLUN, just without a volume key.
            if (vvKey == null) {
                // happens if virtual volume is auto-generated
                logger.warn("Skip parsing auto-generated vlun: " + volumeName);
                continue;
            }
            
            vlun.setVirtualVolumeVolumeKey(vvKey);
            VirtualVolume virtualVolume = inst.getVirtualVolumes().get(vvKey);
            // The WWN is copied only when the volume exists and the WWN map has an entry for its
            // name.
            if(virtualVolume!=null && vvnameToWwnMap.get(volumeName) != null){
                virtualVolume.setWwn(vvnameToWwnMap.get(volumeName));
            }
        }
    }
    /**
     * Fills vvnameToWwnMap from 'showvlun -lvw', keyed by volume name. A name may appear on
     * several rows: repeats with the same WWN are accepted, while a different WWN for the same
     * name throws INCONSISTENT_DATA. Output without the 'Lun,VVName' header leaves the map empty,
     * and so does a capture that lacks the command while simulating.
     */
    private void buildVLunWwn(Map<String, String> vvnameToWwnMap) throws DataSourceErrorException{
        try{
            CommandResult vlunWwnResult = retrieveCSVCommandResult("showvlun -lvw");
            //showvlun -lvw output: virtual volume name and its WWN
            //Lun,VVName,VV WWN
            //The header may be preceded by other output, so find where it starts
            String output = vlunWwnResult.getOutput();
            int start = output.indexOf("Lun,VVName");
            CSVTable vlunWWN ;
            // A header found at position 0 is parsed as is, a header found later has the text
            // before it dropped, and a missing header (-1) ends the method with the map unchanged.
            if(start==0) {
                vlunWWN = new CSVTable(output, "showvlun -lvw");
            }else if(start>0){
                vlunWWN = new CSVTable(output.substring(start),"showvlun -lvw");
            } else {
                return;
            }
            
            List<List<String>> vlunWwnList = vlunWWN.getResultsData();
            Integer vlunNameIndex = vlunWWN.getIndexByColumnName("VVNAME");
            Integer vlunWwnIndex = vlunWWN.getIndexByColumnName("VV_WWN");

            if (vlunWwnList.isEmpty()) {
                return;
            }

            for (List<String> list : vlunWwnList) {
                String vlunName = list.get(vlunNameIndex);
                String vlunWwn = list.get(vlunWwnIndex);

                if (vvnameToWwnMap.get(vlunName) == null) {
                    vvnameToWwnMap.put(vlunName, vlunWwn);
                } else {
                    if (!vvnameToWwnMap.get(vlunName).equals(vlunWwn)) {
                        String error = "Virtual volume " + vlunName + " has inconsistent WWN " + vvnameToWwnMap.get(vlunName) + " and " + vlunWwn;
                        throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, error, error);
                    }
                }

            }
        } catch (DataSourceErrorException ex) {
            if (dataSource.isSimulating() && ex.getMessage().contains("Failed to simulate")) {
                //the command was not captured, so skip it while simulating
                return;
            } else {
                throw ex;
            }
        }
    }

    /**
     * Creates a port for each 'showport' row, keyed by node, slot and port, with its mode, state,
     * type and WWNs. Rows that are empty, or that contain a cell equal to 'disk', are left out
     * before parsing. Any exception while handling one row is logged together with the row, and
     * the next row is processed.
     */
    private void buildPorts() throws DataSourceErrorException {
        CSVTable ports = retrieveCommandCSVTable("showport");

        if (dataSource.isCrawling()) {
            return;
        }
        List<List<String>> portResults = ports.getResultsData().stream()
            .filter(p -> p.size() > 0 && !p.contains("disk"))
            .collect(Collectors.toList());

        if (portResults.isEmpty()) {
            return;
        }
        InServ3PARInstance inst = modelRoot.get3ParInstance();

        // N:S:P
        // 0:0:1
        Integer nspIndex = ports.getIndexByColumnName("N:S:P");
        Integer modeIndex = ports.getIndexByColumnName("MODE");
        Integer stateIndex = ports.getIndexByColumnName("STATE");
        Integer nodeWWNIndex = ports.getIndexByColumnName("NODE_WWN");
        Integer portWWNIndex = ports.getIndexByColumnName("PORT_WWN");
        Integer typeIndex = ports.getIndexByColumnName("TYPE");

        for (List<String> portResult : portResults) {
            
            try {
                String nsp = portResult.get(nspIndex);
                String mode = portResult.get(modeIndex);
                String state = portResult.get(stateIndex);
                String nodeWWN =  portResult.get(nodeWWNIndex);
                String portWWN = portResult.get(portWWNIndex);
                String type = portResult.get(typeIndex);
               
                String[] nspSplit = nsp.split(":");
                int node = Integer.parseInt(nspSplit[0]);
                int slot = Integer.parseInt(nspSplit[1]);
                int port = Integer.parseInt(nspSplit[2]);
               
                InservPort.PortType portType = InservPort.getType(type);
                InservPort.PortState portState = InservPort.getState(state);
                
                InservPort inservPort = inst.createAndAddPort(node, slot, port);
                inservPort.setPortMode(InservPort.getMode(mode));
                // A suspended port is still created and keeps its mode, but its state, type and
                // WWNs are left unset.
                if (InservPort.PortMode.SUSPENDED == inservPort.getPortMode()) {
                    continue;
                }
                inservPort.setPortState(portState);
                inservPort.setPortType(portType);
               
                // WWN cells starting with '-' mean none and leave the value unset.
                if (!nodeWWN.startsWith("-")) {
                    inservPort.setNodeWWN(nodeWWN);
                }

                if (!portWWN.startsWith("-")) {
                    inservPort.setPortWWN(portWWN);
                }
            } catch (Exception e) {
                //A port that can't be parsed is logged and the rest of the processing continues
                logger.warn(modelRoot.getLogPrefix() + " - " + e.getMessage() + " during construction of port: " + portResult);
            }
        }
    }
    
    /**
     * Adds configured and maximum rates from 'showport -par' to the ports that buildPorts built,
     * keeping the raw configured-rate text beside the parsed number. A port not found by key is
     * logged and skipped, and MAXRATE is optional.
     */
    private void buildPortsSpeeds() throws DataSourceErrorException {
        CSVTable portsAddInfo = retrieveCommandCSVTable("showport -par");
        
        if (dataSource.isCrawling()) {
            return;
        }
        List<List<String>> portResults = portsAddInfo.getResultsData();
        if (portResults.isEmpty()) {
            return;
        }
        
        InServ3PARInstance inst = modelRoot.get3ParInstance();
        InServ3PARInstance.Inspire3PARInstanceKey instKey = inst.getKey();

        // N:S:P
        // 0:0:1
        Integer nspIndex = portsAddInfo.getIndexByColumnName("N:S:P");
        Integer cfgRateIndex = portsAddInfo.getIndexByColumnName("CFGRATE");
        Integer maxRateIndex = portsAddInfo.getIndexByColumnName(true, "MAXRATE");

        for (List<String> portInfo : portResults) {
            String nsp = portInfo.get(nspIndex);
            String[] split = nsp.split(":");

            // add the port to port to configuration speed mapping
            InservPort.PortKey portKey = new InservPort.PortKey(instKey, Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
            InservPort port = inst.getPorts().get(portKey);
            if (port == null) {
                // the port was not created from the showport output
                logger.warn(modelRoot.getLogPrefix() + " - There is no port for port = " + portKey);
                continue;
            }
            String configuredRate = portInfo.get(cfgRateIndex);
            port.setRawConfiguredRate(configuredRate);
            port.setConfiguredRate(getPortSpeed(configuredRate));

            if (maxRateIndex != null) {
                String maxRate = portInfo.get(maxRateIndex);
                port.setMaxRate(getPortSpeed(maxRate));
            }
        }
    }
    
    /**
     * Returns the integer in front of 'Gbps', so '16Gbps' gives 16. Null, empty text, or text
     * without 'Gbps' such as 'auto' gives null. The part before 'Gbps' must parse as an integer.
     */
    private static Integer getPortSpeed(String rawSpeed) {
        if (rawSpeed == null || rawSpeed.length() == 0) {
            return null;
        }
        int index = rawSpeed.indexOf("Gbps");
        if (index < 0) {
            return null;
        }
        String rateGbps = rawSpeed.substring(0, index);
        return Integer.parseInt(rateGbps);
    }

    /**
     * Runs the command in CSV form and parses it with the first remaining line as the header.
     */
    private CSVTable retrieveCommandCSVTable(String command) throws DataSourceErrorException {
        CommandResult commandResult = retrieveCSVCommandResult(command);
        return new CSVTable(commandResult.getOutput(), command);
    }

    /**
     * Interactive sessions send the command unchanged, because setupEnv has switched the CLI to
     * CSV output. Every other session type appends ' -csvtable', so 'showpd' is sent as 'showpd
     * -csvtable'. When simulating an interactive session, a failed plain command is retried with
     * the flag; outside simulation, the failure is rethrown.
     */
    private CommandResult retrieveCSVCommandResult(String command) throws DataSourceErrorException {
        switch (sshType) {
            case INTERACTIVE:
                try {
                    return retrieveCommandResult(command);
                } catch (DataSourceErrorException e) {
                    // when simulating, fall back to the command captured with the -csvtable flag
                    if (PackageContext.isSimulating()) {
                        return retrieveCommandResult(command + csvTableFlag);
                    } else {
                        throw e;
                    }
                }
            default:
                return retrieveCommandResult(command + csvTableFlag);
        }
    }
    /**
     * Every builder command reaches the SSH client here, with the timeout converted to
     * milliseconds. While crawling, each command text is also logged at info level.
     */
    private CommandResult retrieveCommandResult(String command) throws DataSourceErrorException {
        if (dataSource.isCrawling()) {
            logger.info(command);
        }
        return sshClient.execute(command, timeoutSeconds * 1000);
    }
    
    
    /**
     * Each argument is compiled as a regular expression with CASE_INSENSITIVE and searched for
     * anywhere in the content with find, so regex metacharacters in a pattern are not taken
     * literally. The method returns true on the first match, and false when no pattern matches or
     * none is given.
     */
    private boolean containsCaseInsensitiveMatch(String content, String... patterns) {
        for (String pattern : patterns) {
            Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(content);
            if (m.find()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Parses tabular CLI output (comma or whitespace delimited) into rows of
     * columns, with a lookup of column indexes by header name.
     */
    private class CSVTable {

        /**
         * Counts every non-blank line examined while searching for a known header, including the
         * header itself. It stays at 0 when the table takes its first line as the header.
         */
        private int numHeaderLines = 0;

        /** maps column name to column index */
        private final Map<String, Integer> nameToIndex = new HashMap<String, Integer>();
     
        /** the parsed results data */
        private List<List<String>> data;

        /**
         * Used to recognise and drop the echoed command at the top of the output, and to name the
         * command in error messages.
         */
        private String command = null;

        /**
         * Without header names, the first line left after cleanResults is taken as the header.
         */
        public CSVTable(String input, String command) {
            this(input, null, command);
        }

        /**
         * Cleans the leading lines, finds and consumes the header, then splits the remaining lines
         * with the delimiter the header used. The input must not be null, because it is trimmed
         * first.
         */
        public CSVTable(String input, String[] headerNames, String command) {
            this.command = command;
            List<String> results = cleanResults(input.trim().split("\n"));

            String delimiters;

            // with known header names, skip lines until the header line is found
            if (headerNames != null && headerNames.length != 0) {
                delimiters = parseHeaders(results, headerNames);
            } else {
                // otherwise the first line is the header
                delimiters = parseHeaders(results);
            }
            parseData(results, delimiters);
        }

        /**
         * Removes leading lines that are blank, or that equal the command text after trimming, and
         * stops at the first other line; lines after it are kept even when blank. Removal is
         * always at index 0 because only the leading run is dropped, which keeps it in step with
         * the loop over the original array.
         */
        private List<String> cleanResults(String[] resultsArray) {
            List<String> cleanResultsList = new LinkedList<String>(Arrays.asList(resultsArray));

            //clean-up the table to remove the echoed command and leading empty lines
            for (String s : resultsArray) {
                if (s == null) {
                    break;
                }
                s = s.trim();
                if (command.equals(s)) {
                    cleanResultsList.remove(0);
                } else {
                    if (!s.isEmpty()) {
                        break;
                    }
                    //this drops blank lines, so that the code operates on a standard table
                    cleanResultsList.remove(0);
                }
            }
            return cleanResultsList;
        }

        public String getCommand() {
            return command;
        }

        public int getNumHeaderLines() {
            return numHeaderLines;
        }

        /**
         * Parse headers and place them in the nameToIndex map. Note that
         * headers are first read and processed here and are removed from the list
         * before returning.
         *  
         * @param results the parsed input as a list, by line
         */
        private String parseHeaders(List<String> results) {
            // An empty result list gives no header entries and the comma delimiter, so no rows are
            // parsed later.
            if (results.isEmpty()) {
                return ",";
            }
            String headersString = results.get(0);
            // For a table headed by a '----CPUs----' line, the second line is the real header.
            // Removing that line here and the first line at the end removes both lines.
            if (headersString.contains("----CPUs----")) {
                // the real header is on the next line
                headersString = results.get(1);
                // remove it here so the remove at the end
                // drops the "----CPUs----" line
                results.remove(1);
            }
            if (logger.isDebugEnabled()) {
                logger.debug(modelRoot.getLogPrefix() + " - Header: " + headersString);
            }
            // A header containing a comma makes the whole table comma-separated; otherwise runs of
            // whitespace separate the columns.
            String delim = headersString.contains(",") ? "," : "\\s++";

            String[] headers = headersString.split(delim);
            for (int index = 0; index < headers.length; index++) {
                // Names are upper-cased and cleaned before they are stored. For a repeated name,
                // the later index overwrites the earlier one, so 'Total' repeated at columns 3 and
                // 5 maps to 5.
                nameToIndex.put(cleanHeader(headers[index].toUpperCase()), index);
            }

            // remove the processed header line
            results.remove(0);

            return delim;
        }

        /**
         * Skips lines until one is found whose columns are all among the given
         * header names, then parses it as the header.
         *
         * @param results
         * @param headerNames
         * @return
         */
        private String parseHeaders(List<String> results, String[] headerNames) {
            // Candidate lines are split on commas only, so a whitespace-separated header is read
            // as a single cell and matches only if that whole text is a known name.
            String delimiter = ",";
            Set<String> potentialHeaders = new HashSet<String>(headerNames.length);

            for (String header : headerNames) {
                potentialHeaders.add(header.toUpperCase());
            }

            // Iterates over a copy so that lines can be removed from the front of results in step
            // with the loop. Each blank or rejected line is removed, so the header ends up first
            // for the single-argument parseHeaders.
            for (String rawResult : new ArrayList<String>(results)) {
                String result = rawResult.trim();

                if (logger.isDebugEnabled()) logger.debug(modelRoot.getLogPrefix() + " - Checking as header: " + result);

                if (result.isEmpty()) {
                    // keep going until valid header is found
                    results.remove(0);
                } else {
                    Set<String> actualHeaders = cleanHeaders(result.split(delimiter));

                    numHeaderLines++;
                    // When no line qualifies, every line is removed, the header map stays empty
                    // and the table has no rows.
                    if (isHeader(actualHeaders, potentialHeaders)) {
                        // what we are left over with and will use to parse the rest of data after header processing
                        delimiter = parseHeaders(results);
                        break;
                    } else {
                        // remove result and keep going
                        results.remove(0);
                    }
                }
            }
            return delimiter;
        }

        /**
         * A line is a header when it has at least one non-empty cleaned cell and every such cell
         * is among the known names. It does not need to contain all of them, so 'Id,Name' matches
         * a list that also holds other names.
         */
        private boolean isHeader(Set<String> actualHeaders, Set<String> potentialHeaders) {
            return !actualHeaders.isEmpty() && potentialHeaders.containsAll(actualHeaders);
        }

        /**
         * Cleans and upper-cases each cell, drops empty ones, and collects the rest into a set, so
         * duplicates collapse.
         */
        private Set<String> cleanHeaders(String... headers) {
            Set<String> setOfHeaders = new TreeSet<String>();

            for (String header : headers) {
                String cleanHeader = cleanHeader(header);
                if (!cleanHeader.isEmpty()) {
                    setOfHeaders.add(cleanHeader.toUpperCase());
                }
            }
            return setOfHeaders;
        }
        
        /**
         * Normalises a header cell: it trims the text, keeps only the part before the first '/',
         * deletes every '-', and drops a trailing parenthesised part. For example, 'Size(MB)'
         * becomes 'Size', 'Total/Used' becomes 'Total', and '----CPUs----' becomes 'CPUs'.
         */
        private String cleanHeader(String rawHeader) {
            String header = rawHeader.trim();

            int index = header.indexOf("/");
            if (index != -1) {
                header = header.substring(0, index);
            }
            header = header.replaceAll("-", "");
            
            if (header.endsWith(")")) {
                int parenIndex = header.lastIndexOf("(");
                if (parenIndex >= 0) {
                    header = header.substring(0, parenIndex);
                }
            }
            return header.trim();
        }

        /**
         * Parse data into a List<String> (containing the CSV values by lines
         * input) and place it into the data field.
         *
         * @param results the parsed input, by line
         */
        private void parseData(List<String> results, String delim) {
            // Splits each remaining line with the header's delimiter, using the quote-aware
            // splitter when a line contains a double quote. Rows with fewer cells than there are
            // distinct header names are dropped, so a header with repeated names accepts rows
            // shorter than the header line. A one-cell row of four or more dashes ends the data,
            // and rows with at least that many cells are kept.
            data = new ArrayList<List<String>>(results.size());

            for (String rawResult : results) {
                String result = rawResult.trim();

                List<String> list;
                if (!delim.contains("\"") && result.contains("\"")) {
                    // process quoted data
                    list = splitHandlingQuotes(result, delim);
                } else {
                    // other cases
                    list = Arrays.asList(result.split(delim));
                }

                // add the data to the list, skip partial information
                if (list.size() != nameToIndex.size() && nameToIndex.size() > list.size()) {
                    if (logger.isDebugEnabled()) logger.debug(modelRoot.getLogPrefix() + " - empty or partial information was found (this could be ok)" + command);

                    // break on the separator line at the end of data
                    if (list.size() == 1 && END_RESULT_PATTERN.matcher(list.get(0)).matches()) {
                        break;
                    }

                } else {

                    data.add(list);
                }
            }
        }

        /**
         * Rejoins fields that were split inside double quotes. A piece starting with a quote opens
         * a field and gets the delimiter text put back after it, and the piece ending with a quote
         * closes the field. For '1,"a,b",c' the pieces 1, "a, b" and c become the three fields 1,
         * a,b and c; a piece that both starts and ends with a quote just loses its quotes.
         */
        private List<String> splitHandlingQuotes(String input, String delimiter) {
            List<String> tokenList = new ArrayList<String>();

            boolean insideQuote = false;
            String tokenWithQuote = "";

            List<String> tempList = Arrays.asList(input.split(delimiter));

            for (String tempResult : tempList) {

                if (!insideQuote) {

                    if (tempResult.length() > 1 && tempResult.startsWith("\"") && tempResult.endsWith("\"")) {

                        //a single quoted field: remove both quotes
                        tokenList.add(tempResult.substring(1, tempResult.length() - 1));
                    } else if (tempResult.startsWith("\"")) {

                        //remove quote at start
                        tokenWithQuote = tokenWithQuote + tempResult.substring(1) + delimiter;
                        insideQuote = true;
                    } else {
                        tokenList.add(tempResult);
                    }

                } else {

                    if (tempResult.endsWith("\"")) {

                        //remove quote at the end and add to tempTotal
                        tokenWithQuote = tokenWithQuote + tempResult.substring(0, tempResult.length() - 1);
                        tokenList.add(tokenWithQuote);
                        tokenWithQuote = "";
                        insideQuote = false;

                    } else {

                        tokenWithQuote = tokenWithQuote + tempResult;
                    }
                }
            }
            return tokenList;
        }

        /**
         * Gets all data as a list of lists of strings
         *
         * @return the parsed table as a list of lists
         */
        public List<List<String>> getResultsData() {
            // Returns a new outer list on each call, so callers can filter or reorder rows without
            // changing the table; with no data it returns an empty list.
            return data != null ? new ArrayList<List<String>>(data) : new ArrayList<List<String>>();
        }

        /**
         * Gets the result headers
         *
         * @return the column results headers
         */
        public List<String> getResultHeaders() {
            // The names are the cleaned, upper-cased keys in hash order, not in column order.
            List<String> headers = new ArrayList<String>(nameToIndex.size());
            headers.addAll(nameToIndex.keySet());

            return headers;
        }

        /**
         * Gets the column index for the given column name
         *
         * @param columnNames Any of the given columns names to search
         *
         * @return the index of the given column name
         *
         * @throws DataSourceErrorException if the given column name does not
         * exist
         */
        public Integer getIndexByColumnName(String... columnNames) throws DataSourceErrorException {
            // Tries the names in order, upper-casing each, and returns the first index found. The
            // names tried are concatenated for the check below, so only a single-name lookup of
            // 'CPUSPEED' returns null when it is missing. Any other miss throws INCONSISTENT_DATA
            // with the command in the message.
            Integer columnIndex = null;
            String columnNamesString = "";

            for (String columnName : columnNames) {
                columnIndex = nameToIndex.get(columnName.toUpperCase());
                columnNamesString += columnName;
                if (columnIndex != null) {
                    // found one
                    break;
                }
            }
            if (columnIndex == null) {
                // CPUSpeed may not be present,
                // don't fail the capture for this data
                if (!"CPUSPEED".equalsIgnoreCase(columnNamesString)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(modelRoot.getLogPrefix() + " - could not find the index for column:" + columnNamesString);
                    }
                    throw new DataSourceErrorException(
                            DataSourceErrorType.INCONSISTENT_DATA,
                            "can't find column:" + Arrays.toString(columnNames),
                            "can't find column:" + Arrays.toString(columnNames) + " ( command executed: " + command + " )");
                }
            }

            return columnIndex;
        }

        /**
         * Optional lookup that never throws and returns null when no name matches. Names are
         * looked up exactly as given, so callers pass them in the upper-case form that the header
         * map uses.
         */
        public Integer getIndexByColumnName(boolean canNotExist, String... columnNames) {
            Integer columnIndex = null;

            for (String columnName : columnNames) {
                columnIndex = nameToIndex.get(columnName);
                if (columnIndex != null) {
                    break;
                }
            }

            return columnIndex;
        }
    }

}

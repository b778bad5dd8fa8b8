/*
 * Turns the text output of the storage array's command-line tool, read through a CLIReader, into
 * the ClariionInstance model: array identity, several kinds of LUN, disks, RAID groups, pools,
 * storage groups, processors, ports, HBAs, and snapshot, clone and FAST Cache data. Most public
 * build methods check their arguments, search forward for a heading or record pattern from the
 * static fields, let the reader collect each record as a key/value map and copy the values onto
 * objects made by the instance's createAndAdd methods. The reader's position is the shared state:
 * a builder usually stops on the first line of the next stanza and re-offers it, so callers must
 * invoke the builders in the order the stanzas appear. buildStorageInfo creates the instance, so
 * it has to run before the builders that take it. Objects are tied together by keys made of the
 * instance key plus an identifier, so a disk or LUN can name a RAID group or storage group that
 * another builder creates.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.ClariionDatasource;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.config.ClariionConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionBaseLUN;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionClone;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionCloneGroup;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionDisk;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionFastCache;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionHBA;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionInstance;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionLUN;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionMetaLUN;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionModelRoot;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionPort;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionRaidGroup;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionRaidType;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionReservedLUNPool;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionReservedSnapShot;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionSnapHost;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionStorageGroup;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionStoragePool;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionStorageProcessor;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionThinLUN;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionThinPool;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.SoftwarePackage;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Only static members are declared and the constructor is private, so callers use the methods
 * directly; apart from the logger, the static fields are compiled patterns and small lookup sets
 * filled when the class is initialised.
 */
public class Util {
	/**
	 * The logger uses ClariionDatasource's category, so warnings raised while building the model
	 * appear under the datasource's logger name and not under this class.
	 */
	private static final Logger logger = Logger.getLogger(ClariionDatasource.class);

	// General patterns
	static final Pattern emptyLineRegex = Pattern.compile("[\\s]*");
	/**
	 * The group takes the version after "Revision ": two dot-separated digit runs plus anything up
	 * to the next whitespace that has more text after it, so "Client Revision 7.33.1 (0.1)" yields
	 * "7.33.1".
	 */
	static final Pattern clientRevisionRegex = Pattern.compile(".+Revision\\s(\\d+\\.\\d+.*?)\\s.+");
	/**
	 * This pattern and the ones after it recognise reply lines that report a failure, such as a
	 * leading "Error" or "Could not connect", rather than data lines.
	 */
	static final Pattern errorRegex = Pattern.compile("^Error.*");
	static final Pattern couldNotConnectRegex = Pattern.compile("^Could not connect.*");
	/**
	 * Unlike the agent variant below, the whole line must be exactly "Caller not privileged.";
	 * buildMetaLUNs looks for it in the first three lines of the metaLUN output.
	 */
	static final Pattern privilegeErrorRegex = Pattern.compile("^Caller not privileged\\.$");
	static final Pattern agentDeniedRequest = Pattern.compile("^Agent denied request -- Caller not privileged\\.$");
	static final Pattern invalidPortNumber = Pattern.compile("^Invalid port number:.*");
	static final Pattern userPasswordReqd = Pattern.compile("^The -User, -Password and -Scope security switches are required to complete a request\\..*");
	static final Pattern agentNotRunningRegex = Pattern.compile(".*Agent not running.*");
	static final Pattern agentHostInformationStartRegex = Pattern.compile("^Agent/Host Information\\s*");
	/**
	 * The bracketed part is a character class, not a repeated group: it matches any whitespace or
	 * non-whitespace character, so the captured package name runs to the end of the line, spaces
	 * included.
	 */
	static final Pattern softwarePackageNameRegex = Pattern.compile("^Name of the software package:\\s+(\\S+[\\s*\\S+]*)\\s*");
	static final Pattern arrayInformationStartRegex = Pattern.compile("^Array Information\\s*");
	/**
	 * Only a dotted IPv4 address of four digit runs is captured; a host name in that field leaves
	 * the pattern unmatched.
	 */
	static final Pattern arrayIPRegex = Pattern.compile(".*Server IP Address:\\s+(\\d+\\.\\d+\\.\\d+\\.\\d+).*");
	static final Pattern arraySerialNumRegex = Pattern.compile(".*Serial No:\\s+(\\S+).*");
	static final Pattern arrayAgentRevisionRegex = Pattern.compile("Agent Rev:\\s+(\\d+\\.\\d+).*");
	static final Pattern arrayFirmwareRevisionRegex = Pattern.compile("^Revision:\\s+(\\S+).*");
	static final Pattern arrayModelRegex = Pattern.compile("^Model:\\s+(\\S+).*");
	static final Pattern arrayNameRegex = Pattern.compile("^Array Name:\\s+(\\S+).*");
	/**
	 * Each ".." matches exactly two characters, so the UID must be eight colon-separated pairs, as
	 * in 50:06:01:60:3b:20:11:22, with only whitespace around it.
	 */
	static final Pattern arrayWWNRegex = Pattern.compile("\\s*Array UID:\\s+(..:..:..:..:..:..:..:..)\\s*");
	
	// Sec Client Patterns
	static final Pattern arrayWWNRegex_SecClient = Pattern.compile("\\s*Hostname\\s+Array UID\\s*");
	/**
	 * Applied to the row below the Sec Client heading: group 1 is the host name column and group 2
	 * the eight-pair array UID, and the whole line has to match.
	 */
	static final Pattern hostNameWWNPattern = Pattern.compile("^\\s*(\\S+)\\s+(..:..:..:..:..:..:..:..)\\s*$");

	/**
	 * These stanza headings are anchored at the line start and allow only trailing whitespace;
	 * buildLUNs and buildLUNList use the RAID group heading as the boundary after the last LUN
	 * record.
	 */
	static final Pattern raidGroupStanzaStartRegex = Pattern.compile("^All RAID Groups Information\\s*");
	static final Pattern storageGroupStanzaStartRegex = Pattern.compile("^All Storage Groups Information\\s*");
	static final Pattern metaLUNStanzaStartRegex = Pattern.compile("^MetaLUN Information\\s*");

	static final Pattern diskStanzaStartRegex = Pattern.compile("^All Disks Information\\s*");
	/**
	 * Group 1 is the whole disk label, such as "Bus 0 Enclosure 1 Disk 14" or, with the optional
	 * capital letter, "Bus 1 Enclosure 0 Disk A3"; ClariionDisk.DiskName.parseName later splits it
	 * into bus, enclosure and disk.
	 */
	static final Pattern diskNameRegex = Pattern.compile("^(Bus\\s+\\d+\\s+Enclosure\\s+\\d+\\s+Disk\\s+[A-Z]?\\d+)\\s*");
	/**
	 * buildDisks searches for this heading together with disk names, so it stops here instead of
	 * reading logical-unit text as disk properties.
	 */
	public static final Pattern diskStanzaEndRegex = Pattern.compile(".*All logical Units Information.*");

	// Port information
	static final Pattern portBlockSPName = Pattern.compile("^SP Name:\\s+\\S+ (\\S+)\\s*");
	/**
	 * The group is the port index token; buildStorageProcessorsAndPorts parses it with
	 * Integer.parseInt, so a non-numeric index throws NumberFormatException.
	 */
	static final Pattern portBlockPortIndex = Pattern.compile("^SP Port ID:\\s+(\\S+)\\s*");
	/**
	 * Each half must be exactly 23 non-space characters, the length of eight two-character pairs
	 * joined by seven colons (8 × 2 + 7 = 23); group 1 becomes the node UID and group 2 the port
	 * UID. A UID of another shape fails here and sends the port through the connection-type check.
	 */
	static final Pattern portBlockPortUID = Pattern.compile("^SP UID:\\s+(\\S{23}):(\\S{23})\\s*");
	static final Pattern portBlockPortStatus = Pattern.compile("^Port Status:\\s+(\\S+)\\s*");
	/**
	 * Captures one word, or two words separated by a single whitespace character such as "Fibre
	 * Channel"; the port loop compares the trimmed value with that exact text.
	 */
	static final Pattern connectionType = Pattern.compile("^Connection Type:\\s+(\\S+(\\s)?\\S+)\\s*");

	// RaidGroup information
	static final Pattern poolDiskRegex = Pattern.compile("^Disks:\\s*");
	static final Pattern poolLUNRegex = Pattern.compile("^LUNs:.*");

	// Volume information
	static final Pattern volumeLUNNameRegex = Pattern.compile("^Name                        (.*)");

	// Host Alias information
	static final Pattern hostAliasBlockStart = Pattern.compile("^HBA Information\\s*");
	/**
	 * Starts one host entry in the HBA stanza; buildHBAs also treats meeting a second entry header
	 * inside an entry as a sign that the entry was incomplete and drops it.
	 */
	static final Pattern singleHostAliasBlock = Pattern.compile(".*Information about each HBA:.*");
	/**
	 * Splits a Fibre Channel UID into node WWN (group 1) and port WWN (group 2), each eight
	 * colon-joined pairs; buildHBAs requires a full match and keeps only the node half.
	 */
	static final Pattern hostAliasWWNRegex = Pattern.compile("(..:..:..:..:..:..:..:..):(..:..:..:..:..:..:..:..)");
	/**
	 * Accepts any non-space UID token, so non-FC identifiers are found too; the stricter pattern
	 * above then decides whether the UID is kept.
	 */
	static final Pattern hostAliasWWNRegexGeneric = Pattern.compile(".*HBA UID:\\s+(\\S+).*");

	static final Pattern hostAliasServerNameRegex = Pattern.compile(".*Server Name:\\s+(\\S+).*");
	static final Pattern hostAliasServerIPRegex = Pattern.compile(".*Server IP Address:\\s+(\\S+).*");

	/**
	 * Marks the end of the HBA stanza; reaching it is one of the ways buildHBAs finishes normally.
	 */
	static final Pattern hostAliasStanzaStopRegex = Pattern.compile(".*Information about each SPPORT.*");

	// Storage Group information
	static final Pattern sgNameRegex = Pattern.compile(".*Storage Group Name:\\s+(\\S.*)");
	/**
	 * Heading of the HBA/SP pair table inside a storage group; buildStorageGroup probes at most
	 * five lines ahead for it before reading rows.
	 */
	static final Pattern sghbaSPPairsStanzaStartRegex = Pattern.compile(".*HBA UID\\s+SP Name\\s+SPPort.*");
    /**
     * Groups are node WWN, port WWN, the single-character SP letter and the SP port token, so
     * "20:00:00:00:c9:11:22:33:10:00:00:00:c9:11:22:33   SP A   0" gives node
     * 20:00:00:00:c9:11:22:33, port 10:00:00:00:c9:11:22:33, SP A and port 0.
     */
    static final Pattern sghbaSPPairRegex = Pattern.compile(".*(..:..:..:..:..:..:..:..):(..:..:..:..:..:..:..:..)\\s+SP\\s+(\\S)\\s+(\\S+).*");
	static final Pattern sghbaSPPairsStanzaEndRegex = Pattern.compile(".*HLU/ALU Pairs:.*");
	static final Pattern sghlualuMapStanzaStartRegex = Pattern.compile(".*HLU Number\\s+ALU Number.*");
	static final Pattern sghlusluMapStanzaStartRegex = Pattern.compile(".*HLU No.\\s+SNAP SHOT UID\\s+SNAP SHOT NAME.*");
	/**
	 * Group 2 is either a number or the literal message for an unbound ALU; the message branch
	 * lets such rows still match, so buildStorageGroup can log them through its isNumber check
	 * instead of ending the table.
	 */
	static final Pattern sghlualuMapRegex = Pattern.compile("\\s*(\\d+)\\s+((?:\\d+)|(?:The ALU number specified by user is not a bound ALU number)).*");
	/**
	 * Group 1 is the HLU, the next token (the snapshot UID) is skipped, and group 2 keeps the rest
	 * of the line, spaces included, as the snapshot name.
	 */
	static final Pattern sghlusluMapRegex = Pattern.compile("\\s*(\\d+)\\s+\\S+\\s+(.*)");
	/**
	 * Any of these lines closes an HBA or HLU table: the Special or Shareable property lines, or
	 * the HLU/SLU table heading.
	 */
	static final Pattern sgAtomEndRegex = Pattern.compile("(?:.*Special:.*)|(?:.*Shareable:.*)|(?:.*HLU/SLU Pairs.*)");
	/**
	 * Matches a host identifier written as two colon-separated non-space parts followed by an SP
	 * letter and port; buildStorageGroup logs rows reported under this pattern as iSCSI hosts and
	 * skips them.
	 */
	static final Pattern iSCSIsghbaSPPairRegex = Pattern.compile("\\s*(\\S+):(\\S+)\\s+SP\\s+(\\S)\\s*(\\S+).*");

	// MetaLun information
	static final Pattern metaLUNComponentsRegex = Pattern.compile(".*Components:.*");
	/**
	 * Each metaLUN member record ends on its RAID Type line, so each call in buildMetaLUNs that
	 * passes this pattern collects one member's properties.
	 */
	static final Pattern metaLUNRaidTypeRegex = Pattern.compile(".*RAID Type:\\s+(\\S+).*");

	// Reserved LUN pool information
	static final Pattern reservedPoolStanzaStart = Pattern.compile("^Reserved LUN Pool Information\\s*");
	/**
	 * Expected as the first data line after the reserved LUN pool heading; when it is missing,
	 * buildReservedLUNPool leaves the pool empty.
	 */
	static final Pattern reservedPooltDataStart = Pattern.compile("^Name of the SP.*");

	// Snap View
	static final Pattern snap_View_InformationStanzaStart = Pattern.compile("^Snap View Information\\s*");
	/**
	 * One of two SnapView heading spellings; buildSnapViewInformation chooses its LUN-list parser
	 * by which spelling appears, and the reserved LUN pool search also stops at either.
	 */
	static final Pattern snapviews_InformationStanzaStart = Pattern.compile("^Snapviews Information\\s*");
	static final Pattern snapLUNsStanzaStart = Pattern.compile("^.*List of LUNs that can be snapped.*");
	static final Pattern snapViewSessionsStanzaStart = Pattern.compile("^.*Info of SnapView Sessions.*");
	static final Pattern snapViewSnaphostStanzaStart = Pattern.compile("^.*Info of SnapView Snapshost.*");
	static final Pattern reservedSnapViewStanzaStart = Pattern.compile("^.*Info of Reserved SnapView Sessions and Snapshots.*");
	/**
	 * buildReservedSnapshots requires the first data line of its block to match this before it
	 * reads any record.
	 */
	static final Pattern sessionNameRegex = Pattern.compile("^Session Name.*");
	static final Pattern snapViewRegex = Pattern.compile("^SnapView logical unit name.*");

	// Mirror View
	static final Pattern mirrorViewNameRegex = Pattern.compile("^MirrorView Name:\\s+(\\S+).*");
	static final Pattern mirrorViewImageStanzaStart = Pattern.compile("^Images.*");
	static final Pattern mirrorViewImageID = Pattern.compile(".*Image UID:\\s+(\\S+).*");
	static final Pattern mirrorViewIsImagePrimary = Pattern.compile(".*Is Image Primary:\\s+(\\S+)");
	static final Pattern mirrorImageCondition = Pattern.compile(".*Image Condition:\\s+(\\S+[\\s*\\S+]*)\\s*");
	static final Pattern mirrorViewLUNID = Pattern.compile(".*Logical Unit UID:\\s+(\\S+)");

	// SP Information
	public static final Pattern spInformationRegex = Pattern.compile("^SP Information\\s*");

	/**
	 * Opens each per-LUN record, e.g. "LOGICAL UNIT NUMBER 12" gives "12"; buildLUNs,
	 * buildLUNList, buildThinLUNs and buildTierPolicyLUNs all key LUNs by this number.
	 */
	static final Pattern volumeInternalLUNNumberRegex = Pattern.compile(".*LOGICAL UNIT NUMBER\\s+(\\d+).*");

	
	/**
	 * Either heading ends the storage group stanza, so buildStorageGroup returns false when it
	 * meets one before another group name.
	 */
	static final Pattern storageGroupStanzaEndRegex = Pattern.compile("(?:.*Snapviews Information.*)|(?:.*Resume Information.*)");
	
	/**
	 * Both spellings of the mirror view heading end the second SnapView layout and the reserved
	 * snapshot records.
	 */
	static final Pattern mirrorViewsStanzaStartRegex = Pattern.compile(".*Mirrorviews Information.*");
	static final Pattern mirrorViewsStanzaStartRegex2 = Pattern.compile(".*Mirror View Information.*");
	/**
	 * In the SnapView dispatch loops this heading only acts as an exit: it falls to the else
	 * branch, which re-offers the line and returns.
	 */
	static final Pattern sanCopyStanzaStartRegex = Pattern.compile(".*SAN Copy Information.*");
	
	// Thin LUN information
	static final Pattern thinPoolNameRegex = Pattern.compile("^Thin Pool Name:\\s+(\\S+[\\s*\\S+]*)\\s*");
	/**
	 * Same any-character class as the software package name, so pool names may contain spaces;
	 * used together with thinPoolNameRegex because a pool record can start with either label.
	 */
	static final Pattern poolNameRegex = Pattern.compile("^Pool Name:\\s+(\\S+[\\s*\\S+]*)\\s*");
	
	// Clone Group
	static final Pattern cloneInformationRegex = Pattern.compile(".*Clone Information.*");
	
	// FASTCache
	static final Pattern fastCacheInformationRegex = Pattern.compile(".*FAST Cache Information.*");
	/**
	 * The FAST Cache property block is read up to and including its "MBs Flushed" line; the
	 * Backendbus heading stops the read early when that line is absent.
	 */
	static final Pattern fastCacheMBFlushedRegex = Pattern.compile(".*MBs Flushed.*");
	static final Pattern backendBusInformationRegex = Pattern.compile(".*Backendbus Information.*");
	
	// Flare 29 detection
	static final Pattern versionFlare29 = Pattern.compile("0*4\\.29\\.*");
	
	// Network Admin SP Name	
	static final Pattern networkAdminSPNameRegex = Pattern.compile("^Storage Processor:\\s+\\S+ (\\S+)\\s*");
	/**
	 * A prefix pattern with no trailing ".*"; parseSectionIncludingPattern uses it to end the
	 * network admin block with the IP address line included, whose value is then read from the
	 * map.
	 */
	static final Pattern StorageProcessNetworkAdminEnd = Pattern.compile("^Storage Processor IP Address:");
	
	// Resume Information
	static final Pattern ResumeInformationStartRegex = Pattern.compile("^Resume Information");
	
	/**
	 * Recognises owner values shaped like "SP A"; setLunCurrentOwner keeps only the second token,
	 * so "SP A" becomes "A".
	 */
	static final Pattern spNameReg = Pattern.compile("\\s*SP\\s+\\S+\\s*");
	/**
	 * Same any-character class as the pool names; the captured text is passed unchanged to
	 * setTierStatus.
	 */
	static final Pattern autotierReg = Pattern.compile("^Auto-Tiering State:\\s+(\\S+[\\s*\\S+]*)\\s*");
	
	/**
	 * Read-ahead allowance passed to mark before the short doesPatternExist probes (three or five
	 * lines); when the probed heading is absent, reset returns to the mark so nothing is lost.
	 */
	static final int MAXIMUM_MARK_SIZE = 1000;

    /**
     * Token that getLunKeys drops from the reserved pool's LUN lists, so a list of just "None"
     * yields no keys.
     */
    private static final Set<String> reservedLunPoolIgnoreLunNames = new HashSet<String>(1) {{add("None");}};
    /**
     * Token dropped from a disk's "Lun" property, so a disk showing "Unbound" gets no LUN keys.
     */
    private static final Set<String> diskIgnoreLunNames = new HashSet<String>(1) {{add("Unbound");}};
    /**
     * RAID group LUN lists are split on whitespace, so a value of "Not Available" becomes the two
     * tokens "Not" and "Available", both of which must be dropped.
     */
    private static final Set<String> raidGroupIgnoreLunNames = new HashSet<String>(2) {{add("Not");add("Available");}};


    /**
     * Blocks instantiation; every member is static.
     */
    private Util() {
        // This class should not be instantiated
    }

    /**
     * An empty string returns true because the loop never runs; the callers here pass regex groups
     * that match at least one digit or a fixed message, so they are never empty. Character.isDigit
     * also accepts non-ASCII digits, which Long.valueOf parses as well.
     */
    public static boolean isNumber(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins elements with "," and no spaces using each element's string form, so [1, 2, 3] gives
     * "1,2,3"; null and empty collections both give "".
     */
    public static String asList(Collection<?> c) {
        if (c == null) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        String separator = "";
        for (Object obj : c) {
            b.append(separator).append(obj);
            separator = ",";
        }
        return b.toString();
    }

    /**
     * The second argument is passed on as a split regex, not a literal separator, and nothing is
     * ignored.
     */
    private static Set<ClariionBaseLUN.LUNKey> getLunKeys(String list, String separator, ClariionInstance.ClariionInstanceKey instanceKey) {
        return getLunKeys(list, separator, instanceKey, new HashSet<String>(0));
    }

    /**
     * Splits the list by the regex, trims each token and drops empty or ignored ones before making
     * keys for the given instance. Example: "5 6  Unbound 7" with "\\s+" and {"Unbound"} gives
     * keys for 5, 6 and 7. The HashSet collapses duplicates and does not keep list order; the list
     * must be non-null.
     */
    private static Set<ClariionBaseLUN.LUNKey> getLunKeys(String list, String splitRegex, ClariionInstance.ClariionInstanceKey instanceKey, Set<String> ignoreValues) {
        Set<ClariionBaseLUN.LUNKey> lunKeys = new HashSet<ClariionBaseLUN.LUNKey>();
        String[] split = list.split(splitRegex);
        for (String s : split) {
            String trimmed = s.trim();
            if (trimmed.isEmpty() || ignoreValues.contains(trimmed)) {
                continue;
            }
            lunKeys.add(new ClariionBaseLUN.LUNKey(instanceKey, trimmed));
        }
        return lunKeys;
    }
    
    /**
     * extractLong treats any value that merely contains this text as missing, while
     * getNonNullDoubleValue and the capacity readers compare for exact equality.
     */
    private final static String N_A = "N/A";
    /**
     * Performance property labels; most come in pairs, and setVolumePerformance reads the first
     * label of a pair and falls back to the second, so output using either wording fills the same
     * field.
     */
    private final static String LUN_BUSY_TICKS_SPA = "LUN Busy Ticks SPA";
    private final static String BUSY_TICKS_SP_A = "Busy Ticks SP A";
    private final static String LUN_BUSY_TICKS_SPB = "LUN Busy Ticks SPB";
    private final static String BUSY_TICKS_SP_B = "Busy Ticks SP B";
    private final static String LUN_IDLE_TICKS_SPA = "LUN Idle Ticks SPA";
    private final static String IDLE_TICKS_SP_A = "Idle Ticks SP A";
    private final static String LUN_IDLE_TICKS_SPB = "LUN Idle Ticks SPB";
    private final static String IDLE_TICKS_SP_B = "Idle Ticks SP B";
    private final static String LUN_IDLE_TICKS = "LUN Idle Ticks";
    private final static String IDLE_TICKS = "Idle Ticks";
    private final static String LUN_BUSY_TICKS = "LUN Busy Ticks";
    private final static String BUSY_TICKS = "Busy Ticks";
    private final static String NON_ZERO_REQUEST_COUNT_ARRIVALS = "Non-Zero Request Count Arrivals";
    private final static String NUMBER_OF_ARRIVALS_WITH_NON_ZERO_QUEUE = "Number of arrivals with non-zero queue";
    private final static String SUM_QUEUE_LENGTHS_BY_ARRIVALS = "Sum queue lengths by arrivals";
    private final static String SUM_OF_OUTSTANDING_REQUESTS = "Sum of Outstanding Requests";
    private final static String TOTAL_QUEUE_LENGTH = "Total Queue Length";
    private final static String STRIPE_CROSSING = "Stripe Crossing";
    private final static String READ_REQUESTS = "Read Requests";
    private final static String WRITE_REQUESTS = "Write Requests";
    private final static String BLOCKS_READ = "Blocks read";
    private final static String BLOCKS_WRITTEN = "Blocks written";
    private final static String READ_CACHE_HITS = "Read cache hits";
    private final static String WRITE_CACHE_HITS = "Write cache hits";
    private final static String CUMULATIVE_READ_TIME = "Cumulative Read Time";
    private final static String AVERAGE_READ_TIME = "Average Read Time";
    private final static String CUMULATIVE_WRITE_TIME = "Cumulative Write Time";
    private final static String AVERAGE_WRITE_TIME = "Average Write Time";
    private final static String REQUEST_SERVICE_TIME = "Request Service Time";
    private final static String KBYTES_READ = "Kbytes Read";
    private final static String KBYTES_WRITTEN = "Kbytes Written";
    /**
     * Storage processor counters use their own labels, including underscore forms, and only
     * setStorageProcessorPerformance reads them.
     */
    private final static String CONTROLLER_READ_REQUEST = "Read_requests";
    private final static String CONTROLLER_WRITE_REQUEST = "Write_requests";
    private final static String CONTROLLER_BUSY_TICKS = "Controller busy ticks";
    private final static String CONTROLLER_IDLE_TICKS = "Controller idle ticks";

    /**
     * Unlike setVolumePerformance, every setter is called unconditionally, so a missing or N/A
     * counter is stored as -1.
     */
    private static void setDiskPerformanceValues(Map<String, String> props, ClariionDisk disk) {
        disk.setRequestServiceTimeMs(extractLong(props, REQUEST_SERVICE_TIME));
        disk.setReadRequests(extractLong(props, READ_REQUESTS));
        disk.setWriteRequests(extractLong(props, WRITE_REQUESTS));
        disk.setReadKB(extractLong(props, KBYTES_READ));
        disk.setWriteKB(extractLong(props, KBYTES_WRITTEN));
        disk.setIdleTicks(extractLong(props, IDLE_TICKS));
        disk.setBusyTicks(extractLong(props, BUSY_TICKS));
    }

    /**
     * A setter runs only when the value is non-negative, so counters missing from this block keep
     * what an earlier pass set; buildLUNs, buildLUNList, buildMetaLUNs and buildThinLun can each
     * call it on the same LUN without erasing metrics. A negative parsed value is skipped the same
     * way as a missing one.
     */
    private static void setVolumePerformance(ClariionBaseLUN clariionLUN, Map<String, String> props) {
        long value;
        value = extractLong(props, STRIPE_CROSSING);
        if (value >= 0) {
            clariionLUN.setStripeCrossing(value);
        }
        value = extractLong(props, READ_REQUESTS);
        if (value >= 0) {
            clariionLUN.setReadRequests(value);
        }
        value = extractLong(props, WRITE_REQUESTS);
        if (value >= 0) {
            clariionLUN.setWriteRequests(value);
        }
        value = extractLong(props, BLOCKS_READ);
        if (value >= 0) {
            clariionLUN.setBlocksRead(value);
        }
        value = extractLong(props, BLOCKS_WRITTEN);
        if (value >= 0) {
            clariionLUN.setBlocksWritten(value);
        }
        value = extractLong(props, READ_CACHE_HITS);
        if (value >= 0) {
            clariionLUN.setReadCacheHits(value);
        }
        value = extractLong(props, WRITE_CACHE_HITS);
        if (value >= 0) {
            clariionLUN.setWriteCacheHits(value);
        }
        value = extractLong(props, CUMULATIVE_READ_TIME);
        if (value >= 0) {
            clariionLUN.setCumulativeReadTime(value);
        }
        value = extractLong(props, AVERAGE_READ_TIME);
        if (value >= 0) {
            clariionLUN.setAverageReadTime(value);
        }
        value = extractLong(props, CUMULATIVE_WRITE_TIME);
        if (value >= 0) {
            clariionLUN.setCumulativeWriteTime(value);
        }
        value = extractLong(props, AVERAGE_WRITE_TIME);
        if (value >= 0) {
            clariionLUN.setAverageWriteTime(value);
        }
        // Two-label lookups: the first label wins when present and not N/A, otherwise the second
        // is used, and -1 (no update) results when both are missing.
        value = extractLong(props, LUN_BUSY_TICKS_SPA, BUSY_TICKS_SP_A);
        if (value >= 0) {
            clariionLUN.setLunBusyTicksSPA(value);
        }
        value = extractLong(props, LUN_BUSY_TICKS_SPB, BUSY_TICKS_SP_B);
        if (value >= 0) {
            clariionLUN.setLunBusyTicksSPB(value);
        }
        value = extractLong(props, LUN_BUSY_TICKS, BUSY_TICKS);
        if (value >= 0) {
            clariionLUN.setLunBusyTicks(value);
        }
        value = extractLong(props, LUN_IDLE_TICKS_SPA, IDLE_TICKS_SP_A);
        if (value >= 0) {
            clariionLUN.setLunIdleTicksSPA(value);
        }
        value = extractLong(props, LUN_IDLE_TICKS_SPB, IDLE_TICKS_SP_B);
        if (value >= 0) {
            clariionLUN.setLunIdleTicksSPB(value);
        }
        value = extractLong(props, LUN_IDLE_TICKS, IDLE_TICKS);
        if (value >= 0) {
            clariionLUN.setLunIdleTicks(value);
        }
        value = extractLong(props, NUMBER_OF_ARRIVALS_WITH_NON_ZERO_QUEUE, NON_ZERO_REQUEST_COUNT_ARRIVALS);
        if (value >= 0) {
            clariionLUN.setArrivalsWithNonZeroQueue(value);
        }
        value = extractLong(props, SUM_QUEUE_LENGTHS_BY_ARRIVALS, SUM_OF_OUTSTANDING_REQUESTS);
        if (value >= 0) {
            clariionLUN.setSumQueueLengthsByArrivals(value);
        }
        // Total queue length can be fractional, so it is read as a double; there only an exact
        // "N/A" is treated as missing.
        double dvalue = getNonNullDoubleValue(TOTAL_QUEUE_LENGTH, props);
        if (dvalue >= 0) {
            clariionLUN.setTotalQueueLength(dvalue);
        }
    }

    /**
     * Single-label form: returns -1 when the label is missing or its value contains N/A.
     */
    private static long extractLong(Map<String, String> props, String firstProp) {
        return extractLong(props, firstProp, null);
    }

    /**
     * Uses the first label, falling back to the second only when the first is absent or contains
     * N/A; with no second label the result is -1. Only the value's first whitespace-delimited
     * token is parsed, so "1234 ms" gives 1234. A first token that is not a long throws
     * NumberFormatException to the builder's caller.
     */
    private static long extractLong(Map<String, String> props, String firstProp, String secondProp) {
        String stringValue = props.get(firstProp);
        if (stringValue == null || stringValue.contains(N_A)) {
            if (secondProp == null) {
                return -1;
            }
            stringValue = props.get(secondProp);
            if (stringValue == null || stringValue.contains(N_A)) {
                return -1;
            }
        }
        String[] stringValueParts = stringValue.split("\\s+");
        return Long.parseLong(stringValueParts[0]);
    }

    /**
     * Returns the value stored under <code>key</code> in <code>map</code> parsed as a double, or -1 if the key
     * or map is null, or the value is missing or <code>N/A</code>.
     *
     * @param key property name
     * @param map properties to look up
     * @return the parsed value or -1
     */
    public static double getNonNullDoubleValue(String key, Map<String, String> map) {
        double result = -1.0;
        if (key != null && map != null) {
            String value = map.get(key);
            // Unlike extractLong the whole value is parsed, not its first token, so a value
            // carrying a unit such as "3.5 ms" throws NumberFormatException.
            if (value != null && !N_A.equals(value)) result = Double.parseDouble(value);
        }
        return result;
    }

    /**
     * Reads the array identity from the header block and creates the instance in the model root;
     * the other builders need this instance and its key.
     */
    public static ClariionInstance buildStorageInfo(ClariionModelRoot modelRoot, CLIReader reader, ClariionConfiguration clariionConfiguration)
            throws SchemaException, IOException, DataSourceErrorException {
        if (modelRoot == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model root", null);
        }

        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }

        final String storageSerialNumber;
        // The mark limit is 8388608 characters (8 × 1024 × 1024); every field below is searched
        // again from this mark after a reset, so all of them must lie within that distance.
        reader.mark(8388608);
        try {
            // When the serial number search fails, the next line is read; if it starts with
            // "Message :", it is appended to both messages of a new exception so the device's own
            // text is reported, otherwise the original exception is rethrown.
            storageSerialNumber = reader.returnGroupFromMatchedPattern(arraySerialNumRegex);
        } catch (DataSourceErrorException dsee) {
            // append the device message, if any, to the error
            String line = reader.readLine();
            if (StringUtils.isNotEmpty(line) && line.startsWith("Message :")) {
                String errorMessage = dsee.getMessage() + " " + line;
                throw new DataSourceErrorException(dsee.getType(), errorMessage, errorMessage);
            }
            throw dsee;
        }

        // A null result, as opposed to an exception, is also fatal, because the instance is
        // created from the serial number.
        if (storageSerialNumber == null) {
            String msg = "failed to get array serial number";
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
        }

        // Each search consumes lines up to its match, so the reader is reset to the mark before
        // every field; the header fields can therefore appear in any order.
        reader.reset();
        ClariionInstance instance = modelRoot.createAndSetInstance(storageSerialNumber);
        Set<String> ipSet = new LinkedHashSet<String>(2);
        ipSet.add(clariionConfiguration.getPrimaryIP());
        if (clariionConfiguration.getSecondaryIP() != null) {
            ipSet.add(clariionConfiguration.getSecondaryIP());
        }
        instance.setIp(ParseUtils.toStringList(ipSet));
        instance.setAgentRevision(reader.returnGroupFromMatchedPattern(arrayAgentRevisionRegex));

        reader.reset();
        instance.setFirmware(reader.returnGroupFromMatchedPattern(arrayFirmwareRevisionRegex));

        reader.reset();
        instance.setRawModel(reader.returnGroupFromMatchedPattern(arrayModelRegex));

        reader.reset();
        instance.setName(reader.returnGroupFromMatchedPattern(arrayNameRegex));

        reader.reset();		
        // Two layouts carry the array UID: a single "Array UID:" line, or a "Hostname  Array UID"
        // heading with the values on a row below; the pattern string in the Match tells them
        // apart.
        CLIReader.Match match = reader.returnGroupsFromMatchedPatterns(new Pattern[]{arrayWWNRegex, arrayWWNRegex_SecClient});
        if (match != null) {
            if (match.getPatternMatched().equals(arrayWWNRegex.pattern())) // SysCLI pattern match
            {
                instance.setStorageUid(match.getGroupsReturned()[0]);
            } 
            else if (match.getPatternMatched().equals(arrayWWNRegex_SecClient.pattern())) // Sec Client Pattern match
            {						
                // The line right after the heading is discarded and the following one is matched
                // as "hostname uid"; if it does not match, the storage UID stays unset without an
                // error.
                reader.readLine();
                String wwnLine = reader.readLine();
                Matcher m = hostNameWWNPattern.matcher(wwnLine);
                if (m.matches())
                {
                    instance.setStorageUid(m.group(2));
                }
            }
        }

        return instance;
    }

    /**
     * Reads thin LUN records one after another; a null Match is the only normal exit, and each
     * record's properties run to the next blank line.
     */
    public static void buildThinLUNs(ClariionInstance clariionInstance, CLIReader reader, boolean storagePoolsRequired)
            throws DataSourceErrorException, IOException, SchemaException {
        if (clariionInstance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }

        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }

        do {
            CLIReader.Match nameMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{volumeInternalLUNNumberRegex});
            if (nameMatch == null) {
                return;
            }
            // A Match with no matched pattern goes straight to the next search instead of ending
            // the loop.
            if (nameMatch.getPatternMatched() != null) {
                String name = nameMatch.getGroupsReturned()[0];
                Map<String, String> props = reader.parseSectionToEmptyLine();
                buildThinLun(clariionInstance, name, props, storagePoolsRequired);
            }
        } while (true);
    }

    /**
     * Builds one thin LUN from its property map and, when pools are required, links it both ways
     * with a pool that must already be in the model, as buildThinStoragePools creates them.
     */
    private static void buildThinLun(ClariionInstance instance, String lunNumber, Map<String, String> props, boolean storagePoolsRequired)
            throws SchemaException, DataSourceErrorException {

        ClariionThinLUN lun = instance.createAndAddThinLUN(lunNumber);

        lun.setName(props.get("Name"));
        lun.setUid(props.get("UID"));
        setLunCurrentOwner(props, lun);

        // User capacity in GB becomes MB by multiplying by 1024 and truncating, e.g. 10.5 GB gives
        // 10752 MB; the property must be present, since Float.parseFloat throws on null.
        float userCapacityGB = Float.parseFloat(props.get("User Capacity (GBs)"));
        lun.setUserCapacity(Capacity.create((long) (1024 * userCapacityGB), Capacity.Unit.MB_1024));
        String consumedCapacityGBString = props.get("Consumed Capacity (GBs)");
        Capacity consumedCapacity;
        // An N/A consumed capacity is logged and stored as 0 bytes instead of failing the LUN.
        if (N_A.equals(consumedCapacityGBString)) {
            logger.warn("Consumed Capacity is unknown for LUN " + lun.getName());
            consumedCapacity = Capacity.create(0L, Capacity.Unit.BYTE);
        } else {
            consumedCapacity = Capacity.create((long) (1024 * Float.parseFloat(consumedCapacityGBString)), Capacity.Unit.MB_1024);
        }
        lun.setConsumedCapacity(consumedCapacity);
        setVolumePerformance(lun, props);
        // When pools are not needed the LUN keeps its capacities and metrics but gets no pool
        // link.
        if (!storagePoolsRequired) {
            return;
        }
        ClariionThinPool.PoolKey poolKey;
        // The pool name comes from "Thin Pool Name" when that key exists, else from "Pool Name",
        // matching the two pool record labels handled by buildThinStoragePools.
        String thinPoolName = props.containsKey("Thin Pool Name") ? props.get("Thin Pool Name") : props.get("Pool Name");

        // The pool is looked up by name to get its ID, then fetched by a key built from that ID;
        // failure at either step is UNEXPECTED_DATA_FROM_DEVICE.
        String poolId = instance.getThinPools().getId(thinPoolName);
        if (poolId == null) {
            String msg = "thin LUN " + thinPoolName + " does not have a reference to a thin provisioning pool";
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
        }

        poolKey = new ClariionThinPool.PoolKey(instance.getKey(), poolId);
        ClariionThinPool pool = instance.getThinPools().get(poolKey);
        if (pool == null) {
            String msg = "thin LUN " + thinPoolName + " references unknown thin provisioning pool: " + poolKey.getId();
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
        }

        // The LUN stores the pool key and the pool stores the LUN key, so the link can be followed
        // from either side.
        lun.setThinPoolKey(poolKey);
        pool.getLunKeys().add(lun.getKey());
    }

    /**
     * Parses metaLUN output from its own reader: each metaLUN block ends with its Components line
     * and is followed by member blocks that end at RAID Type or a blank line.
     */
    public static void buildMetaLUNs(ClariionInstance clariionInstance, CLIReader metalunReader) throws DataSourceErrorException, IOException,
    SchemaException {
        if (clariionInstance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }
        if (metalunReader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }

        // The first three lines are probed for a privilege error after marking, then the reader is
        // reset so the probe consumes no data.
        metalunReader.mark(MAXIMUM_MARK_SIZE);
        if (metalunReader.doesPatternExist(privilegeErrorRegex, 3)) {
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INVALID_LOGIN_CREDENTIALS,
                    "Failed to retrieve metalun information. Check your login credentials",
                    "Failed to retrieve metalun information");
        }
        metalunReader.reset();

        Map<String, String> metalunProps = null;
        // An empty map or a block without "MetaLUN Number" ends the whole method, not just that
        // block.
        while ((metalunProps = metalunReader.parseSectionIncludingPattern(metaLUNComponentsRegex)) != null) {
            if (metalunProps.isEmpty()) {
                return;
            }
            String metaLunNumber = metalunProps.get("MetaLUN Number");
            if (StringUtils.isEmpty(metaLunNumber)) {
                return;
            }

            ClariionMetaLUN metaLUN = clariionInstance.createAndAddMetaLUN(metaLunNumber);
            String name = metalunProps.get("MetaLUN Name");
            metaLUN.setName(name);
            String capacity = metalunProps.get("Actual User Capacity (Blocks/Megabytes)");

            if (capacity != null) {
                // The value has the form "blocks/megabytes" and is split once on "/", so
                // "2097152/1024" gives 1024 MB.
                String capacityMB = capacity.split("/", 2)[1].trim();
                metaLUN.setCapacity(Capacity.create(Long.parseLong(capacityMB), Capacity.Unit.MB_1024));
            }
            setLunCurrentOwner(metalunProps, metaLUN);
            setVolumePerformance(metaLUN, metalunProps);

            Map<String, String> memberProps = null;
            // Member blocks are read until an empty map, which hands control back to the outer
            // loop for the next metaLUN.
            while ((memberProps = metalunReader.parseSectionIncludingPattern(metaLUNRaidTypeRegex, emptyLineRegex)) != null) {
                if (memberProps.size() == 0) {
                    break;
                }
                String memberLunNumber = memberProps.get("LUN Number");
                // Each member's key is added to the metaLUN, and the member gets a back-reference
                // to it; a member not yet among the traditional LUNs is created there so the
                // back-reference has an object to sit on.
                ClariionBaseLUN.LUNKey memberLunKey = new ClariionBaseLUN.LUNKey(clariionInstance.getKey(), memberLunNumber);
                metaLUN.getMemberLUNKeys().add(memberLunKey);
                ClariionLUN memberLUN = clariionInstance.getTraditionalLUNS().get(memberLunKey);
                if (memberLUN == null) {
                	memberLUN = clariionInstance.createAndAddTraditionalLUN(memberLunNumber);
                }
                ClariionBaseLUN.LUNKey metaLunKey = new ClariionBaseLUN.LUNKey(clariionInstance.getKey(), metaLunNumber);
                memberLUN.setMetaLUNKey(metaLunKey);
                // The metaLUN takes its redundancy type from the first member that reports a RAID
                // Type; later members do not change it.
                if (metaLUN.getRedundancyType() == null) {
                    metaLUN.setRedundancyType(memberProps.get("RAID Type"));
                }
            }
        }		
    }

    /**
     * A metrics-only pass over LUN records: each LUN number must already be in the model,
     * otherwise INCONSISTENT_DATA is thrown. It ends quietly when no LUN line is found or at the
     * RAID group heading.
     */
    public static void buildLUNList(ClariionInstance clariionInstance, CLIReader reader)
            throws DataSourceErrorException, IOException, SchemaException {
        if (clariionInstance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }
        while (true) {
        	  CLIReader.Match blockMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{volumeInternalLUNNumberRegex, raidGroupStanzaStartRegex});
              if (null == blockMatch || null == blockMatch.getPatternMatched()){
                  // no more LUN sections found
                  break;
              }
              // The RAID group heading belongs to the next stanza, so it is re-offered before
              // returning.
              if (blockMatch.getPatternMatched().equals(raidGroupStanzaStartRegex.toString())){
                  reader.reuseCachedLineOnce();
                  return;
              }
              if (!blockMatch.getPatternMatched().equals(volumeInternalLUNNumberRegex.toString())){
            	  break;
              }
              final String lunNumber = blockMatch.getGroupsReturned()[0];
              // A record ends at the next LUN number line or the RAID group heading; a null map
              // re-offers the current line and stops the loop.
              Map<String, String> props = reader.parseSectionToPattern(raidGroupStanzaStartRegex, volumeInternalLUNNumberRegex);
              if (props == null) {
                  reader.reuseCachedLineOnce();
                  break;
              }
              ClariionBaseLUN.LUNKey lunKey = new ClariionBaseLUN.LUNKey(clariionInstance.getKey(), lunNumber);
	          ClariionBaseLUN clariionLUN = clariionInstance.getAllLuns().get(lunKey);
	          if (clariionLUN == null) {
	              throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Could not find LUN key " + lunKey + " in volume list", null);
	          }
	          setVolumePerformance(clariionLUN, props);
	          // getLastLine is the line that ended the record, and null means the input ran out.
	          // It is re-offered so the next turn can match it as the next LUN number; if it is
	          // the RAID group heading the loop stops with that line still queued.
	          String lastLine = reader.getLastLine();
	          if (lastLine == null) {
	        	  break;
	          }
	          reader.reuseCachedLineOnce();
	          Matcher matcher = raidGroupStanzaStartRegex.matcher(lastLine);
	          if (matcher.matches() ) {
	        	  break;
	          }
        }		
    }    
    
    /**
     * The cached line is re-offered and read back, and it must be the "SP Information" heading;
     * anything else returns without changes.
     */
    public static void buildTimeWhenSimulatingPerformance(ClariionInstance clariionInstance, CLIReader reader)
            throws DataSourceErrorException, IOException {
        if (clariionInstance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }
        reader.reuseCachedLineOnce();
        String headingLine = reader.readLine();
        Matcher spInformationPattern = spInformationRegex.matcher(headingLine);
        if (!spInformationPattern.matches()) {
            return;
        }
        // The line after the heading and any blank lines are skipped; the first property block
        // then supplies System Date and System Time, stored as raw strings.
        reader.readLine();
        reader.skipBlankLines();

        Map<String, String> props = reader.parseSectionToEmptyLine();
        String systemDate = props.get("System Date");
        String systemTime = props.get("System Time");
        clariionInstance.setSystemDate(systemDate);
        clariionInstance.setSystemTime(systemTime);    	
    }
    
    // Volume
    public static void buildLUNs(ClariionInstance clariionInstance, CLIReader reader)
            throws DataSourceErrorException, IOException, SchemaException {
        if (clariionInstance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }
        
        // Walks the LUN records, creating or updating each LUN with name, UID, owner, RAID data,
        // capacity, storage groups, snapshot links and metrics, until the RAID group heading.
        // Finding neither a LUN number nor that heading is an error here, unlike in buildLUNList.
        while (true) {
        	CLIReader.Match blockMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{volumeInternalLUNNumberRegex, raidGroupStanzaStartRegex});
            if (null == blockMatch || null == blockMatch.getPatternMatched()){
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Failed to parse Volume info", null);
            }

            if (blockMatch.getPatternMatched().equals(raidGroupStanzaStartRegex.toString())){
                reader.reuseCachedLineOnce();
                return;
            }
            if (!blockMatch.getPatternMatched().equals(volumeInternalLUNNumberRegex.toString())) {
                break;
            }
            final String lunNumber = blockMatch.getGroupsReturned()[0];
            // The Name line, "Name" followed by a fixed run of spaces, must come before any other
            // LUN number or the RAID group heading; otherwise INCONSISTENT_DATA is thrown.
            CLIReader.Match nameMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{volumeLUNNameRegex,volumeInternalLUNNumberRegex,raidGroupStanzaStartRegex});
            if (nameMatch == null || nameMatch.getPatternMatched() == null || !nameMatch.getPatternMatched().equals(volumeLUNNameRegex.pattern()))
            	throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Failed to read Volume Information from device", null);
            String name = nameMatch.getGroupsReturned()[0];
            Map<String, String> props = reader.parseSectionToPattern(raidGroupStanzaStartRegex, volumeInternalLUNNumberRegex);
            if (props == null) {
                reader.reuseCachedLineOnce();
                break;
            }
            String uid = props.get("UID");
            // A UID is required as well as the number and name; a record without one is
            // INCONSISTENT_DATA.
            if (lunNumber == null || name == null || uid == null)
            	throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Failed to read Volume Information from device", null);
            ClariionBaseLUN.LUNKey lunKey = new ClariionBaseLUN.LUNKey(clariionInstance.getKey(), lunNumber);
            ClariionBaseLUN clariionLUN;
            String isMetaLun = props.get("Is Meta LUN");
            // Only the exact text "YES" marks a metaLUN, reusing the one from buildMetaLUNs when
            // present. Other LUNs reuse any LUN already in getAllLuns, such as a member
            // placeholder made by buildMetaLUNs, or become new traditional LUNs.
            if ( StringUtils.isNotBlank(isMetaLun) && isMetaLun.equals("YES")) {
            	clariionLUN = clariionInstance.getMetaLUNS().containsKey(lunKey) ? clariionInstance.getMetaLUNS().get(lunKey) : clariionInstance.createAndAddMetaLUN(lunNumber);
            } else {
            	clariionLUN = clariionInstance.getAllLuns().containsKey(lunKey) ? clariionInstance.getAllLuns().get(lunKey) : clariionInstance.createAndAddTraditionalLUN(lunNumber);
            }
            clariionLUN.setUid(uid);
            clariionLUN.setName(name);
            setLunCurrentOwner(props, clariionLUN);
            String isPrivate = props.get("Is Private");
            if (isPrivate != null) {
                // The LUN is private unless the value is exactly "NO"; a missing property leaves
                // the flag unset.
                clariionLUN.setPrivate(!isPrivate.equals("NO"));
            }
            String raidType = props.get("RAID Type");
            if (raidType != null && !N_A.equals(raidType)) {
                clariionLUN.setRedundancyType(raidType);
            }
            String raidGroup = props.get("RAIDGroup ID");
            if (raidGroup != null && !N_A.equals(raidGroup)) {
                // Only a key is stored here; the RAID group itself is created by buildRaidGroups
                // from its own stanza.
                clariionLUN.setRaidGroupKey(new ClariionRaidGroup.RaidGroupKey(clariionInstance.getKey(),raidGroup));
            }
            String capacityMB = props.get("LUN Capacity(Megabytes)");
            if (capacityMB != null) {
                // Capacity must be a whole number of MB; a decimal value throws
                // NumberFormatException.
                clariionLUN.setCapacity(Capacity.create(Long.parseLong(capacityMB), Capacity.Unit.MB_1024));
            }
            String usage = props.get("Usage");
            clariionLUN.setUsage(usage);
            String state = props.get("State");
            clariionLUN.setState(ClariionBaseLUN.State.getState(state));	
            String tierPolicy = props.get("Tiering Policy");
            clariionLUN.setTieringPolicy(tierPolicy);
            String initialTier = props.get("Initial Tier");
            clariionLUN.setInitialTier(initialTier);
            String storageGroups = props.get("LU Storage Groups");
            if (storageGroups != null) {
                // The tokenizer splits on whitespace but keeps quoted names whole: "Prod SG" Test
                // 'Dev 2' gives Prod SG, Test and Dev 2 once quotes are stripped. Each name
                // becomes a storage group key; the groups themselves come from buildStorageGroups.
                Pattern regex = Pattern.compile("[^\\s\"']+|\"[^\"]*\"|'[^']*'");
                Matcher regexMatcher = regex.matcher(storageGroups);
                while (regexMatcher.find()) {
                    String groupName = stripLeadingAndTrailingQuotes(regexMatcher.group());
                    ClariionStorageGroup.StorageGroupKey groupKey = new ClariionStorageGroup.StorageGroupKey(clariionInstance.getKey(), groupName);
                    clariionLUN.getStorageGroupKeys().add(groupKey);
                }
            }
            // A LUN whose usage is Snap Cache, in any case, is also listed among the reserved LUN
            // pool's snap cache LUNs.
            if ("Snap Cache".equalsIgnoreCase(usage)) {
                clariionInstance.getReservedLUNPool().getSnapCacheLUNKeys().add(clariionLUN.getKey());
            }
            String snapshotList = props.get("Snapshots List");
            // Snapshot names are split on single spaces; each becomes a key on this LUN and an
            // entry in the instance's snapshot map pointing back to this LUN. "None" and "Not
            // Available" mean there are no snapshots.
            if (snapshotList != null && !snapshotList.equals("None") && !snapshotList.equals("Not Available")) {
                    String[] snapshots = snapshotList.split(" ");
                    for (String s : snapshots) {
                        ClariionBaseLUN.LUNKey snapshotLunKey = new ClariionBaseLUN.LUNKey(clariionInstance.getKey(), s.trim());
                        clariionLUN.getSnapshotLUNKeys().add(snapshotLunKey);
                        clariionInstance.getLunSnapshotMap().put(snapshotLunKey, clariionLUN);
                    }
            }
            setVolumePerformance(clariionLUN, props);
            // Same hand-off as in buildLUNList: the ending line is re-offered, and the RAID group
            // heading stops the loop while staying queued for the next builder.
            String lastLine = reader.getLastLine();
            if (lastLine == null) {
                break;
            }
            reader.reuseCachedLineOnce();
            Matcher matcher = raidGroupStanzaStartRegex.matcher(lastLine);
            if (matcher.matches() ) {
                break;
            }           
        }
    }
    
    /**
     * Updates only Tiering Policy and Initial Tier on LUNs the model already has; records for
     * unknown LUN numbers are skipped, and the loop ends when no LUN number line is found.
     */
    public static void buildTierPolicyLUNs(ClariionInstance clariionInstance, CLIReader reader)
            throws DataSourceErrorException, IOException, SchemaException {
        if (clariionInstance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }
        
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }
        
        while (true) {
            // LUN names not needed - already have this info from the LUN list
        	CLIReader.Match nameMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{volumeInternalLUNNumberRegex});
             if (null == nameMatch || null == nameMatch.getPatternMatched()){
        	  break;
             }
            final String lunNumber = nameMatch.getGroupsReturned()[0];
            // A record runs to the next LUN number line, which is re-offered after each record so
            // the next turn starts on it.
            Map<String, String> props = reader.parseSectionToPattern(volumeInternalLUNNumberRegex);
            if (props == null) {
                reader.reuseCachedLineOnce();
                break;
            }  
            ClariionBaseLUN.LUNKey lunKey = new ClariionBaseLUN.LUNKey(clariionInstance.getKey(), lunNumber);
            if (!clariionInstance.getAllLuns().containsKey(lunKey)) {
                reader.reuseCachedLineOnce();
        		continue;
            }
            ClariionBaseLUN clariionLUN = clariionInstance.getAllLuns().get(lunKey);
            String tierPolicy = props.get("Tiering Policy");
            clariionLUN.setTieringPolicy(tierPolicy);
            String initialTier = props.get("Initial Tier");
            clariionLUN.setInitialTier(initialTier);
            reader.reuseCachedLineOnce();        	             
        }
    }
    
    /**
     * Removes one matching pair of single or double quotes from a value longer than two
     * characters: 'a b' gives a b, while an empty quoted pair or a lone quote is returned
     * unchanged, and mismatched quotes are kept.
     */
    public static String stripLeadingAndTrailingQuotes(String s) {
        if (s != null && s.length() > 2 && ((s.startsWith("\"") && s.endsWith("\"")) || (s.startsWith("'") && s.endsWith("'")))) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    // Software
    public static void buildSoftwarePackages(ClariionInstance instance, CLIReader reader)
            throws SchemaException, DataSourceErrorException, IOException {
        if (instance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }
        // Without a package name line there is no software stanza and nothing changes; otherwise
        // that line is re-offered so the first section starts with it.
        CLIReader.Match nameMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{softwarePackageNameRegex});
        if (nameMatch == null) {
            return;
        }
        reader.reuseCachedLineOnce();
        Map<String, String> props;
        // Each parseSection call yields one package's properties, with the Array Information
        // heading as the stop pattern, and an empty map ends the loop; blocks without a package
        // name are skipped.
        while (!(props = reader.parseSection(arrayInformationStartRegex)).isEmpty()) {
            String name = props.get("Name of the software package");
            if (name != null) {
                buildSoftwarePackage(instance, name, props);
            }
        }
    }

    /**
     * Each flag is true only for YES in any case; a missing property reads as false.
     */
    private static void buildSoftwarePackage(ClariionInstance instance, String name, Map<String, String> props)
            throws SchemaException, DataSourceErrorException {
        SoftwarePackage softwarePackage = instance.createAndAddSoftwarePackage(name);

        softwarePackage.setRevision(props.get("Revision of the software package"));
        softwarePackage.setCommitRequired("YES".equalsIgnoreCase(props.get("Commit Required")));
        softwarePackage.setRevertPossible("YES".equalsIgnoreCase(props.get("Revert Possible")));
        softwarePackage.setActiveState("YES".equalsIgnoreCase(props.get("Active State")));
        softwarePackage.setInstallationComplete("YES".equalsIgnoreCase(props.get("Is installation completed")));
        softwarePackage.setThisSystemSoftware("YES".equalsIgnoreCase(props.get("Is this System Software")));
    }

    // Disk
    public static void buildDisks(ClariionInstance instance, CLIReader reader)
            throws IOException, DataSourceErrorException, SchemaException {
        if (instance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }

        // Searching for the end heading together with disk names makes the loop stop at the
        // logical-units stanza even when no disk appears.
        Pattern[] patterns = {diskNameRegex, diskStanzaEndRegex};
        boolean foundDisks = false;
        while (true) {
            // need to feed the patterns in here so that process halts if there are no disks.
            CLIReader.Match foundMatch = reader.returnGroupsFromMatchedPatterns(patterns);
            if(null == foundMatch || null == foundMatch.getPatternMatched()) {
                break;
            }
            if (foundMatch.getPatternMatched().equals(diskStanzaEndRegex.toString())){
                // we only want to parse disk info which is before 'All Logical Units Information...' section
                return;
            }
            String name = foundMatch.getGroupsReturned()[0].trim();
            // A disk's properties run to a blank line or the end heading; an empty map returns at
            // once, without the no-disk error below.
            Map<String, String> props = reader.parseSectionToPattern(diskStanzaEndRegex, emptyLineRegex);
            if (props.size() == 0) {
                return;
            }
            // The record counts as found before the filters below, so disks skipped for an empty
            // state or an Unknown drive type still prevent the no-disk error.
            foundDisks = true;
            String state = props.get("State");
            if (state == null || state.isEmpty()) {
                continue;
            }
            String driveType = props.get("Drive Type");
            if ("Unknown".equalsIgnoreCase(driveType)) {
            	continue;
            }
            ClariionDisk.DiskName diskName = ClariionDisk.DiskName.parseName(name);
            ClariionDisk disk = instance.createAndAddDisk(diskName.getBus(), diskName.getEnclosure(), diskName.getDisk());
            disk.setState(ClariionDisk.getDriveState(state));
        	// A disk not in a good state is added with only its state, since its other attributes
        	// may be absent; updateAggregateRawCapacity then leaves its capacity out of pool
        	// totals.
        	if (!disk.isStateGood()) { 
    			// not all attributes in the disk will be populated
                             	continue;
                             }           
           
            String vendorID = props.get("Vendor Id");
            disk.setVendor(vendorID);
            String productIdString = props.get("Product Id");

            // Product Id is required for a good disk; a missing value raises INTERNAL_ERROR.
            if (productIdString != null ) {
                disk.setModelNumber(productIdString);
            } else {
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Error parsing results from device", "Error while parsing disk product id:" + productIdString);
            }
            disk.setSerialNumber(props.get("Serial Number"));
            String type = props.get("Drive Type");
            if (type != null) {
                disk.setType(type);
            }
            String raidGroupID = props.get("Raid Group ID");
            // N/A and the "does not belong" message mean no RAID group; any other value becomes a
            // key for a group that buildRaidGroups creates.
            if (!N_A.equals(raidGroupID) && !"This disk does not belong to a RAIDGroup".equals(raidGroupID)) {
                ClariionRaidGroup.RaidGroupKey raidGroupKey = new ClariionRaidGroup.RaidGroupKey(instance.getKey(),raidGroupID);
                disk.setRaidGroupKey(raidGroupKey);
            }
            String capacity = props.get("Capacity");
            // Capacity is a whole number of MB and must be present; Long.parseLong throws
            // NumberFormatException otherwise.
            long capacityLong = Long.parseLong(capacity);
            disk.setCapacity(Capacity.create(capacityLong, Capacity.Unit.MB_1024));
            String lunList = props.get("Lun");
            // The Lun property is split on whitespace with "Unbound" dropped, so "12 13" gives two
            // LUN keys; the property must be present for a good disk.
            disk.getLunKeys().addAll(getLunKeys(lunList, "\\s+", instance.getKey(), diskIgnoreLunNames));
            setDiskPerformanceValues(props, disk);
        }
        // Reached when the search found nothing before the input ended; having no disk record at
        // all is an error.
        if (!foundDisks) {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Failed to parse Disk info", null);
        }
    }

    // RgGroup
    public static void buildRaidGroups(ClariionInstance clariionInstance, CLIReader reader)
            throws SchemaException, DataSourceErrorException, IOException {
        if (clariionInstance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }

        // Skips ahead to the RAID group heading, then discards it and the blank line after it, so
        // the first parseSection starts on the first group's properties.
        reader.fastForwardToLine(raidGroupStanzaStartRegex);
        reader.readLine();
        reader.readLine(); //empty line
        Map<String, String> props;
        // Each parseSection returns one group's properties, with the storage group heading as the
        // stop pattern, and an empty map ends the loop; blocks without a RaidGroup ID are skipped.
        while (!(props = reader.parseSection(storageGroupStanzaStartRegex)).isEmpty()) {
            String raidGroupID = props.get("RaidGroup ID");
            if (raidGroupID != null) {
                buildRaidGroup(clariionInstance, raidGroupID, props);
            }
        }
    }

    /**
     * Creates a RAID group and fills type, states, disks, LUNs and capacities; returns whether any
     * good-state disk added raw capacity.
     */
    private static boolean buildRaidGroup(ClariionInstance instance, String raidGroupID, Map<String, String> props)
            throws SchemaException, DataSourceErrorException {
        ClariionRaidGroup raidGroup = instance.createAndAddRaidGroup(raidGroupID);

        String raidType = props.get("RaidGroup Type");
        raidGroup.setRawRaidType(raidType);
        raidGroup.setRaidType(ClariionRaidType.getValue(raidType));

        String stateList = props.get("RaidGroup State");
        if (stateList != null) {
            // States are comma-separated and trimmed; values that getState does not know are
            // dropped.
            String[] stateSplit = stateList.split(",");
            for (String rawState : stateSplit) {
                final ClariionRaidGroup.State state = ClariionRaidGroup.State.getState(rawState.trim());
                if (state != null) {
                    raidGroup.getRaidGroupStates().add(state);
                }
            }
        }

        String diskList = props.get("List of disks");
        if (diskList != null && diskList.length() > 0) {
            String[] diskSplit = diskList.split(",");
            for (String diskName : diskSplit) {
                ClariionDisk.DiskName clariionDiskName = ClariionDisk.DiskName.parseName(diskName);
                ClariionDisk.DiskKey key = new ClariionDisk.DiskKey(instance.getKey(),clariionDiskName.getBus(),clariionDiskName.getEnclosure(),clariionDiskName.getDisk());
                ClariionDisk disk = instance.getDisks().get(key);
                // A member disk present in the model with state REMOVED adds MISSING_DISK to the
                // group's states.
                if (disk != null && disk.getState() == ClariionDisk.DriveState.REMOVED) {
                    raidGroup.getRaidGroupStates().add(ClariionRaidGroup.State.MISSING_DISK);
                }
                // A disk key is added when the disk exists in the model or the group is not a hot
                // spare, so only unknown disks of hot spare groups are left out; each added disk's
                // capacity goes through updateAggregateRawCapacity.
                if(disk != null || !raidGroup.getRaidType().equals(ClariionRaidType.HOTSPARE)){
	                raidGroup.getDiskKeys().add(key);
	                updateAggregateRawCapacity(instance, raidGroup, key);
                }
            }
        }

        String lunList = props.get("List of luns");
        if (lunList != null) {
            raidGroup.getLunKeys().addAll(getLunKeys(lunList, "\\s+", instance.getKey(), raidGroupIgnoreLunNames));
        }

        // Unbound and hot spare groups skip the block-based capacities; the others convert each at
        // 512 bytes per block, so 2097152 blocks become 1073741824 bytes.
        switch (raidGroup.getRaidType()) {
            case UNBOUND:
            case HOTSPARE:
                return raidGroup.getAggregateDiskRawCapacity() != null;

            default:
                String rgFreeCapacity = props.get("Free Capacity (Blocks,non-contiguous)");
                if (rgFreeCapacity != null) {
                    long freeCapacity = Long.parseLong(rgFreeCapacity);
                    raidGroup.setFreeCapacity(Capacity.create(freeCapacity * 512, Capacity.Unit.BYTE));
                }
                String rawCapacity = props.get("Raw Capacity (Blocks)");
                if (rawCapacity != null) {
                    long rgRawCapacity = Long.parseLong(rawCapacity);
                    raidGroup.setRawCapacity(Capacity.create(rgRawCapacity * 512, Capacity.Unit.BYTE));
                }
                String logicalCapacity = props.get("Logical Capacity (Blocks)");
                if (logicalCapacity != null) {
                	long rgLogicalCapacity = Long.parseLong(logicalCapacity);
                    raidGroup.setLogicalCapacity(Capacity.create(rgLogicalCapacity * 512, Capacity.Unit.BYTE));
                }
                return raidGroup.getAggregateDiskRawCapacity() != null;
        }
    }
    
 // thin pool
    public static void buildThinStoragePools(ClariionInstance clariionInstance, CLIReader reader)
    throws DataSourceErrorException, IOException, SchemaException {
if (clariionInstance == null) {
	throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
}

if (reader == null) {
	throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
}

// Each pool starts with a "Thin Pool Name:" or "Pool Name:" line and its properties run to the
// next such line, which is re-offered so the next turn finds it; the loop ends normally only when
// no name line is found.
do {
	CLIReader.Match nameMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{thinPoolNameRegex,poolNameRegex});
	if (nameMatch == null) {
		return;
	}
	if (nameMatch.getPatternMatched() != null) {
		String name = nameMatch.getGroupsReturned()[0];
		Map<String, String> props = reader.parseSectionToPattern(thinPoolNameRegex,poolNameRegex);
		buildThinStoragePool(clariionInstance, name, props);
	}
	reader.reuseCachedLineOnce();
} while (true);
}
    
    
    /**
     * Makes one search for the Auto-Tiering State line and copies its value to the instance's
     * auto-tier object; no match leaves it unchanged.
     */
    public static void buildAutotieringStatus(ClariionInstance clariionInstance, CLIReader reader)
    throws DataSourceErrorException, IOException, SchemaException {
	if (clariionInstance == null) {
		throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
	}

	if (reader == null) {
		throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
	}

	CLIReader.Match nameMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{autotierReg});
	if (nameMatch == null) {
		return;
	}
	if (nameMatch.getPatternMatched() != null) {
		String tierStatus = nameMatch.getGroupsReturned()[0];
		clariionInstance.getAutoTier().setTierStatus(tierStatus);
	}
}

    /**
     * Creates a pool from one property block and links its disks and LUNs, returning whether any
     * good disk added raw capacity; the ID comes from "Thin Pool ID" or, when that key is absent,
     * "Pool ID".
     */
    private static boolean buildThinStoragePool(ClariionInstance instance, String name, Map<String, String> props) throws SchemaException, DataSourceErrorException{
    	String id = props.containsKey("Thin Pool ID") ? props.get("Thin Pool ID") : props.get("Pool ID");
        ClariionThinPool pool = instance.createAndAddThinStoragePool(id);
        pool.setName(name);
        String raidType = props.get("Raid Type");
        pool.setRawRaidType(raidType);
        pool.setRaidType(ClariionRaidType.getValue(raidType));
        pool.setStatus(props.get("Status"));
        // All five block counts are required, as Long.parseLong throws NumberFormatException on a
        // missing value; each is converted at 512 bytes per block.
        long rawBytes = Long.parseLong(props.get("Raw Capacity (Blocks)")) * 512;
        pool.setRawCapacity(Capacity.create(rawBytes, Capacity.Unit.BYTE));
        long userBytes = Long.parseLong(props.get("User Capacity (Blocks)")) * 512;
        pool.setUserCapacity(Capacity.create(userBytes, Capacity.Unit.BYTE));
        long consumedBytes = Long.parseLong(props.get("Consumed Capacity (Blocks)")) * 512;
        pool.setConsumedCapacity(Capacity.create(consumedBytes, Capacity.Unit.BYTE));
        
        long totalSubscribedBytes = Long.parseLong(props.get("Total Subscribed Capacity (Blocks)")) * 512;
        pool.setTotalSubscribedCapacity(Capacity.create(totalSubscribedBytes, Capacity.Unit.BYTE));
        long overSubscribedBytes = Long.parseLong(props.get("Oversubscribed by (Blocks)")) * 512;
        pool.setOverSubscribedCapacity(Capacity.create(overSubscribedBytes, Capacity.Unit.BYTE));

        String tierType = props.get("Auto-Tiering");
        pool.setAutotieringType(tierType);
        
		// Disks are comma-separated and blank entries skipped; only disks already in the model are
		// linked, and each linked disk also gets the pool's key. The "Disks" property must be
		// present.
		String disks = props.get("Disks");
        String[] diskSplit = disks.split(",");
        for (String s : diskSplit) {
            String diskName = s.trim();
            if (diskName.isEmpty()) {
                continue;
            }
            ClariionDisk.DiskName clariionDiskName = ClariionDisk.DiskName.parseName(diskName);
            ClariionDisk.DiskKey key = new ClariionDisk.DiskKey(instance.getKey(),clariionDiskName.getBus(),clariionDiskName.getEnclosure(),clariionDiskName.getDisk());
            if ( instance.getDisks().get(key) != null) {
            pool.getDiskKeys().add(key);
            instance.getDisks().get(key).setThinPoolKey(pool.getKey());
            updateAggregateRawCapacity(instance, pool, key);
            }
           
        }
            
        // LUNs are comma-separated and keyed without checking that they exist; the "LUNs" property
        // must be present.
        String luns = props.get("LUNs");
        String[] lunSplit = luns.split(",");
       
        for (String s : lunSplit) {
        	String lunNumber = s.trim();
            if(lunNumber.isEmpty()) {
                continue;
            }
            ClariionBaseLUN.LUNKey key = new ClariionBaseLUN.LUNKey(instance.getKey(), lunNumber);
			pool.getLunKeys().add(key);
			
        }
        
       return pool.getAggregateDiskRawCapacity() != null;
    }
    
    
    /**
     * Returns false only when the disk is not in the model. A good-state disk adds its capacity to
     * the pool's aggregate, which is created on first use, so a pool with no good disk keeps a
     * null aggregate.
     */
    private static boolean updateAggregateRawCapacity(ClariionInstance instance, ClariionStoragePool clariionStoragePool, ClariionDisk.DiskKey key) {
        ClariionDisk clariionDisk = instance.getDisks().get(key);
        if (clariionDisk == null) {
            return false;
        }
        if(clariionDisk.isStateGood()){
	        Capacity aggregateDiskRawCapacity = clariionStoragePool.getAggregateDiskRawCapacity();
	        if (aggregateDiskRawCapacity == null) {
	            aggregateDiskRawCapacity = Capacity.create();
	            clariionStoragePool.setAggregateDiskRawCapacity(aggregateDiskRawCapacity);
	        }
	        aggregateDiskRawCapacity.add(clariionDisk.getCapacity());
        }
        return true;
    }

    // ReservedLUNPool
    public static void buildReservedLUNPool(ClariionInstance clariionInstance, CLIReader reader) throws IOException, DataSourceErrorException {
        if (clariionInstance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }
        // The reserved pool heading is searched for together with both SnapView headings; if a
        // SnapView heading comes first the pool stanza is taken as absent and that line is
        // re-offered for buildSnapViewInformation.
        CLIReader.Match matchBlock = reader.returnGroupsFromMatchedPatterns(new Pattern[]{reservedPoolStanzaStart,snap_View_InformationStanzaStart,snapviews_InformationStanzaStart});
        if (matchBlock == null || matchBlock.getGroupsReturned() == null || !matchBlock.getPatternMatched().equals(reservedPoolStanzaStart.toString())) {
            reader.reuseCachedLineOnce();
            return;
        }
        // The line after the heading is discarded; without a "Name of the SP" first data line the
        // pool stays empty and the current line is re-offered.
        reader.readLine();
        boolean found = reader.firstDataLineMatches(reservedPooltDataStart);
        if (!found) {
            reader.reuseCachedLineOnce();
            return;
        }
        ClariionReservedLUNPool reservedLunPool = clariionInstance.getReservedLUNPool();
        Map<String, String> props = reader.parseSectionToEmptyLine();

        String unallocated = props.get("Unallocated LUNs");
        if (unallocated != null) {
            // LUN lists are comma-separated with "None" dropped, so a list of just "None" adds no
            // keys.
            reservedLunPool.getUnallocatedLUNKeys().addAll(getLunKeys(unallocated, ",", clariionInstance.getKey(), reservedLunPoolIgnoreLunNames));
        }

        String allocated = props.get("Allocated LUNs");
        if (allocated != null) {
            reservedLunPool.getAllocatedLUNKeys().addAll(getLunKeys(allocated, ",", clariionInstance.getKey(), reservedLunPoolIgnoreLunNames));
        }

        String sizeGB = props.get("Total size in GB");
        if (sizeGB != null) {
            Float floatGB = Float.valueOf(sizeGB);
            // Sizes in GB are floats converted to bytes by multiplying by 1024³, so 2.5 GB gives
            // 2684354560 bytes; the cast truncates any fraction of a byte.
            reservedLunPool.setTotalCapacity(Capacity.create((long) (floatGB * 1024 * 1024 * 1024), Capacity.Unit.BYTE));
        }

        String usedGB = props.get("Used LUN Pool in GB");
        if (usedGB != null) {
            Float floatGB = Float.valueOf(usedGB);
            reservedLunPool.setUsedCapacity(Capacity.create((long) (floatGB * 1024 * 1024 * 1024), Capacity.Unit.BYTE));
        }
        // The line that ended the block is re-offered so the following builder starts on it.
        reader.reuseCachedLineOnce();
    }

    // SnapView
    public static void buildSnapViewInformation(ClariionInstance clariionInstance, CLIReader reader)
            throws IOException, DataSourceErrorException, SchemaException {
        if (clariionInstance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }
        // Two heading variants lead to two dispatch loops, which differ mainly in how the list of
        // LUNs that can be snapped is laid out.
        CLIReader.Match snapViewBlock = reader.returnGroupsFromMatchedPatterns(new Pattern[]{snap_View_InformationStanzaStart,snapviews_InformationStanzaStart});
        if (null == snapViewBlock || null == snapViewBlock.getPatternMatched()){
            return;
        }
        if (snapViewBlock.getPatternMatched().equals(snap_View_InformationStanzaStart.toString())) {
            do {
                // Sub-stanzas are handled as they appear; sessions are matched but not collected,
                // and the SAN Copy heading goes to the else branch, which re-offers it and
                // returns.
                CLIReader.Match matchBlock = reader.returnGroupsFromMatchedPatterns(new Pattern[]{snapLUNsStanzaStart, snapViewSessionsStanzaStart, snapViewSnaphostStanzaStart,reservedSnapViewStanzaStart,sanCopyStanzaStartRegex});    			    			
                // In this layout a single "Name" property lists the LUNs, which
                // setLUNsSupportSnapshotsFromList splits.
                if (matchBlock.getPatternMatched().equals(snapLUNsStanzaStart.toString())) {
                    setLUNsSupportSnapshotsFromList(clariionInstance, reader);
                } else if (matchBlock.getPatternMatched().equals(snapViewSessionsStanzaStart.toString())) {
                    // snap sessions are not collected
                } else if (matchBlock.getPatternMatched().equals(snapViewSnaphostStanzaStart.toString())) {
                    buildSnapHosts(clariionInstance, reader, reservedSnapViewStanzaStart);
                } else if (matchBlock.getPatternMatched().equals(reservedSnapViewStanzaStart.toString())) {
                    buildReservedSnapshots(clariionInstance, reader);
                } else {
                    reader.reuseCachedLineOnce();
                    return;
                }
            } while (true);
        } else if (snapViewBlock.getPatternMatched().equals(snapviews_InformationStanzaStart.toString())) {
            do {
                // This layout lists one LUN per line and can also end at either mirror view
                // heading or a repeated Snap View Information heading.
                CLIReader.Match matchBlock = reader.returnGroupsFromMatchedPatterns(new Pattern[]{snap_View_InformationStanzaStart, snapLUNsStanzaStart, snapViewSessionsStanzaStart, snapViewSnaphostStanzaStart,reservedSnapViewStanzaStart,sanCopyStanzaStartRegex,mirrorViewsStanzaStartRegex,mirrorViewsStanzaStartRegex2});    			    			
                if (matchBlock.getPatternMatched().equals(snapLUNsStanzaStart.toString())) {
                    setLUNsSupportSnapshotsFromMultipleLines(clariionInstance, reader);
                } else if (matchBlock.getPatternMatched().equals(snapViewSessionsStanzaStart.toString())) {
                    // snap sessions are not collected
                } else if (matchBlock.getPatternMatched().equals(snapViewSnaphostStanzaStart.toString())) {
                    buildSnapHosts(clariionInstance, reader, reservedSnapViewStanzaStart);
                } else if (matchBlock.getPatternMatched().equals(reservedSnapViewStanzaStart.toString())) {
                    buildReservedSnapshots(clariionInstance, reader);
                } else {
                    reader.reuseCachedLineOnce();
                    return;
                }
            } while (true);
        } else {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Failed to parse Snap View Information", null);
        }
    }

    private static void buildSnapHosts(ClariionInstance clariionInstance, CLIReader reader, Pattern endPattern) throws IOException, SchemaException, DataSourceErrorException {
        boolean found = reader.firstDataLineMatches(snapViewRegex);
        if (!found) {
            return;
        }

        String line;
        // Blank lines are skipped to reach the first record line, which is re-offered so parsing
        // starts on it; any other line is re-offered and the method returns.
        while ((line = reader.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            if (!snapViewRegex.matcher(line).matches()) {
                reader.reuseCachedLineOnce();
                return;
            }
            reader.reuseCachedLineOnce();
            break;
        }

        Map<String, String> props;
        // Each record runs to a blank line or endPattern, and an empty map ends the loop; the
        // target unit string becomes a LUN key without checking that the LUN exists.
        while ((props = reader.parseSectionToPattern(emptyLineRegex, endPattern)) != null) {
        	if (props.isEmpty()){
        		break;
        	}
            String name = props.get("SnapView logical unit name");
            String targetLUN = props.get("Target Logical Unit");
            String state = props.get("State");
            ClariionSnapHost snapHost = clariionInstance.createAndAddSnapHost(name);
            
            ClariionBaseLUN.LUNKey lunKey = new ClariionBaseLUN.LUNKey(clariionInstance.getKey(),targetLUN);
            
            snapHost.setTargetKey(lunKey);
            snapHost.setState(state);
            
            reader.skipBlankLines();
        }
        reader.reuseCachedLineOnce();
    }
    
    /**
     * Flags every non-private LUN with exactly this name; containsName avoids the scan when no LUN
     * has it. Zero matches and more than one match are both logged as warnings, but all matches
     * stay flagged.
     */
    private static void setLunSupportsSnapshots(ClariionInstance clariionInstance, String lunName) {
        int foundCount = 0;
        if (clariionInstance.getAllLuns().containsName(lunName)) {
        for (ClariionBaseLUN lun : clariionInstance.getAllLuns().values()) {
            if(!lun.isPrivate() && lunName.equals(lun.getName())) {
                lun.setSupportsSnapshots(true);
                foundCount++;
            }
        }
     }
        if (foundCount == 0) {
            logger.warn("unable to set snapshot support for LUN: " + lunName);
        } else if (foundCount > 1) {
            logger.warn("multiple LUNs exist with the same name: " + lunName);
        }
    }

    /**
     * Each non-blank line must be a Name line whose text after the spaces is a LUN name; the first
     * other line is re-offered and ends the list.
     */
    private static void setLUNsSupportSnapshotsFromMultipleLines(ClariionInstance clariionInstance, CLIReader reader)throws IOException, DataSourceErrorException {
        String line;
        while ((line = reader.readLine()) != null) {
            String trimmed = line.trim();
            Matcher lineMatcher = volumeLUNNameRegex.matcher(line);
            if (trimmed.isEmpty()){
                continue;
            }
            if (!lineMatcher.matches()) {
                reader.reuseCachedLineOnce();
                return;
            }
            String lunName = lineMatcher.group(1);
            setLunSupportsSnapshots(clariionInstance, lunName);        	
        }
    }

    /**
     * The properties up to the sessions heading hold a "Name" value listing LUNs separated by " ,
     * ", so "lun_a , lun_b" flags two names; the heading is re-offered so the dispatch loop can
     * match it.
     */
    private static void setLUNsSupportSnapshotsFromList(ClariionInstance clariionInstance, CLIReader reader) throws IOException, DataSourceErrorException {
        Map<String, String> props = reader.parseSectionToPattern(snapViewSessionsStanzaStart);
        reader.reuseCachedLineOnce();
        final String luns = props.get("Name");
        if (luns != null) {
            String[] lunSplit = luns.split(" , ");
            for (String lunName : lunSplit) {
            	setLunSupportsSnapshots(clariionInstance, lunName);
            }
        }
    }

    /**
     * The first data line must be a Session Name line; otherwise the current line is re-offered
     * and nothing is built.
     */
    private static void buildReservedSnapshots(ClariionInstance clariionInstance, CLIReader reader) throws IOException, DataSourceErrorException, SchemaException {
    	
    	if(!reader.firstDataLineMatches(sessionNameRegex)){
        	reader.reuseCachedLineOnce();
    		return;
    	}
            
    	Map<String, String> props;
    	// Records end at a blank line or a mirror view heading; each creates a reserved snapshot
    	// named by its SnapView unit name and pointed at its target LUN key.
    	while(((props =reader.parseSection( emptyLineRegex, mirrorViewsStanzaStartRegex, mirrorViewsStanzaStartRegex2))!=null)){
         	if (props.isEmpty()){
        		break;
        	} 
        	final String targetLUN = props.get("Target Logical Unit");
            final String lunName = props.get("SnapView logical unit name");
            ClariionReservedSnapShot reservedSnapShot = clariionInstance.createAndAddReservedSnapshot(lunName);
            ClariionBaseLUN.LUNKey lunKey = new ClariionBaseLUN.LUNKey(clariionInstance.getKey(),targetLUN);
            reservedSnapShot.setTargetKey(lunKey);    	
    	}
    	reader.reuseCachedLineOnce();
    }
    
    // CloneGroup
    public static void buildCloneGroups(ClariionInstance instance, CLIReader reader) throws IOException, SchemaException, DataSourceErrorException{
    	if (instance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }
        // Clone parsing starts only when the clone heading comes before the MetaLUN or reserved
        // pool heading; otherwise the matched line is re-offered.
        CLIReader.Match matchBlock = reader.returnGroupsFromMatchedPatterns(new Pattern[]{cloneInformationRegex, metaLUNStanzaStartRegex, reservedPoolStanzaStart});
        if (matchBlock == null || matchBlock.getGroupsReturned() == null || !matchBlock.getPatternMatched().equals(cloneInformationRegex.toString())) {
            reader.reuseCachedLineOnce();
            return;
        }
        String line = null;
        // Lines are scanned up to the MetaLUN heading; "Name :" starts a group named by the
        // trimmed text after the first colon, and returning at the heading leaves the reader just
        // past it.
        while ((line = reader.readLine()) != null){
        	Matcher metaLUNStartMatcher = metaLUNStanzaStartRegex.matcher(line);
        	if (metaLUNStartMatcher.matches()){
        		return;
        	} else if (line.startsWith("Name :")){
        		String[] nameSplit = line.split(":",2);
        		String name = nameSplit[1].trim();
        		buildCloneGroup(instance,name,reader);
        	}
        }
    }

    /**
     * Reads one group's lines until a blank line: CloneID starts a new clone, and later CloneLUNs
     * and CloneCondition lines apply to the latest one, either of them before any CloneID being
     * INCONSISTENT_DATA. Lines split at the first colon, so "Sources : 12 13" gives keys 12 and
     * 13.
     */
    private static void buildCloneGroup(ClariionInstance instance, String cloneGroupName, CLIReader reader) throws SchemaException, IOException, DataSourceErrorException {
    	ClariionCloneGroup cloneGroup = instance.createAndAddCloneGroup(cloneGroupName);
    	String line = null;
    	ClariionClone clone = null;
    	while ((line = reader.readLine()) != null){
        	line = line.trim();
    		if (line.isEmpty()){
    			break;
    		} else if (line.startsWith("CloneCount :")){
    			String count = line.split(":",2)[1].trim();
    			cloneGroup.setCloneCount(Integer.parseInt(count));
    		} else if (line.startsWith("Sources :")){
    			String[] sourceSplit = line.split(":",2);
    			cloneGroup.getSourceLunKeys().addAll(getLunKeys(sourceSplit[1],"\\s+",instance.getKey()));
    		} else if (line.startsWith("CloneID :")){
    			String id = line.split(":",2)[1].trim();
    			clone = cloneGroup.createAndAddClone(id);
    		} else if (line.startsWith("CloneLUNs :")){
    			if (clone == null) 
    				throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA,"Unexpected data retrieved - failed to parse clone LUN for clone group: " + cloneGroupName,null);
    			String[] cloneSplit = line.split(":",2);
    			clone.getCloneLunKeys().addAll(getLunKeys(cloneSplit[1],"\\s+",instance.getKey()));
       		} else if (line.startsWith("CloneCondition :")){
    			if (clone == null) 
    				throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA,"Unexpected data retrieved - failed to parse clone condition for clone group: " + cloneGroupName,null);
    			String[] conditionSplit = line.split(":",2);
    			clone.setCondition(conditionSplit[1].trim());
    		}
    	}
    }
    
    
    // StorageGroup
    public static void buildStorageGroups(ClariionInstance instance, CLIReader reader, Logger logger) throws IOException, DataSourceErrorException, SchemaException {
        // Builds groups until a call reports none, then re-offers the line that stopped it so the
        // next stanza parser sees it.
        boolean buildStorageGroup = true;
        while (buildStorageGroup) {
            buildStorageGroup = buildStorageGroup(instance, reader, logger);
        }
        reader.reuseCachedLineOnce();
    }

    /**
     * Parses one storage group: its name, the HBA/SP pairs, the HLU/ALU map with the Special flag
     * and the HLU/snapshot map; returns false when an end heading or nothing comes before the next
     * group name.
     */
    public static boolean buildStorageGroup(ClariionInstance instance, CLIReader reader, Logger logger) throws SchemaException, IOException, DataSourceErrorException {
        if (instance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }
        if (logger == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null logger", null);
        }
        CLIReader.Match matchBlock = reader.returnGroupsFromMatchedPatterns(new Pattern[]{sgNameRegex, storageGroupStanzaEndRegex});
        if (null == matchBlock || null == matchBlock.getPatternMatched()){
            return false;
        }
        if (!matchBlock.getPatternMatched().equals(sgNameRegex.toString())){
            return false;
        }
  		final String name = matchBlock.getGroupsReturned()[0].trim();
  		ClariionStorageGroup storageGroup = instance.createAndAddStorageGroup(name);
        
        // Each table is probed within five lines after a fresh mark; when the heading is absent,
        // reset returns to the mark so the next probe starts from the same place.
        reader.mark(MAXIMUM_MARK_SIZE);
        if (reader.doesPatternExist(sghbaSPPairsStanzaStartRegex, 5)) {

            do {
                // Rows are searched within five lines; iSCSI rows are logged and skipped, while
                // any end pattern or a failed search ends the table.
                CLIReader.Match matchHBA = reader.returnGroupsFromMatchedPatterns(new Pattern[]{sghbaSPPairRegex, sghbaSPPairsStanzaEndRegex, sgAtomEndRegex,iSCSIsghbaSPPairRegex},5);
                if(matchHBA == null ) {
                   break;
                }
                if(matchHBA.getPatternMatched().equals(iSCSIsghbaSPPairRegex.toString())) {
                	logger.warn(instance.getParent().getLogPrefix() + " - ignoring iSCSI host - not a wwn. Ignoring node:port -> "  + matchHBA.getGroupsReturned()[0] + ":" + matchHBA.getGroupsReturned()[1]);
                	continue;
                }
                if (!matchHBA.getPatternMatched().equals(sghbaSPPairRegex.toString())){
                break;
                }
            	ClariionStorageGroup.SGHBAInfoAtom sghbaInfoAtom = new ClariionStorageGroup.SGHBAInfoAtom();
                sghbaInfoAtom.setHbaNodeWWN(matchHBA.getGroupsReturned()[0]);
                sghbaInfoAtom.setHbaPortWWN(matchHBA.getGroupsReturned()[1]);
                sghbaInfoAtom.setStorageProcessorName(matchHBA.getGroupsReturned()[2]);
                // The SP port must be an integer; the SP letter and WWNs are stored as matched.
                sghbaInfoAtom.setStorageProcessorPort(Integer.parseInt(matchHBA.getGroupsReturned()[3]));
                storageGroup.getSgInfoList().add(sghbaInfoAtom);
                
            } while (true);
        }else reader.reset();      
       
        reader.mark(MAXIMUM_MARK_SIZE);
        
        if (reader.doesPatternExist(sghlualuMapStanzaStartRegex, 5)) {
            Pattern[] patterns = { sghlualuMapRegex, sgAtomEndRegex };
            boolean finished = false;
            do {
                CLIReader.Match matchPair = reader.returnGroupsFromMatchedPatterns(patterns,5);
                // The table ends at the first non-row line, which is re-offered and parsed with
                // the lines after it up to a blank line so the Special property can be read; "Yes"
                // in any case sets it.
                if (matchPair == null || !matchPair.getPatternMatched().equals(sghlualuMapRegex.toString())) {
                    finished = true;
                    reader.reuseCachedLineOnce();
                    Map<String, String> props = reader.parseSectionToEmptyLine();
                    String special = props.get("Special");
                    if (special != null) {
                        storageGroup.setSpecial("Yes".equalsIgnoreCase(special));
                    }
                } else {
                String aluString = matchPair.getGroupsReturned()[1];
                String hluString = matchPair.getGroupsReturned()[0];
                // The unbound-ALU message fails isNumber and is logged instead of mapped; numeric
                // pairs are stored keyed by HLU, a repeated HLU replacing the earlier ALU.
                if (isNumber(aluString)){
	                Long alu = Long.valueOf(aluString);
	                Long hlu = Long.valueOf(hluString);
	                storageGroup.getHluAluMap().put(hlu, alu);
                } else {
                    logger.warn(instance.getParent().getLogPrefix() + " non numeric ALU: " + matchPair.getGroupsReturned()[1] + " for hlu " + matchPair.getGroupsReturned()[0]);
                }
                }
            } while (!finished);
        } else reader.reset();

        reader.mark(MAXIMUM_MARK_SIZE);
        if (reader.doesPatternExist(sghlusluMapStanzaStartRegex, 5)) {
            boolean finished = false;
            do {
            	CLIReader.Match matchPair = reader.returnGroupsFromMatchedPatterns(new Pattern[]{ sghlusluMapRegex, sgAtomEndRegex }, 5);
                // Rows continue until a non-row line; each maps the HLU to the snapshot name text.
                if (matchPair == null || !matchPair.getPatternMatched().equals(sghlusluMapRegex.toString())) {
                    finished = true;
                } else {
                    String hluString = matchPair.getGroupsReturned()[0];
                    if (!isNumber(hluString)) {
                    String msg = "Storage Group " + storageGroup.getName() + "  has non numeric HLU: " + hluString;
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
                    }
                    String sluString = matchPair.getGroupsReturned()[1];
                    final Long hlu = Long.valueOf(hluString);
                    storageGroup.getHluSluMap().put(hlu, sluString);
                }
            } while (!finished);
        } else reader.reset();
           
        return true;
    }

    // StorageProcessor/Port
    public static void buildStorageProcessorsAndPorts(ClariionInstance instance, CLIReader reader, Logger logger)
    		throws DataSourceErrorException, IOException, SchemaException {
        if (instance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }
        if (logger == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null logger", null);
        }

        // Holds the line number that parsing of the current port has reached, used only in the
        // error detail below.
        long searchStart = reader.getLineNumber();
        while (true) {
            // Port blocks are sought within 35 lines: an SP Name line starts a port, the SP
            // Information heading ends the stanza normally, and finding neither is an error.
            CLIReader.Match blockMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{portBlockSPName, spInformationRegex}, 35);
            if (null == blockMatch || null == blockMatch.getPatternMatched()){
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Failed to parse Port info", null);
            }
            if (!blockMatch.getPatternMatched().equals(portBlockSPName.toString())){
            	return;
            }
            String spName = blockMatch.getGroupsReturned()[0];
            ClariionStorageProcessor clariionStorageProcessor = getOrCreateStorageProcessor(instance,spName);
            Integer portID;
            String portStatus;
            String nodeUID;
            String portUID;
            try {
                // The port ID must be on the next line and the UID on the line after, with the
                // status within three lines; each successful step moves searchStart forward.
                final String portIDString = reader.returnGroupFromMatchedPattern(portBlockPortIndex,1);
                portID = Integer.parseInt(portIDString);
                searchStart = reader.getLineNumber();
                final String[] portUIDArray = reader.returnGroupsFromMatchedPattern(portBlockPortUID,1);
                searchStart = reader.getLineNumber();
                portStatus = reader.returnGroupFromMatchedPattern(portBlockPortStatus,3);               
                // Without a two-part UID, a Fibre Channel port is an error, while any other
                // connection type, found within 13 lines, is skipped with a debug message.
                if (portUIDArray == null) {
                	String connection = reader.returnGroupFromMatchedPattern(connectionType,13);
                	if(connection != null && connection.trim().equals("Fibre Channel")) {
                		throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,"Could not parse port UID for port "+portIDString,null);
                	} else {
                		if(logger.isDebugEnabled()){
                			logger.debug(instance.getParent().getLogPrefix() + " - Connection Type for port " +portIDString+ " is:" +connection+ " - skipping!");
                		}
                		continue;
                	}

                }
                nodeUID = portUIDArray[0];
                portUID = portUIDArray[1];
            }
            catch (NullPointerException e) {
                // A NullPointerException while reading the block is reported as INTERNAL_ERROR
                // naming the line where parsing last succeeded.
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Error parsing output from NaviCLI", "Could not find port information in port block starting from line " + searchStart);
            }
          
            ClariionPort clariionPort = clariionStorageProcessor.createAndAddPort(portID);

            // All ports of one SP must report the same node UID: the first port sets the SP's WWN,
            // and a different one later is INCONSISTENT_DATA.
            if (clariionStorageProcessor.getWWN() != null && !clariionStorageProcessor.getWWN().equals(nodeUID.trim())) {
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Different wwns found for the same storage processor", "Found different wwns for Storage Processor " + clariionStorageProcessor.getName() + ": " + clariionStorageProcessor.getWWN() + " and " + nodeUID);
            }
            clariionStorageProcessor.setWWN(nodeUID.trim());

            clariionPort.setNodeUID(nodeUID);
            clariionPort.setPortUID(portUID);
            clariionPort.setStatus(portStatus);
        }
    }

    /**
     * Finds the Resume Information heading within 100 lines, then for each known SP resets, skips
     * to the heading, finds its "SP <name>" line and reads the serial number from the block below.
     * Any exception is logged and the reader reset, so none reaches the caller.
     */
    public static void updateStorageProcessorSerialNumber(ClariionInstance instance, CLIReader reader) {
    	try {
			if (reader.doesPatternExist(ResumeInformationStartRegex, 100)) {
	    		for (ClariionStorageProcessor sp : instance.getStorageProcessors().values()){
	    			reader.reset();
	              	reader.fastForwardToLine(ResumeInformationStartRegex);
	        		// The SP name is inserted into the regex text as it stands.
	        		Pattern spStartReg = Pattern.compile("\\s*SP\\s*"+sp.getName());
					final CLIReader.Match spBlockMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{spStartReg});
					if (spBlockMatch != null){
			                Map<String, String> props = reader.parseSectionToEmptyLine();
			                sp.setSerialNumber(props.get("EMC Serial Number"));				
					} 
	    		}
			}
    	} catch (Exception ex) {
    		logger.error("Fail to get serial number.  Possible the version is old and does not have Resume Information returned in getall request");
    		try{
    			reader.reset();
    		} catch (IOException io){
    			// nothing to do
    		}
    	}
    }
    
    /**
     * Looks the SP up by its key and creates it only when missing, so port blocks for the same SP
     * share one object.
     */
    private static ClariionStorageProcessor getOrCreateStorageProcessor(ClariionInstance instance, String spName) throws SchemaException {
        ClariionStorageProcessor.StorageProcessorKey spKey = new ClariionStorageProcessor.StorageProcessorKey(instance.getKey(),spName);
        ClariionStorageProcessor clariionStorageProcessor = instance.getStorageProcessors().get(spKey);
    	
        if (clariionStorageProcessor == null) {
            clariionStorageProcessor = instance.createAndAddStorageProcessor(spName);
        }
        return clariionStorageProcessor;
    }

    // Host Alias Name
    /*
     * Walks the host alias blocks: each block starts with the single host alias pattern and is
     * followed by the HBA UID, server name and server IP. Parsing stops at the SP port stanza
     * or the SP information stanza.
     */
    public static void buildHBAs(ClariionInstance instance, CLIReader reader, Logger logger, ClariionConfiguration configuration)
            throws DataSourceErrorException, IOException, SchemaException {
        if (instance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }
        if (logger == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null logger", null);
        }
        if (configuration == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null configuration", null);
        }
        // Each turn handles one host entry: its header, then UID, server name and IP, each
        // searched with the stop heading and the next entry header as alternatives.
        do {
        	CLIReader.Match hostWWNMatch;
        	CLIReader.Match matchHostAlias;
        	try{
        	 matchHostAlias = reader.returnGroupsFromMatchedPatterns(new Pattern[]{singleHostAliasBlock, hostAliasStanzaStopRegex, spInformationRegex});
        	} catch (DataSourceErrorException e){
        		// A reader error while looking for an entry is logged and the loop tries again
        		// from the current position.
        		logger.error(instance.getParent().getLogPrefix() + " - Failed to parse alias: "+ e.getMessage());
        		continue;
        	}
            if (null == matchHostAlias || null == matchHostAlias.getPatternMatched()){
                break;
            } 

            // The SP port or SP Information heading ends the stanza normally and is re-offered for
            // the next builder.
            if (!matchHostAlias.getPatternMatched().equals(singleHostAliasBlock.toString())){
            	//Stop and return
                reader.reuseCachedLineOnce();
                return;
            }

           	// Another entry header before the UID means this entry was incomplete and it is
           	// dropped; the stop heading ends the method without being re-offered.
           	hostWWNMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{hostAliasWWNRegexGeneric, hostAliasStanzaStopRegex, singleHostAliasBlock});
            if (hostWWNMatch.getPatternMatched() == null) {
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Unexpected data retrieved - failed to parse host alias info", null);
            } else if (hostWWNMatch.getPatternMatched().equals(singleHostAliasBlock.toString())){
	       		// stop, and skip to the next block - this one is invalid
	       		continue;
	       	}else if (hostWWNMatch.getPatternMatched().equals(hostAliasStanzaStopRegex.toString())) {
           		return;
           	}
            final String hostWWNWhole = hostWWNMatch.getGroupsReturned()[0];
            // Only a full node:port Fibre Channel UID is kept, its node half becoming the HBA's
            // WWN; any other UID is logged and the entry skipped.
            Matcher wwnMatcher = hostAliasWWNRegex.matcher(hostWWNWhole);
            
            if (!wwnMatcher.matches()) {
            	logger.warn(instance.getParent().getLogPrefix() + " - host id is not FC WWN - could be iSCSI. Ignoring " + hostWWNWhole);
            	continue;
            }
            final String hostWWN = wwnMatcher.group(1); 
        
            CLIReader.Match hostServerNameMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{hostAliasServerNameRegex, hostAliasStanzaStopRegex, singleHostAliasBlock});
            if (hostServerNameMatch.getPatternMatched() == null) {
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Unexpected data retrieved - failed to parse host alias info", null);
            } else if (hostServerNameMatch.getPatternMatched().equals(singleHostAliasBlock.toString())){
	       		// stop, and skip to the next block - this one is invalid
	       		continue;
	       	}else if (hostServerNameMatch.getPatternMatched().equals(hostAliasStanzaStopRegex.toString())) {
           		return;
           	}
            final String hostServerName = hostServerNameMatch.getGroupsReturned()[0];
            
            CLIReader.Match hostIPMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{hostAliasServerIPRegex, hostAliasStanzaStopRegex, singleHostAliasBlock});
            if (hostIPMatch.getPatternMatched() == null) {
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Unexpected data retrieved - failed to parse host alias info", null);
	        } else if (hostIPMatch.getPatternMatched().equals(singleHostAliasBlock.toString())){
	       		// stop, and skip to the next block - this one is invalid
	       		continue;
	       	}else if (hostIPMatch.getPatternMatched().equals(hostAliasStanzaStopRegex.toString())) {
           		return;
           	}
            final String hostIP = hostIPMatch.getGroupsReturned()[0];
            if (null == hostWWN || null == hostServerName || null == hostIP) {
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Error parsing output from NaviCLI", "Could not find host information in host alias block");
            }
            
           	// The HBA is created from the server name and node WWN, and its IP is set afterwards.
           	ClariionHBA hba = instance.createAndAddHBA(hostServerName, hostWWN);
            hba.setIP(hostIP);
                
        } while (true);
        
        // Reached only when an entry search found nothing, meaning the output ended inside the
        // stanza. Firmware matching the 4.29 version pattern gets an error carrying extra detail
        // parameters; any other firmware gets a plain UNEXPECTED_DATA_FROM_DEVICE error.
        String firmwareVersion = instance.getFirmware();
        // lookingAt only needs a prefix match: "04.29.000.5.001" and "4.29" match, while
        // "04.30.000" does not.
        Matcher flare29Matcher = Util.versionFlare29.matcher(firmwareVersion);
		if (flare29Matcher.lookingAt()) {
    			String targetIP = configuration.getIP();
				EnhancedErrorDetail eed = new EnhancedErrorDetail(
						"flare_29.html",
						targetIP,
						"4.29 emc235848 emc241018 getall Failed to parse host alias info");
				eed.addParam("IP", targetIP);
				eed.addParam("specific.kb.link",
						"https://kb.example/Knowledgebase/solutionarea.asp?id=kb58128");
				eed.addParam("navicli.install.dir", configuration.getCliPath());
				eed.addParam("agentversion", instance.getAgentRevision());
				eed.addParam("firmware", instance.getFirmware());
				
				throw DataSourceErrorException.createWithEnhanced(
						DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
						"Flare 29 getall command incomplete, failed to parse host alias info",
						eed);
		} 
		
        throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Failed to parse host alias info", null);

    }
    
    
    /**
     * Reads the FAST Cache block when present: raid type, size, state and disks; a missing heading
     * or an empty block leaves the model unchanged.
     */
    public static void buildFastCache(ClariionInstance instance, CLIReader reader) throws DataSourceErrorException, IOException, SchemaException{
        if (instance == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null CLARiiON model instance", null);
        }
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }
        try {
        	// A DataSourceErrorException from fastForwardToLine is taken to mean there is no FAST
        	// Cache heading.
        	reader.fastForwardToLine(fastCacheInformationRegex);
        }catch (DataSourceErrorException e) {
        	if (logger.isDebugEnabled()) {
        	logger.debug(instance.getParent().getLogPrefix() + " - FAST Cache info not found");
        	}
        	return;
        }
        reader.readLine(); // columns
        reader.readLine(); // separator
        // The block is read up to and including its MBs Flushed line, or to the Backendbus
        // heading; an empty result re-offers the current line.
        Map<String, String> props = reader.parseSectionIncludingPattern(fastCacheMBFlushedRegex, backendBusInformationRegex);
        if (props.isEmpty()) {
            reader.reuseCachedLineOnce();
            return;
        }
        
        ClariionFastCache fastCache = instance.getFastCache();
        
        String raidType = props.get("Raid Type");
        fastCache.setRawRaidType(raidType);
        
        String sizeGb = props.get("Size (GB)");
        // Size must be a whole number of GB; a fractional size throws NumberFormatException.
        fastCache.setLogicalCapacity(Capacity.create(Long.parseLong(sizeGb),Capacity.Unit.GB_1024));

        String state = props.get("State");
        fastCache.setState(state);
        
        String diskList = props.get("Disks");
        if (diskList != null) {
            // Disks are comma-separated with blank entries skipped; every named disk is keyed, but
            // only known disks in a good state add capacity.
            String[] diskSplit = diskList.split(",");
            for (String diskName : diskSplit) {
            	if (diskName.trim().isEmpty()) continue;
                ClariionDisk.DiskName clariionDiskName = ClariionDisk.DiskName.parseName(diskName);
                ClariionDisk.DiskKey key = new ClariionDisk.DiskKey(instance.getKey(),clariionDiskName.getBus(),clariionDiskName.getEnclosure(),clariionDiskName.getDisk());
                fastCache.getDiskKeys().add(key);
                updateAggregateRawCapacity(instance, fastCache, key);
            }
        } 
    }   
    
 
    /**
     * Reads a counter block only when the named SP already exists; otherwise the reader is not
     * advanced. Missing or N/A counters are stored as -1.
     */
    public static void setStorageProcessorPerformance(ClariionInstance instance, CLIReader reader, String spName) throws IOException, DataSourceErrorException, SchemaException {
		if(spName != null) {
			final ClariionStorageProcessor.StorageProcessorKey spKey = new ClariionStorageProcessor.StorageProcessorKey(instance.getKey(),spName);
			ClariionStorageProcessor csp = instance.getStorageProcessors().get(spKey);
			if(csp != null) {
		        Map<String, String> props = reader.parseSectionToEmptyLine();
		        csp.setReadRequests(extractLong(props, CONTROLLER_READ_REQUEST));
		        csp.setWriteRequests(extractLong(props, CONTROLLER_WRITE_REQUEST));
		        csp.setIdleTicks(extractLong(props, CONTROLLER_IDLE_TICKS));
		        csp.setBusyTicks(extractLong(props, CONTROLLER_BUSY_TICKS));
			}
		}
    }
    
    /**
     * One search from the current position, with no mark or reset, so the caller controls where
     * the reader stands.
     */
    public static String getArraySerialNumber(CLIReader reader) throws DataSourceErrorException, IOException,
    SchemaException {
		return reader.returnGroupFromMatchedPattern(arraySerialNumRegex);
    }
    
    /**
     * Reads one "Storage Processor:" block: the SP name is the second word on that line, and the
     * properties run through the IP address line. The name and IP go into the configuration and
     * onto the SP when the model has it.
     */
    public static void processNetworkAdminResponse(ClariionConfiguration configuration, CLIReader reader, String serviceIp, ClariionInstance clariionInstance) throws DataSourceErrorException, IOException {
    	
        if (configuration == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null Clariion Configuration", null);
        }
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }
        
        final String storageProcessorName;
        final String spIp;
        final String spNetworkName;

        CLIReader.Match blockMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{networkAdminSPNameRegex});   	
        if (blockMatch != null && blockMatch.getPatternMatched() != null) {
           	storageProcessorName = blockMatch.getGroupsReturned()[0];
            Map<String,String> props = reader.parseSectionIncludingPattern(StorageProcessNetworkAdminEnd);
            spIp = props.get("Storage Processor IP Address");
            spNetworkName = props.get("Storage Processor Network Name");
            configuration.addSpNameAndIp(storageProcessorName, spIp);
            
            //populate storage processor details under clariion instance
			final ClariionStorageProcessor.StorageProcessorKey spKey = new ClariionStorageProcessor.StorageProcessorKey(clariionInstance.getKey(),storageProcessorName);
			ClariionStorageProcessor csp = clariionInstance.getStorageProcessors().get(spKey);
			if(csp != null) {
				csp.setIP(spIp);
			}
            
            // SP IP differs from both configured IPs: register it with the service IP
            final String primaryIp = configuration.getPrimaryIP();
            final String secondaryIp = configuration.getSecondaryIP();
            if (primaryIp != null && secondaryIp != null && !spIp.equals(primaryIp) && !spIp.equals(secondaryIp)) {
            	configuration.addSpIpWithDsDomainName(spIp, serviceIp);
            	
            }
        }
    }
    
    /**
     * Parses the property value and set it as the current owner name in the LUN object.
     *
     * @param props
     * @param lun
     */
    private static void setLunCurrentOwner(Map<String, String> props, ClariionBaseLUN lun) {
        String currentOwner = props.get("Current Owner");
        // Only values shaped like "SP A" are used; the second whitespace token becomes the owner,
        // so "SP B" gives "B", and other values leave the owner unset.
        if (currentOwner != null && spNameReg.matcher(currentOwner).matches()) {
            String[] ownerNameParts = currentOwner.split("\\s+");
            lun.setCurrentOwner(ownerNameParts[1]);
        }
    }
    
    
    /**
     * Same parse as processNetworkAdminResponse but updates only the SP's IP in the model, making
     * no configuration changes.
     */
    public static void processLocalNetworkAdminResponse(CLIReader reader, ClariionInstance clariionInstance) throws DataSourceErrorException, IOException {
    	
        if (reader == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "null reader", null);
        }
        
        final String storageProcessorName;
        final String spIp;

        CLIReader.Match blockMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{networkAdminSPNameRegex});   	
        if (blockMatch != null && blockMatch.getPatternMatched() != null) {
           	storageProcessorName = blockMatch.getGroupsReturned()[0];
            Map<String,String> props = reader.parseSectionIncludingPattern(StorageProcessNetworkAdminEnd);
            spIp = props.get("Storage Processor IP Address");
            
            //populate storage processor details under clariion instance
			final ClariionStorageProcessor.StorageProcessorKey spKey = new ClariionStorageProcessor.StorageProcessorKey(clariionInstance.getKey(),storageProcessorName);
			ClariionStorageProcessor csp = clariionInstance.getStorageProcessors().get(spKey);
			if(csp != null) {
				csp.setIP(spIp);
			}
        }
    }
}

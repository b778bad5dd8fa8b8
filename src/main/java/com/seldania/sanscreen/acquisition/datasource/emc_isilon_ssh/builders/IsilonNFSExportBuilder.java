package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonNFSExport;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds NFS exports from one of two CLI formats, chosen by cluster version.
 */
public class IsilonNFSExportBuilder extends IsilonBaseBuilder {

    private static final Pattern exportHeaderPattern = Pattern.compile("Export (\\w+):.*");
    /**
     * This pattern is tried before exportHeaderPattern, because the general pattern also matches
     * invalid headers.
     */
    private static final Pattern invalidexportHeaderPattern = Pattern.compile("Export (\\w+): \\(Invalid:.*");
    private static final Pattern exportEntryFooterPattern = Pattern.compile("--------------------------------------------------------------------------------");

    public IsilonNFSExportBuilder(SSHClient client, IsilonConfiguration isilonConfiguration) {
        super(client, isilonConfiguration);
    }

    /**
     * Each export is a property section ending at the dashed footer. An empty section ends
     * parsing.
     */
    public static void parseNfsExportV7(IsilonCLIReader reader, IsilonCluster cluster) throws IOException {
        while (true) {
            Map<String, String> props = reader.parseSectionToPattern(exportEntryFooterPattern);
            if (props.isEmpty()) {
                return;
            }
            IsilonNFSExport nfsExport = cluster.createNFSExport(props.get("ID"));
            cluster.getNFSExports().add(nfsExport);
            nfsExport.setPath(props.get("Paths"));

            nfsExport.setComment(props.get("Comment"));

            String readOnly = props.get("Read Only");
            // Only "yes" (any case) means read-only. A missing or other value gives read-write.
            nfsExport.setDefaultPermission("yes".equalsIgnoreCase(readOnly) ? "read-only" : "read-write");

            nfsExport.setClients(props.get("Clients"));
            nfsExport.setRootClients(props.get("Root Clients"));
            nfsExport.setReadOnlyclients(props.get("Read Only Clients"));
            nfsExport.setReadWriteclients(props.get("Read Write Clients"));
            nfsExport.setUnresolvedclients(props.get("Unresolved Clients"));
        }
    }


    /**
     * Parses the older format: a default config block, then sections each opened by "Export
     * <id>:".
     */
    public static void parseNfsExport(IsilonCLIReader reader, IsilonCluster cluster) throws IOException, DataSourceErrorException {

        // The initial set of property names and values is the default config,
        // which exists if at least one export exists, but we're actually only
        // interested in the default permission, which is basically whether
        // we're dealing with read-only or read-write.  However, all of the
        // individual exports can override that default, so the reader needs
        // to lookup the default from configuration, and then if any of the
        // exports override the default, grab the value from the export instead.
        String defaultPermission = null;

        // Read lines until an access line is found, the first export starts,
        // or the output ends.
        while (defaultPermission == null) {
            // Stops at the first line ending in "access", e.g. "read-write access" gives
            // "read-write". defaultPermission stays null if none appears before the first export.
            String line = reader.readLine();
            if (line == null) {
                reader.reuseCachedLineOnce();
                break;
            }
            line = line.trim();
            // Default config ends as soon as the first export is encountered
            Matcher lineMatcher = exportHeaderPattern.matcher(line);
            if (lineMatcher.matches()) {
                reader.reuseCachedLineOnce();
                break;
            }
            defaultPermission = getAccess(line);
        }
        // Skips any remaining default config lines so that the reader sits on the first export
        // header.
        reader.fastForwardToLine(exportHeaderPattern);
        reader.reuseCachedLineOnce();
        while (true) {
            IsilonCLIReader.Match exportHeaderMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{invalidexportHeaderPattern, exportHeaderPattern}, 1);
            // Main loop completes when they stop outputting exports
            if (exportHeaderMatch == null) {
                break;
            }

            String matchedPattern = exportHeaderMatch.getPatternMatched();
            if (matchedPattern != null) {
                String ruleID = exportHeaderMatch.getGroupsReturned()[0];
                // The section ends at the next export header, which is pushed back further down so
                // that the next iteration matches it.
                Map<String, String> props = reader.parseSectionToPattern(exportHeaderPattern);

                IsilonNFSExport nfsExport = cluster.createNFSExport(ruleID);
                cluster.getNFSExports().add(nfsExport);
                nfsExport.setDefaultPermission(defaultPermission);
                // Validity is decided by comparing the matched pattern text with the
                // invalid-header pattern.
                nfsExport.setValid(!matchedPattern.equals(invalidexportHeaderPattern.toString()));

                nfsExport.setPath(props.get("Paths"));

                // Add comment if available
                nfsExport.setComment(props.get("Comment"));

                String clientsString = props.get("Clients");
                if ("(all)".equals(clientsString)) {
                    nfsExport.getClientSet().add("*");
                } else {
                    clientsString = clientsString.replaceAll(",", " ");
                    String[] hostsAndSubnets = clientsString.split("(?<!\\S)(?:host|subnet)(?!\\S)");
                    for (String hostsOrSubnet : hostsAndSubnets) {
                        hostsOrSubnet = hostsOrSubnet.trim();
                        if (hostsOrSubnet.isEmpty()) {
                            continue;
                        }
                        nfsExport.getClientSet().add(hostsOrSubnet);
                    }
                }

                // It appears to be most reliable by default based on the
                // default config, unless we find some other indication
                // somewhere that suggests otherwise.
                nfsExport.setDefaultPermission(defaultPermission);

                // act on explicit overriding of default, and save for reporting
                String options = props.get("Options");
                if (options != null) {
                    nfsExport.setOptions(options);
                    // The first option ending in "access" overrides the default. For example,
                    // "rw,read-only access" gives "read-only".
                    for (String s : options.split(",")) {
                        String permission = getAccess(s.trim());
                        if (permission != null) {
                            nfsExport.setDefaultPermission(permission);
                            break;
                        }
                    }
                }
                reader.reuseCachedLineOnce();
            }
        }
    }

    /**
     * v7 and later use the footer-delimited format. Errors propagate to the caller.
     */
    public void build(IsilonCluster cluster) throws DataSourceErrorException, IOException {
        if (cluster.isV7orGreater()) {
            IsilonCLIReader reader = IsilonCommand.execute(IsilonCommand.Command.ISI_LIST_NFS_EXPORTS_V7, getClient(), getIsilonConfiguration());
            parseNfsExportV7(reader, cluster);
        } else {
            IsilonCLIReader reader = IsilonCommand.execute(IsilonCommand.Command.ISI_LIST_NFS_EXPORTS, getClient(), getIsilonConfiguration());
            parseNfsExport(reader, cluster);
        }
    }

    /**
     * Returns the text before the last "access" when the line ends with "access", otherwise null.
     */
    private static String getAccess(String line) {
        if (line.endsWith("access")) {
            return line.substring(0, line.lastIndexOf("access")).trim();
        }
        return null;
    }
}

/*
 * Attaches Share objects, with hosts and initiators, to the file shares already built for the
 * storage, using collected cluster data. transformShares first gets a per-Vserver
 * netgroup-to-hosts map from expandNetgroups, drawn either from file netgroup configs expanded
 * recursively or from captured CLI output, then indexes export rules, explicit qtree policies and
 * LIFs. The NFS pass walks each internal volume's qtrees by path; the CIFS pass matches each CIFS
 * share path to the longest known qtree path and adds session initiators. Both fill initiators
 * through createShareInitiators, which passes netgroup members through
 * removeRedundantShortHostNames. The Context must already hold the volume map and the Vserver
 * path-to-file-share map.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.google.common.collect.Sets;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCifsServer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCifsSession;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCifsSessionFile;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCifsShare;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCliOutput;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiExportRule;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFileNetgroupConfig;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLif;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNfsService;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQtree;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolume;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapTransformerSupport.Context;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.FileShare;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.Qtree;
import com.seldania.sanscreen.acquisition.schema.odata2.Share;
import com.seldania.sanscreen.acquisition.schema.odata2.ShareInitiator;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Builds the NFS and CIFS shares and their initiators for a storage from collected cluster data,
 * including netgroup expansion and host-name deduplication.
 */
final class OntapShareTransformer {
    
    /**
     * The logger is obtained for OntapTransformer, so messages from this class are logged under
     * that class's category.
     */
    private static final Logger LOG = Logger.getLogger(OntapTransformer.class);

    /**
     * <p>
     * Generates {@link Share} and {@link ShareInitiator} data.
     * </p>
     * 
     */
    static void transformShares(Context ctx) throws SchemaException {
        // FACILITY: Pre-query processing

        // This processing will populate the following.
        // * Map<String, Map<String, Set<String>>> vServerNetgroupHosts - Map of NFS servers to a netgroup to hosts map
        final Map<String, Map<String, Set<String>>> vServerNetgroupHosts = 
                expandNetgroups(ctx);
        
        // FACILITY: Perform data caching optimizations and correctness checks
        // This block performs data caching optimizations across zapi data as well as performs correctness checks on the
        // data read from Zapi.
        // This block will populate the following.
        // * Map<String, Map<String, Collection<ZapiExportRule>>> zapiVServerNameToExportPolicyNameToExportRules - A map
        // from Zapi Vserver name to Zapi Export Policy name to Zapi Export Rule object
        // * Map<String, Map<String, String>> zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName - A map from a
        // Zapi volume name key to a map of Zapi Qtree name to the Qtree's explicit Zapi Export Policy name
        // * Map<String, Collection<ZapiLif>> zapiVServerNameToLifs - A map from Zapi Vserver name to a collection of
        // Zapi LIFs
        final Map<String, Map<String, Collection<ZapiExportRule>>> zapiVServerNameToExportPolicyNameToExportRules = new HashMap<>();
        // Keys come from ZapiXmlNode.buildKey(vserver, volume). Only qtrees that have a
        // non-inherited, named policy of their own get an entry, so a missing entry means the
        // volume's policy applies.
        final Map<String, Map<String, String>> zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName = new HashMap<>();
        // All LIFs are kept regardless of protocol. The nfs or cifs filter is applied per share
        // when hosts are added.
        final Map<String, Collection<ZapiLif>> zapiVServerNameToLifs = new HashMap<>();

        // Gather export policies
        for (ZapiExportRule zapiExportRule : ctx.cluster.getExportRules()) {
            String policyName = zapiExportRule.getPolicy();
            String vServerName = zapiExportRule.getVServer();
            // Rules with a blank client match, Vserver or policy are left out here. This
            // guarantees createShareInitiators a non-null client match to trim and split.
            if (StringUtils.isAnyBlank(zapiExportRule.getClientMatch(), zapiExportRule.getVServer(), policyName)) {
                // Skip rules with blank fields.
                continue;
            }
            // Rules keep the order in which the cluster returned them, and duplicates are not
            // removed. Each rule in a policy's list is later passed in turn to
            // createShareInitiators.
            zapiVServerNameToExportPolicyNameToExportRules
                    .computeIfAbsent(vServerName, k -> new HashMap<>())
                    .computeIfAbsent(policyName, k -> new ArrayList<>())
                    .add(zapiExportRule);
        }

        // Gather Qtree explicit export policies
        for (ZapiQtree zapiQTree : ctx.cluster.getQtrees()) {
            String qTreeName = zapiQTree.getQtreeName();
            // A null or false inherited flag falls through to the blank checks. Only qtrees with a
            // named policy of their own are recorded.
            if (zapiQTree.getExportPolicyInherited() == Boolean.TRUE || 
                    StringUtils.isAnyBlank(zapiQTree.getVServerName(), zapiQTree.getVolumeName(), qTreeName, zapiQTree.getExportPolicyName())) {
                continue;
            }
            // This key must be built exactly as the lookups in the NFS and CIFS sections build it,
            // or explicit qtree policies will not be found.
            String volumeKey = ZapiXmlNode.buildKey(zapiQTree.getVServerName(), zapiQTree.getVolumeName());
            // If two qtrees produce the same volume key and qtree name, the later one's policy
            // replaces the earlier one.
            zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName.computeIfAbsent(volumeKey, k -> new HashMap<>())
            .put(qTreeName, zapiQTree.getExportPolicyName());
        }

        // Gather Lifs
        for (ZapiLif zapiLif : ctx.cluster.getLifs()) {
            zapiVServerNameToLifs.computeIfAbsent(zapiLif.getVServerName(), k -> new ArrayList<>()).add(zapiLif);
        }
        
        // Build NFS shares
        if (ctx.storage.getCapabilities().get(Storage.SupportedTechnology.NFS).isActive()) {
            // NFS shares are built per VServer qtree path. The export policy applied is the Qtree's explicit
            // policy if one exists, otherwise the Volume's policy.
            
            Map<String, Boolean> zapiVServerNameToNfsAccessEnabled = new HashMap<>();
            // If several NFS services report the same Vserver, the last one read decides its flag.
            for (ZapiNfsService zapiNFSService : ctx.cluster.getNfsServices()) {
                // A null flag is stored as is and counts as disabled in the check below, because
                // it is not Boolean.TRUE.
                zapiVServerNameToNfsAccessEnabled.put(zapiNFSService.getvServer(), zapiNFSService.getNfsAccessEnabled());
            }
            
            // Records whether at least one NFS Share was attached during this pass.
            boolean nfsUsed = false;
            // These internal volumes and their qtrees already exist on the storage; this pass only
            // adds shares beneath their file shares.
            for (InternalVolume internalVolume : ctx.storage.getInternalVolumes()) {
                String vServerName = internalVolume.getVirtualStorage();
                // A Vserver with no NFS service entry yields null and is skipped, just like one
                // with access disabled.
                if ((zapiVServerNameToNfsAccessEnabled.get(vServerName) != Boolean.TRUE) || 
                        !ctx.vServerNameToQtreePathToFileShares.containsKey(vServerName)) {
                    // NFS Access must be enabled and we must have stored SanScreen file shares with paths associated 
                    // with the current processing Vserver name to use share paths for NFS share paths. 
                    continue;
                }
                // This needs to be keyed by Vserver name + Zapi volume name (i.e. after 'colon' in InternalVolume name)
                String zapiVolumeName = StringUtils.substringAfterLast(internalVolume.getName(), ":");
                // InternalVolume names carry the Vserver before the colon. For example "svm1:vol1"
                // gives the Zapi volume name "vol1", which is keyed together with "svm1".
                String zapiVolumeNameKey = ZapiXmlNode.buildKey(vServerName, zapiVolumeName);
                // The volume map is read from the Context and must already hold an entry for every
                // internal volume whose Vserver passes the checks above.
                ZapiVolume zapiVolume = ctx.zapiVolumeNameKeyToVolume.get(zapiVolumeNameKey);
                String junctionPath = zapiVolume.getJunctionPath(); 
                if (StringUtils.isBlank(junctionPath)) {
                    // The Volume Junction-path must exist in order to build shares.
                    continue;
                }
                // A Vserver without expanded netgroups gets an empty map, so its "@netgroup"
                // clients stay literal initiators.
                Map<String, Set<String>> netgroupToHosts = vServerNetgroupHosts.getOrDefault(vServerName, Collections.emptyMap());
                // This cannot be null, because the containsKey check above already skipped
                // Vservers without an entry.
                Map<String, Set<FileShare>> pathToShares = ctx.vServerNameToQtreePathToFileShares.get(vServerName);
                for (Qtree qtree : internalVolume.getQtrees()) {
                    // The path built here must match the keys of pathToShares exactly; a mismatch
                    // lands in the warning branch below rather than failing.
                    String qtreePath = OntapQtreeQuotaAndQosTransformer.getQtreePath(qtree, junctionPath);
                    Set<FileShare> fileShares = pathToShares.get(qtreePath);
                    if ((fileShares == null) || fileShares.isEmpty()) {
                        // Only this qtree is skipped; the remaining qtrees of the same volume are
                        // still processed.
                        LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, 
                                "NFSShare: Unable to get FileShare for Qtree path '" + qtreePath + "'."));
                        continue;
                    }
                    // Every FileShare at the same path gets its own Share, named by the qtree path
                    // and typed NFS.
                    for (FileShare fileShare : fileShares) {
                        // For NFS, multiple sets of hosts can exist on the same Vserver-level path, so no
                        // duplicate path checks are done here.
                        Share share = fileShare.createShare(qtreePath, Share.ShareType.NFS);
                        // The share is attached before its hosts and initiators are filled in, and
                        // they are added to this same object afterwards.
                        fileShare.getShares().add(share);

                        // Populate Share hosts
                        if (zapiVServerNameToLifs.containsKey(vServerName)) {
                            // Every NFS-capable LIF of the Vserver adds its IP address, so all NFS
                            // shares on one Vserver end up with the same host list.
                            for (ZapiLif zapiLif : zapiVServerNameToLifs.get(vServerName)) {
                                // Check protocol list for NFS
                                if (zapiLif.getDataProtocolList().contains("nfs")) {
                                    share.getHosts().add(zapiLif.getIpAddress());
                                }
                            }
                        }

                        // Populate Share initiators
                        String effectiveExportPolicyName = zapiVolume.getExportPolicy();
                        // The explicit policy is looked up by the qtree name of the file share,
                        // within the current volume's key.
                        if (zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName.containsKey(zapiVolumeNameKey) && 
                                zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName.get(zapiVolumeNameKey).containsKey(fileShare.getQtree().getName())) {
                            // Overwrite the Volume's default Zapi Export Policy with the Qtree Explicit policy for this
                            // Volume's file share's Qtree.
                            effectiveExportPolicyName = zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName.get(zapiVolumeNameKey).get(fileShare.getQtree().getName());
                        }
                        // When the effective policy has no gathered rules, the share is still
                        // kept, just without initiators.
                        if (zapiVServerNameToExportPolicyNameToExportRules.containsKey(vServerName)) {
                            // The inner check covers a Vserver that has rules, but none under the
                            // effective policy name.
                            if (zapiVServerNameToExportPolicyNameToExportRules.get(vServerName).containsKey(effectiveExportPolicyName)) {
                                for (ZapiExportRule zapiExportRule : zapiVServerNameToExportPolicyNameToExportRules.get(vServerName).get(effectiveExportPolicyName)) {
                                    // Each rule is checked again inside createShareInitiators for
                                    // a matching protocol, so rules for CIFS only add nothing
                                    // here.
                                    createShareInitiators(share, zapiExportRule, netgroupToHosts);
                                }
                            }
                        }
                        
                        // The flag is set only after a share has actually been created, so skipped
                        // volumes and qtrees do not mark NFS as used.
                        nfsUsed = true;
                    }
                }                
            }
            // When no share was built, the used flag is not touched at all, so it is left at
            // whatever value it had before.
            if (nfsUsed) {
                // Mark NFS technology as used if we built any NFS shares.
                ctx.storage.getCapabilities().get(Storage.SupportedTechnology.NFS).setUsed(Boolean.TRUE);
            }
        }

        // Build CIFS shares
        if (ctx.storage.getCapabilities().get(Storage.SupportedTechnology.CIFS).isActive()) {
            // CIFS shares are matched to file shares on the same Vserver by their path. The export policy applied
            // is the Qtree's explicit policy if one exists, otherwise the Volume's policy.
            
            // Build a map ZapiCifsSession.connectionId to ZapiCifsSession object for use when building file shares
            Map<Long, ZapiCifsSession> zapiCifsSessionByUuid = new HashMap<>();
            // Build a map of session file share name to a collection of ZapiCifsSessionFile objects for use when
            // building file shares
            Map<String, Collection<ZapiCifsSessionFile>> zapiCifsShareNameToSessionFiles = new HashMap<>();
            // The session map is filled once and only read while the share-level session files are
            // processed below.
            for (ZapiCifsSession zapiCifsSession : ctx.cluster.getCifsSessions()) {
                // Sessions are keyed by connection ID, and a later session with the same ID
                // replaces an earlier one.
                zapiCifsSessionByUuid.put(zapiCifsSession.getConnectionId(), zapiCifsSession);
            }
            // Grouping by share name alone means two Vservers with a share of the same name pool
            // their session files in one list.
            for (ZapiCifsSessionFile zapiCifsSessionFile : ctx.cluster.getCifsSessionFiles()) {
                // Session files are grouped by share name across all Vservers. The Vserver is
                // matched later, per share.
                zapiCifsShareNameToSessionFiles.computeIfAbsent(zapiCifsSessionFile.getShare(), k -> new ArrayList<>()).add(zapiCifsSessionFile);
            }
            // One CIFS share can produce several Share objects, one per file share found at the
            // matched path.
            for (ZapiCifsShare zapiCIFSShare : ctx.cluster.getCifsShares()) {
                final String mountPath = zapiCIFSShare.getPath();
                // A path with no slash can never match a share path, and it is skipped before any
                // lookup.
                if (!mountPath.contains("/")) {
                    // Mount path must contain at least one forward slash to be a candidate for matching a share
                    continue;
                }
                // The Vserver name keys every lookup below: CIFS server, file shares, netgroups,
                // LIFs, export rules and session files.
                String vServerName = zapiCIFSShare.getVServerName();
                // The CIFS share name, not the path, becomes the name of each Share created below.
                String shareName = zapiCIFSShare.getShare();
                // Get the file shares for the CIFS server by matching its mount path to a share path on the file shares
                // On the same vserver. 
                ZapiCifsServer zapiCIFSServer = ctx.cluster.getCifsServers().get(vServerName);
                // The server object is used only as a presence check; none of its fields are read.
                if (zapiCIFSServer == null) {
                    // This should never happen, but good to check
                    LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, 
                            "CIFSShare " + shareName  + ": Unable to get ZapiCIFSServer for server name '" + vServerName + "'."));
                    continue;
                }
                
                // These are the same per-Vserver path maps that the NFS pass used.
                Map<String, Set<FileShare>> pathToShares = ctx.vServerNameToQtreePathToFileShares.get(vServerName);
                if ((pathToShares == null) || pathToShares.isEmpty()) {
                    // no shares for vserver
                    continue;
                }
                // Match mount path to a share if possible
                Set<FileShare> fileShares = null;
                // The replace is a single pass, so "//" becomes "/" but "///" only becomes "//".
                String candidatePath = mountPath.trim().replaceAll("//", "/");
                // Strip from the right until we find the longest match, if any.
                while (candidatePath.length() > 0) {
                    // For example, "/vol1/qt1/dir" is tried first as a whole; if absent,
                    // "/vol1/qt1" is tried next, and the first key found wins.
                    if (pathToShares.containsKey(candidatePath)) {
                        fileShares = pathToShares.get(candidatePath);
                        break;
                    }
                    // The previous candidate is kept so that a step that changes nothing can be
                    // detected below.
                    String lastCadidatePath = candidatePath;
                    // Continuing the example, "/vol1" steps to the empty string, which ends the
                    // loop, so a bare "/" key is only tried when the mount path itself is "/".
                    candidatePath = StringUtils.substringBeforeLast(candidatePath, "/");
                    // When no slash is left, substringBeforeLast returns the string unchanged, and
                    // without this check the loop would repeat the same candidate forever.
                    if (lastCadidatePath.equals(candidatePath)) {
                        // Short circuit. 
                        break;
                    }
                }
                // An unmatched path is logged at debug level, not as a warning, and the share is
                // skipped.
                if ((fileShares == null) || fileShares.isEmpty()) {
                    // Unable to select file share for CIFS data. 
                    LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, 
                            " cifs share " + shareName + ": unable to find file share for path '" + mountPath + "'."));
                    continue;
                }
                // Netgroup clients in CIFS rules are expanded the same way as in the NFS pass,
                // using this Vserver's map.
                Map<String, Set<String>> netgroupToHosts = vServerNetgroupHosts.getOrDefault(vServerName, Collections.emptyMap());
                for (FileShare fileShare : fileShares) {
                    // Connect the share entity hierarchy and set Share-level fields
                    Share share = fileShare.createShare(shareName, Share.ShareType.CIFS);
                    // The share is linked before hosts and initiators are filled in, and they are
                    // added to this same object afterwards.
                    fileShare.getShares().add(share);
                    // The CIFS share's comment becomes the Share description; for NFS shares no
                    // description is set.
                    share.setDescription(zapiCIFSShare.getComment());

                    // Populate Share hosts
                    Collection<ZapiLif> zapiLifs = zapiVServerNameToLifs.getOrDefault(vServerName, Collections.emptySet());
                    // A Vserver with no LIFs falls back to an empty set, so its shares get no
                    // hosts.
                    for (ZapiLif zapiLif : zapiLifs) {
                        // Check protocol list for CIFS 
                        if (zapiLif.getDataProtocolList().contains("cifs")) {
                            // The same host IPs go to every Share built for this CIFS share.
                            share.getHosts().add(zapiLif.getIpAddress());
                        }
                    }
                    
                    // Populate Share initiators
                    String zapiVolumeName = StringUtils.substringAfterLast(fileShare.getQtree().getParent().getName(), ":");
                    // The volume name is taken from the qtree's parent name after the last colon,
                    // the same way the NFS section derives it.
                    String zapiVolumeNameKey = ZapiXmlNode.buildKey(vServerName, zapiVolumeName);
                    // For CIFS, use the volume (default) policy to act as a base export policy. It may be overwritten
                    // by the Qtree-explicit export policy if it exists for the Share's Qtree
                    String effectiveExportPolicyName = ctx.zapiVolumeNameKeyToVolume.get(zapiVolumeNameKey).getExportPolicy();
                    // If the file share's Qtree has an explicit export policy, then this overwrites the Volume policy
                    if (zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName.containsKey(zapiVolumeNameKey) && 
                            zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName.get(zapiVolumeNameKey).containsKey(fileShare.getQtree().getName())) {
                        // Overwrite the Volume policy with the Qtree explicit Zapi Export Policy
                        effectiveExportPolicyName = zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName.get(zapiVolumeNameKey).get(fileShare.getQtree().getName());
                    }
                    // As for NFS, a policy with no gathered rules still leaves the share in place,
                    // just without export-rule initiators.
                    if (zapiVServerNameToExportPolicyNameToExportRules.containsKey(vServerName)) {
                        // Get the export policy for the file share's Vserver.
                        if (zapiVServerNameToExportPolicyNameToExportRules.get(vServerName).containsKey(effectiveExportPolicyName)) {
                            for (ZapiExportRule zapiExportRule : zapiVServerNameToExportPolicyNameToExportRules.get(vServerName).get(effectiveExportPolicyName)) {
                                // Export-rule initiators come first, and session initiators are
                                // then added to the same list, skipping duplicates.
                                createShareInitiators(share, zapiExportRule, netgroupToHosts);
                            }
                        }
                    }

                    // Session initiators are added to each Share that was created for this CIFS
                    // share, not only to the first one.
                    if (zapiCifsShareNameToSessionFiles.containsKey(shareName)) {
                        // Processing session files for share. 
                        for (ZapiCifsSessionFile zapiCifsSessionFile : 
                                zapiCifsShareNameToSessionFiles.get(shareName)) {
                            // Connect to ZAPI CIFS SESSION object
                            // If CIFS share's Vserver != session file's Vserver, skip it. 
                            if (vServerName.equals(zapiCifsSessionFile.getVserver())) {
                                // The session file's connection ID is used to find its session in
                                // the map built above.
                                ZapiCifsSession zapiCifsSession = 
                                        zapiCifsSessionByUuid.get(zapiCifsSessionFile.getConnectionId());
                                // A session whose continuously-available value is null still
                                // passes this check; only an explicit "no" is skipped.
                                if ((zapiCifsSession == null) || "no".equals(zapiCifsSession.getContinuouslyAvailable())) {
                                    // Only add initiator if the session exists and is not marked "no" for
                                    // continuously available
                                    continue;
                                }
                                // The user name goes into the permission text, and the first
                                // non-null of the Windows user and the Unix user is chosen.
                                String sessionUser;
                                if (zapiCifsSession.getWindowsUser() != null) {
                                    sessionUser = zapiCifsSession.getWindowsUser();
                                } else if (zapiCifsSession.getUnixUser() != null) {
                                    sessionUser = zapiCifsSession.getUnixUser();
                                } else {
                                    // With neither a Windows nor a Unix user, the permission names
                                    // "any".
                                    sessionUser = "any";
                                }
                                // The same user is recorded for both read-only and read-write
                                // access.
                                String permission = "read-only: " + sessionUser + ", read-write: " + sessionUser;
                                // The session address may hold several comma-separated values, and
                                // each becomes its own initiator.
                                createAndAddNonDuplicateInitiator(share, zapiCifsSession.getAddress(), permission);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * <p>
     * Expands NFS netgroups using either the file netgroup configuration or shell commands, as configured.
     * </p>
     */
    private static Map<String, Map<String, Set<String>>> expandNetgroups(Context ctx) {
        // Both flags come from the data source configuration.
        boolean useShellNetgroups = ctx.config.isShellNetgroupExpansionEnabled();
        // The file expansion flag is checked first below, so it decides when both flags are on.
        boolean useApiNetgroups = ctx.config.isFileNetgroupExpansionEnabled();
        // File-based expansion takes precedence when both options are enabled. With neither
        // enabled, every "@netgroup" client stays a literal initiator.
        if (useApiNetgroups) {
            return expandFileNetgroups(ctx);
        } else if (useShellNetgroups) {
            return expandCliNetgroups(ctx);
        } else {
            // An empty map makes every netgroup lookup in createShareInitiators fall back to the
            // literal "@name" client.
            return Collections.emptyMap();
        }
    }
    
    /**
     * <p>
     * Expand NFS hosts using shell commands.
     * </p>
     * 
     * @param ctx
     */
    private static Map<String, Map<String, Set<String>>> expandCliNetgroups(Context ctx) {
        // Built as Vserver to netgroup to hosts, the same shape expandFileNetgroups returns, so
        // callers need not know which source was used.
        Map<String, Map<String, Set<String>>> vServerNetgroupHosts = new HashMap<>();
        for (ZapiCliOutput cliOutput : ctx.cluster.getCliOutputs()) {
            String command = cliOutput.getCommand();
            // Only outputs whose command text holds one of these two substrings are used; all
            // other captured commands are ignored.
            if (!(command.contains("getnetgr_bulk") || command.contains("netgroup show-hosts"))) {
                continue;
            }
            // StringUtils.split splits on whitespace and drops empty tokens, so runs of spaces do
            // not shift the indexes used below.
            String[] tokens = StringUtils.split(command);
            // The command must split into ten whitespace tokens, with the Vserver at index 7 and
            // the netgroup at index 9.
            assert (tokens.length == 10);
            String vServer = tokens[7];
            // From 8.3 on, token 7 is an ID and is resolved to a Vserver name so the keys match
            // the other maps.
            if (ctx.cluster.atLeast("8.3")) {
                // Before 8.3 the token is taken directly as the Vserver name.
                vServer = ctx.cluster.getVServers().getVServerNameById(vServer);
            }
            // The netgroup name is stored without an "@", which is how createShareInitiators looks
            // it up after stripping the prefix.
            String netgroup = tokens[9];
            Map<String, Set<String>> netgroupToHosts = vServerNetgroupHosts.computeIfAbsent(vServer, k -> new HashMap<>());
            // The netgroup entry is created before the output is checked. A command with no output
            // therefore leaves the group mapped to an empty set, so it expands to no hosts rather
            // than falling back to its "@" name.
            Set<String> netgroupHosts = netgroupToHosts.computeIfAbsent(netgroup, k -> new HashSet<>());

            String stdout = cliOutput.getCliOutput();
            if (stdout == null) {
                // A null output leaves the group mapped to the empty set created above.
                continue;
            }
            // This splits on any line break, and runs of breaks collapse, so blank lines produce
            // no entries.
            String[] lines = stdout.split("\\R+");
            for (String line : lines) {
                // Only lines with this prefix carry hosts; any other line in the output is
                // ignored.
                if (line.startsWith("Output for netgroup ")) {
                    // For example, "Output for netgroup ng1: h1,h2" yields "h1,h2".
                    String groupHostsCsv = line.substring(line.indexOf(": ") + 2); // Works for both
                    // String.split drops trailing empty strings, and adding to a set collapses
                    // repeated hosts; several output lines for the same group add to one set.
                    String[] groupHosts = groupHostsCsv.split(",");
                    // Hosts are stored untrimmed; trimming and lowercasing happen later in
                    // removeRedundantShortHostNames.
                    netgroupHosts.addAll(Sets.newHashSet(groupHosts));
                }
            }
        }
        return vServerNetgroupHosts;
    }

    /**
     * <p>
     * Expand NFS hosts using the file netgroup configuration.
     * </p>
     * 
     * @param ctx
     */
    private static Map<String, Map<String, Set<String>>> expandFileNetgroups(Context ctx) {
        // <Vserver, <Netgroup <ZapiFileNetgroupConfig>> 
        Map<String, Map<String, Set<ZapiFileNetgroupConfig>>> vServersNetgroups = new HashMap<>();
        // Each config row holds either a single host or a member netgroup, and the rows are
        // grouped here by Vserver and netgroup name.
        for (ZapiFileNetgroupConfig netgroupConfig : ctx.cluster.getFileNetgroupConfigs()) {
            String vServer = netgroupConfig.getvServer();

            Map<String, Set<ZapiFileNetgroupConfig>> vServerToNetgroupToConfigs = vServersNetgroups.computeIfAbsent(vServer, x -> new HashMap<>());
            
            String netgroup = netgroupConfig.getNetgroupName();
            
            Set<ZapiFileNetgroupConfig> netgroupConfigs = vServerToNetgroupToConfigs.computeIfAbsent(netgroup, y -> new HashSet<>());
            // Rows go into a HashSet, so how duplicate rows collapse depends on the equality
            // defined by ZapiFileNetgroupConfig.
            netgroupConfigs.add(netgroupConfig);
        }

        // <Vserver, <Netgroup, Set<Hosts |Netgroup>>>
        Map<String, Map<String, Set<String>>> vServerToGroupToHosts = new HashMap<>();
        // Each Vserver's own config map is passed down, which keeps member lookups from crossing
        // Vservers.
        for (Map<String, Set<ZapiFileNetgroupConfig>> vServerToNetgroupConfigs : vServersNetgroups.values()) {
            // Every row is expanded, including rows of groups that are only members of others, so
            // every named group gets its own entry.
            for (Set<ZapiFileNetgroupConfig> vServerNetgroupConfigs : vServerToNetgroupConfigs.values()) {
                for (ZapiFileNetgroupConfig netgroupConfig : vServerNetgroupConfigs) {
                    // The return value is ignored at this level; the result map is filled as a
                    // side effect, starting from depth 0.
                    expandVServerFileNetgroupRecur(ctx, vServerToGroupToHosts, vServerToNetgroupConfigs, netgroupConfig, 0);
                }
            }
        }
        // Keyed by Vserver, then netgroup, giving the hosts of all nesting levels merged into one
        // set per group.
        return vServerToGroupToHosts;
    }

    /**
     * <p>
     * Recursively expands netgroup config hosts.
     * </p>
     * 
     * @param ctx
     * @param vServerToGroupToHosts
     * @param vServerNetgroupConfigs
     * @param netgroupConfig
     * @param depth
     */
    private static Set<String> expandVServerFileNetgroupRecur(Context ctx, Map<String, Map<String, Set<String>>> vServerToGroupToHosts,
            Map<String, Set<ZapiFileNetgroupConfig>> vServerNetgroupConfigs, ZapiFileNetgroupConfig netgroupConfig, 
            int depth) {
        // The counter is incremented before the test, so a top-level call with depth 0 runs at
        // level 1 and nesting stops after ten levels. A cycle such as A containing B and B
        // containing A ends here, with the group's bare name standing in for its hosts.
        if (++depth > OntapTransformer.MAX_RECUR_DEPTH) {
            // The limit is read from OntapTransformer.MAX_RECUR_DEPTH, and the number in this
            // message is fixed text.
            LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, "Encountered max recursion depth 10 while expanding netgroups."));
            // The bare name carries no "@", so removeRedundantShortHostNames later trims and
            // lowercases it like an ordinary host name.
            return Collections.singleton(netgroupConfig.getNetgroupName());
        }

        String vServer = netgroupConfig.getvServer();
        // The result map is keyed by the config's own Vserver, so the same group name on two
        // Vservers gets separate sets.
        Map<String, Set<String>> groupToHosts = vServerToGroupToHosts.computeIfAbsent(vServer, x -> new HashMap<>());

        String netgroup = netgroupConfig.getNetgroupName();
        // This set is shared through the result map and is also what gets returned, so hosts added
        // by any later expansion of the same group show up in it too.
        Set<String> netgroupHosts = groupToHosts.computeIfAbsent(netgroup, y -> new HashSet<>());
                
        String host = netgroupConfig.getHost();
        // A non-empty host marks a host row; anything else is treated as a member-netgroup row.
        if (StringUtils.isNotEmpty(host)) {
            netgroupHosts.add(host);
        } else {
            // Try expanding member netgroup
            String memberNetgroupName = netgroupConfig.getMemberNetgroup();
            // Member groups are looked up only among the same Vserver's configs, so a member name
            // defined on another Vserver counts as unknown.
            Set<ZapiFileNetgroupConfig> memberNetgroupConfigs = vServerNetgroupConfigs.get(memberNetgroupName);
            if (memberNetgroupConfigs == null) {
                // An unknown member is only logged at info level; the group keeps any hosts it
                // already has and expansion goes on.
                LOG.info(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, "Unknown member netgroup " + memberNetgroupName));
            } else {
                // A member group with several rows is expanded row by row, and each row's result
                // is merged into this group.
                for (ZapiFileNetgroupConfig memberNetgroupConfig : memberNetgroupConfigs) {
                    // The already incremented depth is passed on, so each level of member nesting
                    // costs exactly one step toward the limit.
                    Set<String> memberHosts = expandVServerFileNetgroupRecur(ctx, 
                            vServerToGroupToHosts, vServerNetgroupConfigs, memberNetgroupConfig, depth);
                    // A member group expanded again through several parents is rebuilt each time,
                    // but the sets only grow, so repeated hosts are not duplicated.
                    netgroupHosts.addAll(memberHosts);
                }
            }
        }
        // The returned set is the live set stored in the result map, so callers that merge it copy
        // only its contents at that moment.
        return netgroupHosts;
    }
    
    /**
     * Creates NFS or CIFS share initiators based on given values. CIFS shares can contain host or 
     * IP addresses for its initiators, while NFS shares can also contain @netgroup values.
     *
     * @param zapiExportRule    
     * @param netgroupToHosts map of netgroup name to its expanded hosts.
     */
    private static void createShareInitiators(Share share, ZapiExportRule zapiExportRule, Map<String, Set<String>> netgroupToHosts) throws SchemaException {
        // The protocol list comes from the export rule and is matched against the type of the
        // share passed in.
        String accessProtocolsCsv = zapiExportRule.getProtocols();
        // A rule with no protocol list contributes no initiators.
        if (StringUtils.isEmpty(accessProtocolsCsv)) {
            return;
        }
        accessProtocolsCsv = accessProtocolsCsv.toLowerCase();
        // Matching uses substrings of the lowercased list, not exact list items. An "any" anywhere
        // in the list admits every share protocol.
        boolean shareAnyProtocol = accessProtocolsCsv.contains("any");
        // The share's protocol is compared as lowercased text, so a list such as "nfs3,nfs4" would
        // match a share whose protocol text is "nfs" by substring.
        String shareProtocol = share.getProtocol().toString().toLowerCase();
        boolean shareProtocolMatch = accessProtocolsCsv.contains(shareProtocol);
        
        if (!shareProtocolMatch && !shareAnyProtocol) {
            return;
        }

        String roRules = zapiExportRule.getRoRules();
        String rwRules = zapiExportRule.getRwRules();
        // Every initiator from this rule gets the same permission text; a null rule list appears
        // as the text "null" through string concatenation.
        String permission = "read-only: " + roRules + ", read-write: " + rwRules;
        
        // Callers only pass rules whose client match was checked as not blank, so this trim does
        // not see null.
        String clientMatch = zapiExportRule.getClientMatch().trim();
        // The set collects this rule's initiators across all of its clients, so duplicates within
        // one rule collapse before they reach the share.
        Set<String> initiators = new HashSet<>();
        // String.split drops trailing empty strings, so "a,b," yields two clients.
        String[] clients = clientMatch.split(",");
        for (String client : clients) {
            // Each client is trimmed, so "a, b" yields "a" and "b".
            client = client.trim();
            // Only clients that start with "@" are treated as netgroups and expanded.
            if (client.startsWith("@")) {
                // net groups
                String netgroup = client.substring(1);
                // An unknown netgroup falls back to the "@name" client itself. Its "@" prefix
                // keeps it from being lowercased later.
                Set<String> netgroupHosts = netgroupToHosts.getOrDefault(netgroup, Collections.singleton(client));
                initiators.addAll(removeRedundantShortHostNames(netgroupHosts));
            } else {
                // Literal clients keep their original case, because only netgroup members go
                // through removeRedundantShortHostNames.
                initiators.add(client);
            }
        
            // Initiators accumulate across clients and are offered again on each pass, and
            // addIfAbsent keeps the share's list free of duplicates.
            for (String initiator : initiators) {
                // The initiator is built by the share itself with this rule's permission.
                ShareInitiator shareInitiator = share.createShareInitiator(initiator, permission);
                share.getInitiators().addIfAbsent(shareInitiator);
            }
        }
    }

    /**
     * Given a set of hostnames which may be either short name or fully qualified, this
     * method removes all short names where the fully qualified name is present
     * @param hostNames {@link Set} containing string hostnames
     * @return {@link Set} containing string hostnames with redundant short names removed
     */
    static Set<String> removeRedundantShortHostNames(Set<String> hostNames) {
        // An empty input returns an immutable empty set.
        if (hostNames.size() == 0) {
            // Callers only read from or add all of the returned set into their own collection, so
            // immutability does not matter to them.
            return Collections.emptySet();
        }

        // Sorting the set in descending order allows us to process
        // the FQNs before the short names, and avoids needing to make multiple passes
        // to remove those FQNs where a short name may be defined after or before
        // it's FQN.
        Set<String> allHostnames = new TreeSet(Comparator.reverseOrder());
        for (String hostName: hostNames) {
            // Names are trimmed first, so " web " and "web" count as the same host.
            hostName = hostName.trim();
            // If the hostname is actually a netgroup, we can't lowercase it
            // as that would result in a bad netgroup name which causes subsequent problems
            if (!hostName.startsWith("@")) {
                // Lowercasing happens before sorting, so "Web" and "web" collapse into one entry.
                hostName = hostName.toLowerCase();
            }
            // The descending order puts each fully qualified name before its short prefix, so
            // "web.example.com" is seen before "web".
            allHostnames.add(hostName);
        }

        // Holds the short names taken from the fully qualified names seen so far in the scan.
        Set<String> shortHostnames = new HashSet<>();
        // The result comes back in natural ascending order, not in the descending order used for
        // the scan.
        Set<String> uniqueMembers = new TreeSet<>();

        // Continuing the example, "web.example.com" records "web", and when "web" arrives it is
        // dropped; "web2" would still be kept.
        for (String member : allHostnames) {
            if (member.contains(".")) {
                // A netgroup name that contains a dot is also split here, since this check does
                // not look at the "@" prefix.
                int shortNameIndex = member.indexOf(".");
                // The short name is everything before the first dot, so "web.example.com" yields
                // "web".
                String shortHostName = member.substring(0, shortNameIndex);

                // Add the short name to the list of known hosts we've seen
                // future results containing this short name should be ignored
                shortHostnames.add(shortHostName);

                // Add the FQN to the list of valid members
                uniqueMembers.add(member);
            } else {
                // If the member is [already] a shortname and we don't "know" about it
                // go ahead and make this a unique member
                if (!shortHostnames.contains(member)) {
                    // A short name with no matching fully qualified name, such as "db", is kept.
                    uniqueMembers.add(member);
                }
            }
        }

        // An input of {"Web", "web.example.com", "db"} returns {"db", "web.example.com"}.
        return uniqueMembers;
    }

    /**
     * <p>
     * Creates share initiators from a comma separated string and adds each to the share if not already present.
     * </p>
     *
     * @param share
     * @param initiatorString
     * @param permission
     * @throws SchemaException
     */
    private static void createAndAddNonDuplicateInitiator(Share share, String initiatorString, String permission) throws SchemaException {
        // StringUtils.split returns null for null input and drops empty tokens, so "a,,b" yields
        // "a" and "b". The tokens are not trimmed.
        String[] initiators = StringUtils.split(initiatorString, ',');
        // A null address gives a null array and adds nothing.
        if (initiators != null) {
            // Tokens are not trimmed here, so " a" and "a" would be offered as different
            // initiators.
            for (String initiator : initiators) {
                // addIfAbsent keeps a repeated address from being added twice when several session
                // files point at the same share.
                share.getInitiators().addIfAbsent(share.createShareInitiator(initiator, permission));
            }
        }
    }
    
}

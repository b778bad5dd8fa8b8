/*
 * Collects NFS export rules from export-rule-get-iter and can then expand client-match entries
 * that name netgroups, which start with '@', by running a netgroup lookup on each node. While a
 * record is parsed, endElement gathers its access protocols and its read-only and read-write
 * security flavors into lists. update passes those lists through listToCsvAndClear onto a new
 * ZapiExportRule. build runs the base iteration first, so every rule exists before expansion. On
 * 8.3 or later it also fetches vserver ids and records sync_destination SVMs, and
 * expandClientMatch depends on both.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiExportRule;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNode;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodes;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

/**
 * Builds {@link ZapiExportRule} objects.
 */
public class ExportRuleBuilder extends ZapiIterBase<ZapiCluster> {
    static final String EXPORT_RULE_GET_ITER = "export-rule-get-iter";
    /**
     * These hold the values for the record now being parsed. endElement fills them, and update
     * hands them to listToCsvAndClear once per record.
     */
    private final List<String> protocols = new ArrayList<>();
    private final List<String> roRules = new ArrayList<>();
    private final List<String> rwRules = new ArrayList<>();
    /**
     * Filled only in build, and only on 8.3 or later. It stays empty when expansion is off or the
     * version is older. expandClientMatch skips netgroup lookups for these SVMs unless the
     * foundation config enables sync-destination SVMs.
     */
    private final Set<String> syncDestinationSVMsNames = new HashSet<>();
    private final boolean isShellNetgroupExpansionEnabled;

    /**
     * The nested desiredAttrs paths request access-protocol under protocol and security-flavor
     * under ro-rule and rw-rule. These are the elements that endElement reacts to.
     */
    ExportRuleBuilder(ZapiCluster parent, ZapiClient client, boolean isShellNetgroupExpansionEnabled) {
        super(parent, client, //
            RequestBuilder.requestBuilder(EXPORT_RULE_GET_ITER, client.getIteratorMaxRecords()) //
                .desiredAttrs("export-rule-info", "client-match", "policy-name", "rule-index", "vserver-name") //
                .desiredAttrs("export-rule-info.protocol", "access-protocol") //
                .desiredAttrs("export-rule-info.ro-rule", "security-flavor") //
                .desiredAttrs("export-rule-info.rw-rule", "security-flavor") //
        );
        this.isShellNetgroupExpansionEnabled = isShellNetgroupExpansionEnabled;
    }

    /**
     * Ignores errors reporting an invalid ruleset name.
     */
    @Override
    protected boolean filterDsee(DataSourceErrorException dsee) {
        return StringUtils.containsIgnoreCase(dsee.getMessage(), "Invalid ruleset name provided.");
    }

    /** {@inheritDoc} */
    @Override
    void build() throws DataSourceErrorException {
        // The base build runs first, so parent.getExportRules() holds every rule before the
        // expansion below reads it.
        super.build();

        // With expansion disabled, rules keep client-match exactly as received and no netgroup
        // builders run.
        if (!isShellNetgroupExpansionEnabled) {
            return;
        }

        // Check version of the ontap system
        if (parent.atLeast("8.3")) {

            // Retrieve the Export rules for which client match start with '@'
            Set<ZapiExportRule> exportRules = parent.getExportRules()
                .stream()
                .filter(r -> r.getClientMatch().startsWith("@")).collect(Collectors.toSet());

            // Retrieving Export rule vserver names
            Set<String> exportRuleVServers = exportRules.stream().map(ZapiExportRule::getVServer).collect(Collectors.toSet());

            // Retrieving the VServer Ids corresponding to the Export rules vServers
            for (String vServer : exportRuleVServers) {
                // Runs once per distinct vserver name, because the names were collected into a
                // set. A vserver shared by several '@' rules is queried only once.
                new VServerSeqIdBuilder(parent, client, vServer).build();
            }

            // Finding the SVM names for which subtype is sync_destination
            for (ZapiVServer vServer : parent.getVServers()) {
                // Compared case-insensitively, and a null subtype does not match.
                if ("sync_destination".equalsIgnoreCase(vServer.getSubType())) {
                    syncDestinationSVMsNames.add(vServer.getName());
                }
            }
        }

        // Every rule is passed here, not only the '@' rules filtered above. expandClientMatch
        // skips entries without '@' itself, and below 8.3 that is the only filter applied.
        for (ZapiExportRule exportRule : parent.getExportRules()) {
            expandClientMatch(exportRule);
        }
    }

    /** {@inheritDoc} */
    @Override
    void update() {
        ZapiExportRule exportRule = parent.newExportRule();
        exportRule.setClientMatch(getVal("client-match"));
        exportRule.setPolicy(getVal("policy-name"));
        exportRule.setRuleIndex(ParseUtils.parseLong(getVal("rule-index")));
        exportRule.setVServer(getVal("vserver-name"));
        // The three lists were filled by endElement while this record's elements were parsed, so
        // update must see them before the next record starts adding to them.
        exportRule.setProtocols(listToCsvAndClear(protocols));
        exportRule.setRoRules(listToCsvAndClear(roRules));
        exportRule.setRwRules(listToCsvAndClear(rwRules));
        parent.getExportRules().addUnique(exportRule);
    }

    /** {@inheritDoc} */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // super is called before getVal reads the element just closed. context.peek() then gives
        // the name of the enclosing element.
        super.endElement(uri, localName, qName);
        String parentName = context.peek();
        switch (qName) {
        case "access-protocol":
            protocols.add(getVal("protocol.access-protocol"));
            break;
        // security-flavor appears under both ro-rule and rw-rule, so the enclosing element picks
        // the list. Under any other parent the value is ignored.
        case "security-flavor":
            if ("ro-rule".equals(parentName)) {
                roRules.add(getVal("ro-rule.security-flavor"));
            } else if ("rw-rule".equals(parentName)) {
                rwRules.add(getVal("rw-rule.security-flavor"));
            }
            break;
        }
    }

    /**
     * Expands any NIS netgroup. netgroup(s) in the format is @netgroup or @netgroup1,@netgroup2,....,@netgroupn
     *
     * @param exportRule instance of ZapiExportRule to expand above NIS netgroups
     * @throws DataSourceErrorException
     */
    private void expandClientMatch(ZapiExportRule exportRule) throws DataSourceErrorException {
        String clientMatchCsv = exportRule.getClientMatch();
        String vServer = exportRule.getVServer();

        String[] clientMatches = StringUtils.split(clientMatchCsv, ',');

        ZapiNodes zapiNodes = parent.getNodes();
        for (String clientMatch : clientMatches) {
            clientMatch = clientMatch.trim();
            if (clientMatch.startsWith("@")) {
                String netgroup = clientMatch.substring(1);
                // Each netgroup is looked up on every node, so the number of builder runs is
                // netgroups times nodes. For example, two netgroups on a four-node cluster give
                // eight runs.
                for (ZapiNode node : zapiNodes) {
                    String nodeName = node.getName();
                    if (parent.atLeast("8.3")) {
                        // On 8.3 or later the shell builder is given the vserver id, looked up by
                        // name in the cluster's vserver collection. The older branch passes the
                        // name instead.
                        String vServerId = parent.getVServers().getVServerIdByName(vServer);
                        if (client.getFoundationConfig().isSyncDestinationSVMEnabled() || !syncDestinationSVMsNames.contains(vServer)) { // sync destination SVMs are skipped unless enabled in the foundation config
                            new NetgroupShell83Builder(parent, client, nodeName, vServerId, netgroup).build();
                        }
                    } else {
                        new NetgroupShell82Builder(parent, client, nodeName, vServer, netgroup).build();
                    }
                }
            }
        }
    }
}

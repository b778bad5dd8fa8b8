/*
 * Holds one export rule of a cluster as a child of ZapiCluster, keyed by the three fields vServer,
 * policy and ruleIndex. checkIntegrity requires all three, getKey1 combines them in that order,
 * and toString returns the result. Each key setter passes the old and new values to checkKeyAssign
 * before storing. Protocols, read-only and read-write rules and client match are kept as plain
 * strings.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiExportRule extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

    @NodeAttribute
    private String vServer;    // key

    /**
     * Stored as a policy name string, whereas ZapiExportPolicy is keyed by a numeric id.
     */
    @NodeAttribute
    private String policy;     // key

    @NodeAttribute
    private Long ruleIndex;     // key

    @NodeAttribute
    private String protocols;

    @NodeAttribute
    private String roRules;

    @NodeAttribute
    private String rwRules;

    @NodeAttribute
    private String clientMatch;

    /**
     * Package-private constructor with the owning cluster as parent.
     */
    ZapiExportRule(final ZapiCluster parent) {
        super(ZapiExportRule.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {

        checkDefined(vServer, "vserver");
        checkDefined(policy, "policy");
        checkDefined(ruleIndex, "rule index");
    }

    @Override
    public String getKey1() {

        // All three values enter the key, so one rule index can appear under several policies or
        // vservers.
        return getKey(this, vServer, policy, ruleIndex);
    }

    @Override
    public String toString() {

        return getKey1();
    }

    public String getVServer() {
        return vServer;
    }

    public void setVServer(String vServer) {
        checkKeyAssign("vserver", this.vServer, vServer);
        this.vServer = vServer;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        checkKeyAssign("policy", this.policy, policy);
        this.policy = policy;
    }

    public void setRuleIndex(Long ruleIndex) {
        checkKeyAssign("rule index", this.ruleIndex, ruleIndex);
        this.ruleIndex = ruleIndex;
    }

    public String getProtocols() {
        return protocols;
    }

    public void setProtocols(String protocols) {
        this.protocols = protocols;
    }

    public String getRoRules() {
        return roRules;
    }

    public void setRoRules(String roRules) {
        this.roRules = roRules;
    }

    public String getRwRules() {
        return rwRules;
    }

    public void setRwRules(String rwRules) {
        this.rwRules = rwRules;
    }

    public String getClientMatch() {
        return clientMatch;
    }

    public void setClientMatch(String clientMatch) {
        this.clientMatch = clientMatch;
    }
}

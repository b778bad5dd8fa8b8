/*
 * Writes audit entries for added, removed and updated path policies of three kinds: Approve, iSCSI
 * host and iSCSI path policies. Each kind has one shared PolicyAuditor instance. Its PolicyWrapper
 * supplies the grouping key, the ids, the type label, the format suffix, the old-policy lookup and
 * the field-by-field comparison. Each public call first groups the policies by the wrapper key and
 * then writes entries per group: add and remove write one entry per group, and update writes one
 * entry per changed field. Each entry is built in audit from the TransactionContext's connection
 * and last inventory, and is stored through AuditWriter.
 */
package com.seldania.sanscreen.server.approve;

import com.soltevo.oci.platform.common.ServerConstant;
import com.soltevo.oci.platform.common.audit.AuditType;
import com.seldania.commons.util.CollectionPrinter;
import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.TransactionContextException;
import com.seldania.sanscreen.server.audit.AuditWriter;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiHostPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPathPolicy;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.validation.ValidationData;
import com.seldania.sanscreen.server.validation.ValidationException;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.util.enumeration.EnumPresentation;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class PolicyAuditor<T>
{

    private static final Logger logger = Logger.getLogger(PolicyAuditor.class);
    /**
     * One shared auditor per policy kind. Sharing is possible because the auditor's only state is
     * its wrapper, and none of the wrapper classes below has fields.
     */
    public static PolicyAuditor<Approve> FC = new PolicyAuditor<Approve>(new ApproveWrapper());
    public static PolicyAuditor<IscsiHostPolicy> ISCSI_HOST = new PolicyAuditor<IscsiHostPolicy>(new IscsiHostPolicyWrapper());
    public static PolicyAuditor<IscsiPathPolicy> ISCSI_PATH = new PolicyAuditor<IscsiPathPolicy>(new IscsiPathPolicyWrapper());


    /**
     * Set once by the private constructor. Every kind-specific decision in this class is delegated
     * to it.
     */
    private PolicyWrapper<T> policyWrapper;

    /**
     * Selects the audit type for createAddRemoveAudit: ADD maps to APL_ADDED, and REMOVE maps to
     * APL_REMOVED.
     */
    private enum AddFlag
    {
        ADD, REMOVE
    }

    /**
     * Private, so the only instances are the three static ones above.
     */
    private PolicyAuditor(PolicyWrapper<T> policyWrapper)
    {
        this.policyWrapper = policyWrapper;
    }

    /**
     * Add audits never suppress inventory lookup errors. The five-argument overload below passes
     * false.
     */
    public void createAddAudit(TransactionContext transactionContext, String user, List<T> policies) throws TransactionContextException
    {
        createAddRemoveAudit(transactionContext, user, AddFlag.ADD, policies);
    }

    /**
     * Same as the four-argument overload below, with error suppression turned off.
     */
    public void createRemoveAudit(TransactionContext transactionContext, String user, List<T> policies) throws TransactionContextException
    {
        createAddRemoveAudit(transactionContext, user, AddFlag.REMOVE, policies, false);
    }

    /**
     * supressErrorMessage is only passed on to the inventory's volume lookup in audit. It does not
     * change which entries are written.
     */
    public void createRemoveAudit(TransactionContext transactionContext, String user, List<T> policies,
            boolean supressErrorMessage) throws TransactionContextException
    {
        createAddRemoveAudit(transactionContext, user, AddFlag.REMOVE, policies, supressErrorMessage);
    }

    /**
     * Writes one APL_UPDATED entry per changed field per group. A ValidationException or
     * TransactionContextException is logged at info level and not rethrown, so the caller cannot
     * tell that the audit failed.
     */
    public void createUpdateAudit(TransactionContext transactionContext, String user, List<T> updated,
            ValidationData validationData)
    {
        try
        {
            // Policies sharing a wrapper key, such as the same host and storage for Approve, are
            // audited together in one entry.
            Map<String, List<T>> approveKeyToApproves = getGroupedPolicies(updated);
            for (List<T> policies : approveKeyToApproves.values())
            {
                // The first policy of the group stands for the whole group when it is compared
                // with its old version.
                T newPolicy = policies.get(0);
                // The catch blocks sit outside the loop, so a failed lookup here stops auditing
                // for all groups not yet processed.
                T oldPolicy = policyWrapper.getOldPolicy(validationData, newPolicy);
                String formatSuffix = policyWrapper.getFormatSuffix(newPolicy);
                String type = policyWrapper.getType(newPolicy);
                // The wrapper compares the old and new policy and calls back into audit once for
                // each field that differs.
                policyWrapper.auditDifferences(this, transactionContext, AuditType.APL_UPDATED, formatSuffix, user, oldPolicy, newPolicy,
                        type, policies);
            }
        }
        catch (ValidationException e)
        {
            // if we cannot retrieve a policy we fail to audit the update of the policy.
            logger.info("Failed to audit policy update");
        }
        catch (TransactionContextException e)
        {
            logger.info("Failed to audit policy update");
        }
    }

    /**
     * Convenience overload that keeps inventory lookup errors visible.
     */
    private void createAddRemoveAudit(TransactionContext transactionContext, String user, AddFlag addRemove,
            List<T> policies) throws TransactionContextException
    {
        createAddRemoveAudit(transactionContext, user, addRemove, policies, false);
    }

    /**
     * Writes exactly one entry per key group. An empty list yields no groups and so writes
     * nothing.
     */
    private void createAddRemoveAudit(TransactionContext transactionContext, String user, AddFlag addRemove,
            List<T> policies, boolean supressErrorMessage) throws TransactionContextException
    {
        Map<String, List<T>> keyToPolicies = getGroupedPolicies(policies);
        for (List<T> policyGroup : keyToPolicies.values())
        {
            T policy = policyGroup.get(0);
            String formatSuffix = policyWrapper.getFormatSuffix(policy);
            String type = policyWrapper.getType(policy);
            // property, oldVal and newVal are null, which makes audit build the shorter
            // six-parameter entry.
            audit(transactionContext, (addRemove == AddFlag.ADD ? AuditType.APL_ADDED : AuditType.APL_REMOVED), user,
                    formatSuffix, type, policyGroup, null, null, null, supressErrorMessage);
        }
    }

    /**
     * Overload used by the wrappers' auditDifferences; it never suppresses lookup errors.
     */
    private void audit(TransactionContext transactionContext, AuditType auditType, String user, String formatSuffix,
            String type, List<T> policies, String property, String oldVal, String newVal)
            throws TransactionContextException
    {
        audit(transactionContext, auditType, user, formatSuffix, type, policies, property, oldVal, newVal, false);
    }

    /**
     * Builds and stores one audit entry for a group. The entry holds the type label, the policy
     * count, the host name, the storage type and name, and the sorted volume names, plus the
     * property and its old and new values when property is set. Precondition: policies is
     * non-empty, because the first element is read unconditionally.
     */
    private void audit(TransactionContext transactionContext, AuditType auditType, String user, String formatSuffix,
            String type, List<T> policies, String property, String oldVal, String newVal, boolean supressErrorMessage)
            throws TransactionContextException
    {

        Connection connection = transactionContext.getConnection();
        Inventory inventory = transactionContext.getLastInventory();

        // policy starts as the first element and, if the loop below runs, ends as the last one.
        T policy = policies.get(0);
        // Get the list of volumes affected by this policy.
        Set<String> volumeNames = new TreeSet<String>();
        // Volumes are looked up only when the first policy carries a real volume id. The iSCSI
        // host wrapper always returns LONG_NULL_ID, so host-policy entries list no volumes.
        if (!ServerConstant.LONG_NULL_ID.equals(policyWrapper.getVolumeId(policy)))
        {
            for (T p : policies)
            {
                // After the loop, policy is the last one in the group. The host and storage ids
                // below are read from it; all group members share the key's host id, and the
                // storage id too for Approve and iSCSI path keys.
                policy = p;
                // A volume not found in the inventory is skipped, so it simply does not appear in
                // the list.
                Volume volume = inventory.findAnyVolume(connection, policyWrapper.getVolumeId(policy), supressErrorMessage);
                if (volume != null)
                {
                    volumeNames.add(volume.getName());
                }
            }
        }

        // The TreeSet sorts and de-duplicates the names. For example, volumes b, a and a are
        // printed as a and b with the ", " separator.
        String volumes = new CollectionPrinter(", ").toString(volumeNames);
        // Get the host
        String hostName;
        // If no device matches the host id, the generic host type name is used in place of an
        // alias.
        Device host = inventory.findAnyDevice(connection, policyWrapper.getHostId(policy));
        if (host != null)
        {
            hostName = host.getAlias();
        }
        else
        {
            hostName = ObjectType.HOST.getName();
        }
        // Get the storage - will use a generic "Storage" if the policy is targeted for all storage.
        String storageObjectType, storageName;
        // The storage is named only when it exists and the wrapper reports a specific path policy.
        // Otherwise the entry shows the generic storage type and an empty name.
        Device storage = inventory.findAnyDevice(connection, policyWrapper.getStorageId(policy));
        if (storage != null && policyWrapper.isSpecificPathPolicy(policy))
        {
            storageObjectType = storage.getObjectType().getName();
            storageName = storage.getAlias();
        }
        else
        {
            storageObjectType = ObjectType.STORAGE.getName();
            storageName = "";
        }

        Object params[];
        // The audit message takes six parameters when no property changed and nine when one did.
        if (property == null)
        {
            // The count is the number of policies in the group, not the number of distinct
            // volumes. For example, three policies on two volumes give "3" with two names.
            params = new Object[]
            {
            type,
                    String.valueOf(policies.size()),
                    hostName,
                    storageObjectType,
                    storageName,
                    volumes };
            AuditWriter.addAuditWithSuffix(transactionContext.getConnection(), auditType, user, formatSuffix, params);
        }
        else
        {
            params = new Object[]
            {
            type,
                    String.valueOf(policies.size()),
                    hostName,
                    storageObjectType,
                    storageName,
                    volumes, property, oldVal, newVal };
            AuditWriter.addAuditWithSuffix(transactionContext.getConnection(), auditType, user, formatSuffix, params);
        }
    }

    /**
     * Groups policies by wrapper key, keeping input order within each group. Groups come from a
     * HashMap, so their order is unspecified. For example, Approve policies with host 12 and
     * storage 7 all land under the key "12_7".
     */
    private Map<String, List<T>> getGroupedPolicies(Collection<T> approves)
    {
        Map<String, List<T>> approveKeyToApproves = new HashMap<String, List<T>>();
        for (T approve : approves)
        {
            String key = policyWrapper.getKey(approve);
            List<T> groupedApproves = approveKeyToApproves.get(key);
            if (groupedApproves == null)
            {
                groupedApproves = new LinkedList<T>();
                approveKeyToApproves.put(key, groupedApproves);
            }
            groupedApproves.add(approve);
        }
        return approveKeyToApproves;
    }

    /**
     * Lets IscsiPathPolicyWrapper reach the host wrapper through ISCSI_HOST.
     */
    private PolicyWrapper<T> getPolicyWrapper()
    {
        return policyWrapper;
    }

    /**
     * The kind-specific behaviour that PolicyAuditor needs. Each implementation below is
     * stateless.
     */
    private interface PolicyWrapper<T>
    {
        String getKey(T policy);

        T getOldPolicy(ValidationData validationData, T approve) throws ValidationException;

        boolean isSpecificPathPolicy(T policy);

        String getFormatSuffix(T policy);

        String getType(T approve);

        void auditDifferences(PolicyAuditor<T> policyAuditor, TransactionContext transactionContext, AuditType auditType,
                String formatSuffix, String user, T oldPolicy, T newPolicy, String type, List<T> policies)
                throws TransactionContextException;

        Long getHostId(T policy);

        Long getStorageId(T policy);

        Long getVolumeId(T policy);
    }

    /**
     * Wraps iSCSI path policies. Grouping is per host and storage, and updates are compared field
     * by field by the iSCSI host wrapper.
     */
    private static class IscsiPathPolicyWrapper implements PolicyWrapper<IscsiPathPolicy>
    {

        public String getKey(IscsiPathPolicy policy)
        {
            // This is only possible because this key is used to map the first obtained policy to other policies
            // (during auditing when only the first figure out auditing of "from" - "to" list)
            // It works because the host and storage id for all the policies in a group is the same
            return policy.getHostId() + "_" + policy.getStorageId();
        }

        /**
         * The old policy is found by its host, storage and volume ids, not by its own id.
         */
        public IscsiPathPolicy getOldPolicy(ValidationData validationData, IscsiPathPolicy policy)
                throws ValidationException
        {
            return validationData.findIscsiPathPolicy(policy.getHostId(), policy.getStorageId(), policy.getVolumeId());
        }

        public boolean isSpecificPathPolicy(IscsiPathPolicy policy)
        {
            // Always true, so an audit entry names the storage when it is found in the inventory.
            return true;
        }

        public String getFormatSuffix(IscsiPathPolicy policy)
        {
            // Selects the message variant that includes the volume list.
            return "volumeList";
        }

        public String getType(IscsiPathPolicy approve)
        {
            return "iSCSI Path";
        }

        /**
         * iSCSI path policies are audited for the same fields as iSCSI host policies, so the
         * comparison is delegated to the host wrapper.
         */
        public void auditDifferences(PolicyAuditor<IscsiPathPolicy> policyAuditor,
                TransactionContext transactionContext, AuditType auditType, String formatSuffix, String user,
                IscsiPathPolicy oldPolicy, IscsiPathPolicy newPolicy, String type, List<IscsiPathPolicy> policies)
                throws TransactionContextException
        {

            // The compiler accepts these additions only because IscsiPathPolicy is a subtype of
            // IscsiHostPolicy.
            List<IscsiHostPolicy> hostPolicies = new ArrayList<IscsiHostPolicy>(policies.size());
            for (IscsiPathPolicy iscsiPathPolicy : policies)
            {
                hostPolicies.add(iscsiPathPolicy);
            }

            // The entries are then written by the ISCSI_HOST auditor, so they are built with the
            // host wrapper's ids: no volumes and the generic storage label.
            ISCSI_HOST.getPolicyWrapper().auditDifferences(ISCSI_HOST, transactionContext, auditType, formatSuffix, user, oldPolicy,
                    newPolicy, type, hostPolicies);

        }

        public Long getHostId(IscsiPathPolicy policy)
        {
            return policy.getHostId();
        }

        public Long getStorageId(IscsiPathPolicy policy)
        {
            return policy.getStorageId();
        }

        public Long getVolumeId(IscsiPathPolicy policy)
        {
            return policy.getVolumeId();
        }
    }

    /**
     * Wraps host-wide iSCSI policies, which have no storage or volume of their own.
     */
    private static class IscsiHostPolicyWrapper implements PolicyWrapper<IscsiHostPolicy>
    {

        /**
         * Groups per host. A null host id would become the key "null".
         */
        public String getKey(IscsiHostPolicy policy)
        {
            return String.valueOf(policy.getHostId());
        }

        public IscsiHostPolicy getOldPolicy(ValidationData validationData, IscsiHostPolicy policy)
                throws ValidationException
        {
            return validationData.findIscsiHostPolicy(policy.getHostId());
        }

        public boolean isSpecificPathPolicy(IscsiHostPolicy policy)
        {
            // Always false, so entries show the generic storage label.
            return false;
        }

        public String getFormatSuffix(IscsiHostPolicy policy)
        {
            return "host";
        }

        public String getType(IscsiHostPolicy approve)
        {
            return "iSCSI Host";
        }

        /**
         * Writes one entry for each of the four fields that differ: security, sharing scope,
         * minimum connections and minimum sessions. If none differ, nothing is written.
         */
        public void auditDifferences(PolicyAuditor<IscsiHostPolicy> policyAuditor,
                TransactionContext transactionContext, AuditType auditType, String formatSuffix, String user,
                IscsiHostPolicy oldPolicy, IscsiHostPolicy newPolicy, String type, List<IscsiHostPolicy> policies)
                throws TransactionContextException
        {
            if (newPolicy.isSecurityRequired() != oldPolicy.isSecurityRequired())
            {
                policyAuditor.audit(transactionContext, auditType, user, formatSuffix, type, policies, "Require security",
                        oldPolicy.isSecurityRequired() ? "Yes" : "No", newPolicy.isSecurityRequired() ? "Yes" : "No");
            }
            if (!newPolicy.getShareVolumeScopeType().equals(oldPolicy.getShareVolumeScopeType()))
            {
                // Scope types are shown by the name registered under ShareVolumeScopeId for their
                // type id. If no name is registered, "NA" is shown.
                EnumPresentation.Attributes attributes = EnumPresentation.getDefaults().getAttributes("ShareVolumeScopeId",
                        String.valueOf(oldPolicy.getShareVolumeScopeType().getTypeId()));
                String oldShared = attributes != null ? attributes.name : "NA";
                attributes = EnumPresentation.getDefaults().getAttributes("ShareVolumeScopeId",
                        String.valueOf(newPolicy.getShareVolumeScopeType().getTypeId()));
                String newShared = attributes != null ? attributes.name : "NA";

                policyAuditor.audit(transactionContext, auditType, user, formatSuffix, type, policies, "Volume sharing scope",
                        oldShared, newShared);
            }
            if(newPolicy.getMinNumberOfConnections() != oldPolicy.getMinNumberOfConnections())
            {
                // -1 is shown as "Any". Any other count is shown as its number.
                policyAuditor.audit(transactionContext, auditType, user, formatSuffix, type, policies, "Minimum number of connections",
                        oldPolicy.getMinNumberOfConnections() == -1 ? "Any" : String.valueOf(oldPolicy.getMinNumberOfConnections()),
                                newPolicy.getMinNumberOfConnections() == -1 ? "Any" : String.valueOf(newPolicy.getMinNumberOfConnections()));
            }
            if(newPolicy.getMinNumberOfSessions() != oldPolicy.getMinNumberOfSessions())
            {
                policyAuditor.audit(transactionContext, auditType, user, formatSuffix, type, policies, "Minimum number of sessions",
                        oldPolicy.getMinNumberOfSessions() == -1 ? "Any" : String.valueOf(oldPolicy.getMinNumberOfSessions()),
                                newPolicy.getMinNumberOfSessions() == -1 ? "Any" : String.valueOf(newPolicy.getMinNumberOfSessions()));
            }
        }

        public Long getHostId(IscsiHostPolicy policy)
        {
            return policy.getHostId();
        }

        public Long getStorageId(IscsiHostPolicy policy)
        {
            // LONG_NULL_ID makes audit skip the volume lookup and fall back to the generic
            // storage.
            return ServerConstant.LONG_NULL_ID;
        }

        public Long getVolumeId(IscsiHostPolicy policy)
        {
            return ServerConstant.LONG_NULL_ID;
        }
    }

    /**
     * Wraps Fibre Channel approve policies.
     */
    private static class ApproveWrapper implements PolicyWrapper<Approve>
    {

        public String getKey(Approve policy)
        {
            // This is only possible because this key is used to map the first obtained policy to other policies
            // (during auditing when only the first figure out auditing of "from" - "to" list)
            // It works because the host and storage id for all the policies in a group is the same
            return policy.getHostId() + "_" + policy.getStorageId();
        }

        public Approve getOldPolicy(ValidationData validationData, Approve policy) throws ValidationException
        {
            // The old version is looked up by the policy's own id.
            return validationData.getApprove(policy.getId());
        }

        public boolean isSpecificPathPolicy(Approve policy)
        {
            return policy.isSpecificPathPolicy();
        }

        /**
         * A volume-specific policy takes the volume-list message, and a host policy takes the host
         * message. Any other policy gets the empty suffix.
         */
        public String getFormatSuffix(Approve policy)
        {
            if (policy.isToSpecifcVolumePolicy())
            {
                return "volumeList";
            }
            else if (policy.isHostPolicy())
            {
                return "host";
            }
            else
            {
                return "";
            }
        }

        /**
         * A host policy is labelled "Host", and every other policy is labelled "Path".
         */
        public String getType(Approve approve)
        {
            if (approve.isToSpecifcVolumePolicy())
            {
                return "Path";
            }
            else if (approve.isHostPolicy())
            {
                return "Host";
            }
            else
            {
                return "Path";
            }
        }

        /**
         * Writes one entry per differing field, for five fields in all: host ports, storage ports,
         * hops, redundancy and sharing scope.
         */
        public void auditDifferences(PolicyAuditor<Approve> policyAuditor, TransactionContext transactionContext, AuditType auditType,
                String formatSuffix, String user, Approve oldPolicy, Approve newPolicy, String type, List<Approve> policies)
                throws TransactionContextException
        {
            // The comparison uses the raw values, but the display shows "Any" for a side whose
            // value is not set.
            if (newPolicy.getHostPortRedundancy() != oldPolicy.getHostPortRedundancy())
            {
                policyAuditor.audit(
                        transactionContext,
                        auditType,
                        user,
                        formatSuffix,
                        type,
                        policies,
                        "Minimum host ports",
                        oldPolicy.isSetHostPortRedundancy() ? String.valueOf(oldPolicy.getHostPortRedundancy()) : "Any",
                        newPolicy.isSetHostPortRedundancy() ? String.valueOf(newPolicy.getHostPortRedundancy()) : "Any");
            }
            if (newPolicy.getStoragePortRedundancy() != oldPolicy.getStoragePortRedundancy())
            {
                policyAuditor.audit(
                        transactionContext,
                        auditType,
                        user,
                        formatSuffix,
                        type,
                        policies,
                        "Minimum storage ports",
                        oldPolicy.isSetStoragePortRedundancy() ? String.valueOf(oldPolicy.getStoragePortRedundancy())
                                : "Any",
                        newPolicy.isSetStoragePortRedundancy() ? String.valueOf(newPolicy.getStoragePortRedundancy()) : "Any");
            }
            if (newPolicy.getHopsNumber() != oldPolicy.getHopsNumber())
            {
                policyAuditor.audit(
                        transactionContext,
                        auditType,
                        user,
                        formatSuffix,
                        type,
                        policies,
                        "Maximum switch hops",
                        oldPolicy.isSetHopsNumber() ? String.valueOf(oldPolicy.getHopsNumber()) : "Any",
                        newPolicy.isSetHopsNumber() ? String.valueOf(newPolicy.getHopsNumber()) : "Any");
            }
            // Redundancy is shown by the name registered under RedundancyId for its type id, or by
            // "NA" when none is registered.
            if (!newPolicy.getRedundancy().equals(oldPolicy.getRedundancy()))
            {
                EnumPresentation.Attributes attributes = EnumPresentation.getDefaults().getAttributes("RedundancyId",
                        String.valueOf(oldPolicy.getRedundancy().getTypeId()));
                String oldRedundancy = attributes != null ? attributes.name : "NA";
                attributes = EnumPresentation.getDefaults().getAttributes("RedundancyId",
                        String.valueOf(newPolicy.getRedundancy().getTypeId()));
                String newRedundancy = attributes != null ? attributes.name : "NA";

                policyAuditor.audit(transactionContext, auditType, user, formatSuffix, type, policies, "Redundancy", oldRedundancy,
                        newRedundancy);
            }
            if (!newPolicy.getShareVolumeScopeType().equals(oldPolicy.getShareVolumeScopeType()))
            {
                EnumPresentation.Attributes attributes = EnumPresentation.getDefaults().getAttributes("ShareVolumeScopeId",
                        String.valueOf(oldPolicy.getShareVolumeScopeType().getTypeId()));
                String oldShared = attributes != null ? attributes.name : "NA";
                attributes = EnumPresentation.getDefaults().getAttributes("ShareVolumeScopeId",
                        String.valueOf(newPolicy.getShareVolumeScopeType().getTypeId()));
                String newShared = attributes != null ? attributes.name : "NA";

                policyAuditor.audit(transactionContext, auditType, user, formatSuffix, type, policies, "Volume sharing scope",
                        oldShared, newShared);
            }
        }

        public Long getHostId(Approve policy)
        {
            return policy.getHostId();
        }

        public Long getStorageId(Approve policy)
        {
            return policy.getStorageId();
        }

        public Long getVolumeId(Approve policy)
        {
            return policy.getVolumeId();
        }
    }
}

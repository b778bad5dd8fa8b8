/*
 * Applies a submitted batch of iSCSI global policies to the validation state of a transaction. run
 * compares each submitted policy with the stored policy of the same class and drops any that are
 * unchanged or that stay disabled. It sorts the rest into added and updated lists, and createAudit
 * logs each enable, disable or condition change as it goes. If anything changed, run builds a new
 * ValidationData from the previous one, stores the policies, runs the iSCSI rule runner and caches
 * the result. Otherwise it returns false. getIscsiPolicyType turns a policy's subclass into the
 * label used in the audit text.
 */
package com.seldania.sanscreen.server.approve;

import com.soltevo.oci.platform.common.audit.AuditType;
import com.soltevo.oci.server.audit.AuditUtils;
import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.UpdateTask;
import com.seldania.sanscreen.server.UpdateTaskException;
import com.seldania.sanscreen.server.audit.AuditWriter;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiCapacityGlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiGlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiStorageGlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiVolumeTypesGlobalPolicy;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.validation.ValidationData;
import com.seldania.util.enumeration.EnumPresentation;

import java.sql.Connection;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class IscsiGlobalPolicyTask extends UpdateTask {
    private static final long serialVersionUID = 1L;

    /**
     * <![CDATA[<ul><li>0...N <b>IscsiGlobalPolicies</b></li></ul>]]>
     */
    public Collection<IscsiGlobalPolicy> newIscsiGlobalPolicies;

    /**
     * Create an IscsiGlobalPolicy task.
     *
     * @param newIscsiGlobalPolicies IscsiGlobalPolicy
     * @throws UpdateTaskException Couldn't create the iSCSI global policy task
     */
    public IscsiGlobalPolicyTask(Collection<IscsiGlobalPolicy> newIscsiGlobalPolicies,
                                 String originatorName) throws UpdateTaskException {

        // The task is always registered with the approve-task origin id, whoever the originator
        // is.
        super(originatorName, UpdateTask.APPROVE_TASK_ORIGIN_ID);

        // The collection reference is kept as given and only read later in run; a null collection
        // makes the loop in run throw, which surfaces as an UpdateTaskException.
        this.newIscsiGlobalPolicies = newIscsiGlobalPolicies;
    }

    /**
     * Run the IscsiGlobalPolicy task. This will check if there are any new or
     * existing iSCSI global policies. If so, it will apply the conditions.
     *
     * @param transactionContext TransactionContext
     * @throws UpdateTaskException Couldn't run the iSCSI global policy task
     */
    @Override
    public boolean run(TransactionContext transactionContext) throws UpdateTaskException {
        try {
            Inventory inventory = transactionContext.getLastInventory();
            ValidationData oldValidationData = transactionContext.getLastValidationData();
            List<IscsiGlobalPolicy> updatedIscsiGlobalPolicies = new LinkedList<IscsiGlobalPolicy>();
            List<IscsiGlobalPolicy> addedIscsiGlobalPolicies = new LinkedList<IscsiGlobalPolicy>();

            Connection connection = transactionContext.getConnection();
            for (IscsiGlobalPolicy newIscsiGlobalPolicy : newIscsiGlobalPolicies) {
                // The lookup is keyed by the concrete policy class, so each subclass has one
                // stored counterpart; two submitted policies of the same class are both compared
                // with that same stored one.
                IscsiGlobalPolicy oldIscsiGlobalPolicy = oldValidationData
                        .getIscsiGlobalPolicy(newIscsiGlobalPolicy.getClass());

                // With no stored policy, a disabled submission is dropped silently, since there is
                // nothing to disable. An enabled one becomes an addition.
                if (oldIscsiGlobalPolicy == null) {
                    if (newIscsiGlobalPolicy.isEnabled()) {
                        createAudit(connection, oldIscsiGlobalPolicy, newIscsiGlobalPolicy);
                        addedIscsiGlobalPolicies.add(newIscsiGlobalPolicy);
                    }
                    continue;
                }

                // The first clause skips a policy that was and stays disabled, even when its
                // conditions were edited. The second skips a policy that stays enabled with the
                // same conditions. Anything else counts as a change: enabling, disabling, or
                // altering conditions while enabled.
                if ((!newIscsiGlobalPolicy.isEnabled() && !oldIscsiGlobalPolicy.isEnabled()) ||
                        (newIscsiGlobalPolicy.isEnabled() == oldIscsiGlobalPolicy.isEnabled() &&
                                newIscsiGlobalPolicy.sameConditions(oldIscsiGlobalPolicy))) {
                    // ignore if nothing changed
                    continue;
                }
                createAudit(connection, oldIscsiGlobalPolicy, newIscsiGlobalPolicy);
                // The new object takes over the history attributes of the stored policy, so the
                // update continues the existing record rather than starting a new one.
                newIscsiGlobalPolicy.copyHistoryAttributes(oldIscsiGlobalPolicy);
                updatedIscsiGlobalPolicies.add(newIscsiGlobalPolicy);
            }

            // With nothing added or updated, the method returns before building validation data or
            // running rules, and it reports false.
            if (addedIscsiGlobalPolicies.size() + updatedIscsiGlobalPolicies.size() == 0) {
                return false;
            }

            // The new validation data is constructed from the previous one and stamped with the
            // transaction time. The update and add calls below then go to this object, never to
            // oldValidationData.
            ValidationData newValidationData = new ValidationData(oldValidationData);
            newValidationData.setTime(transactionContext.getTime());

            // add/update to data to validation
            newValidationData.updateIscsiGlobalPolicies(
                    transactionContext.getHistoryRepositoryInterface(),
                    updatedIscsiGlobalPolicies);
            newValidationData.addIscsiGlobalPolicies(
                    transactionContext.getHistoryRepositoryInterface(),
                    addedIscsiGlobalPolicies);

            // Updated policies are listed before added ones. This combined list is what the task
            // reports as its iSCSI policy changes before the rule runner is invoked.
            List<IscsiPolicy> policyChanges = new LinkedList<IscsiPolicy>();

            for (IscsiGlobalPolicy globalPolicy : updatedIscsiGlobalPolicies) {
                policyChanges.add(globalPolicy);
            }

            for (IscsiGlobalPolicy globalPolicy : addedIscsiGlobalPolicies) {
                policyChanges.add(globalPolicy);
            }

            setIscsiPolicyChanges(policyChanges);
            // check the conditions of all paths on hosts
            runIscsiRuleRunner(transactionContext, inventory, newValidationData);

            // The same inventory is passed for both inventory arguments because global policies do
            // not alter inventory; only the validation data is replaced.
            cacheObject(inventory, inventory, newValidationData, transactionContext);

            return true;
        } catch (Exception e) {
            // Every exception, including an UpdateTaskException raised inside the try block, is
            // wrapped once more under this message.
            throw new UpdateTaskException("Failed to run IscsiGlobalPolicyTask", e);
        }
    }

    /**
     * Records audit entries for enabling, disabling or changing the conditions of an iSCSI global policy.
     */
    private void createAudit(Connection connection, IscsiGlobalPolicy oldIscsiGlobalPolicy, IscsiGlobalPolicy newIscsiGlobalPolicy) {
        String policyType = getIscsiPolicyType(newIscsiGlobalPolicy);
        // An addition (no stored policy) and a disabled-to-enabled change both log only an enable
        // event. The early return also skips the field comparisons, which would dereference the
        // null old policy.
        if (oldIscsiGlobalPolicy == null || (!oldIscsiGlobalPolicy.isEnabled() && newIscsiGlobalPolicy.isEnabled())) {
            // Each event is recorded twice: once written through the connection by AuditWriter,
            // and once added to the task's own audit list with the same description arguments.
            AuditWriter.addAudit(connection, AuditType.GLOBAL_APL_ENABLED, getOriginatorName(), new Object[]{"iSCSI "
                    + policyType});
            addAudit(AuditUtils.getActionForType(AuditType.GLOBAL_APL_ENABLED),
                    AuditUtils.getDescription(AuditType.GLOBAL_APL_ENABLED.name(),
                            new Object[]{"iSCSI " + policyType}), newIscsiGlobalPolicy.getClass().getSimpleName(),
                    newIscsiGlobalPolicy.getId().toString());
            return;
        } else if (oldIscsiGlobalPolicy.isEnabled() && !newIscsiGlobalPolicy.isEnabled()) {
            // Unlike the enable branch, disabling does not return. Changed conditions submitted
            // together with the disable are also logged below.
            AuditWriter.addAudit(connection, AuditType.GLOBAL_APL_DISABLED, getOriginatorName(),
                    new Object[]{"iSCSI " + policyType});
            addAudit(AuditUtils.getActionForType(AuditType.GLOBAL_APL_DISABLED), AuditUtils.getDescription(
                    AuditType.GLOBAL_APL_DISABLED.name(), new Object[]{"iSCSI " + policyType}), newIscsiGlobalPolicy
                    .getClass().getSimpleName(), newIscsiGlobalPolicy.getId().toString());
        }

        // Only the four fields compared below get per-field entries: security requirement, volume
        // sharing scope, minimum connections and minimum sessions. Each entry carries the policy
        // label, field name, old value and new value.
        if (newIscsiGlobalPolicy.isSecurityRequired() != oldIscsiGlobalPolicy.isSecurityRequired()) {
            AuditWriter.addAudit(connection, AuditType.GLOBAL_APL_UPDATED, getOriginatorName(), new Object[]{
                    "iSCSI " + policyType, "Require security",
                    oldIscsiGlobalPolicy.isSecurityRequired() ? "Yes" : "No",
                    newIscsiGlobalPolicy.isSecurityRequired() ? "Yes" : "No"});
            addAudit(AuditUtils.getActionForType(AuditType.GLOBAL_APL_UPDATED), AuditUtils.getDescription(
                    AuditType.GLOBAL_APL_UPDATED.name(), new Object[]{"iSCSI " + policyType, "Require security",
                            oldIscsiGlobalPolicy.isSecurityRequired() ? "Yes" : "No",
                            newIscsiGlobalPolicy.isSecurityRequired() ? "Yes" : "No"}), newIscsiGlobalPolicy.getClass()
                    .getSimpleName(), newIscsiGlobalPolicy.getId().toString());
        }

        // Scope types are compared with equals, so getShareVolumeScopeType must not return null on
        // either policy.
        if (!newIscsiGlobalPolicy.getShareVolumeScopeType().equals(oldIscsiGlobalPolicy.getShareVolumeScopeType())) {
            // The display name is looked up by the scope type id under the ShareVolumeScopeId key;
            // when no presentation entry exists, the audit shows NA for that side.
            EnumPresentation.Attributes attributes = EnumPresentation.getDefaults().getAttributes("ShareVolumeScopeId",
                    String.valueOf(oldIscsiGlobalPolicy.getShareVolumeScopeType().getTypeId()));
            String oldShared = attributes != null ? attributes.name : "NA";
            attributes = EnumPresentation.getDefaults().getAttributes("ShareVolumeScopeId",
                    String.valueOf(newIscsiGlobalPolicy.getShareVolumeScopeType().getTypeId()));
            String newShared = attributes != null ? attributes.name : "NA";
            AuditWriter.addAudit(connection, AuditType.GLOBAL_APL_UPDATED, getOriginatorName(), new Object[]{
                    "iSCSI " + policyType, "Volume sharing scope", oldShared, newShared});
            addAudit(AuditUtils.getActionForType(AuditType.GLOBAL_APL_UPDATED), AuditUtils.getDescription(
                    AuditType.GLOBAL_APL_UPDATED.name(),
                    new Object[]{"iSCSI " + policyType, "Volume sharing scope", oldShared, newShared}),
                    newIscsiGlobalPolicy.getClass().getSimpleName(), newIscsiGlobalPolicy.getId().toString());
        }

        // A value of -1 is written as Any in the audit, so a change from -1 to 2 appears as Any to
        // 2.
        if (newIscsiGlobalPolicy.getMinNumberOfConnections() != oldIscsiGlobalPolicy.getMinNumberOfConnections()) {
            AuditWriter.addAudit(connection, AuditType.GLOBAL_APL_UPDATED, getOriginatorName(), new Object[]{
                    "iSCSI " + policyType,
                    "Minimum number of connections",
                    oldIscsiGlobalPolicy.getMinNumberOfConnections() == -1 ? "Any" : String.valueOf(oldIscsiGlobalPolicy
                            .getMinNumberOfConnections()),
                    newIscsiGlobalPolicy.getMinNumberOfConnections() == -1 ? "Any" : String.valueOf(newIscsiGlobalPolicy
                            .getMinNumberOfConnections())});
            addAudit(AuditUtils.getActionForType(AuditType.GLOBAL_APL_UPDATED), AuditUtils.getDescription(
                    AuditType.GLOBAL_APL_UPDATED.name(),
                    new Object[]{
                            "iSCSI " + policyType,
                            "Minimum number of connections",
                            oldIscsiGlobalPolicy.getMinNumberOfConnections() == -1 ? "Any" : String
                                    .valueOf(oldIscsiGlobalPolicy.getMinNumberOfConnections()),
                            newIscsiGlobalPolicy.getMinNumberOfConnections() == -1 ? "Any" : String
                                    .valueOf(newIscsiGlobalPolicy.getMinNumberOfConnections())}), newIscsiGlobalPolicy.getClass()
                    .getSimpleName(), newIscsiGlobalPolicy.getId().toString());

        }
        // Sessions use the same -1 to Any rendering as connections, for both the old and the new
        // value.
        if (newIscsiGlobalPolicy.getMinNumberOfSessions() != oldIscsiGlobalPolicy.getMinNumberOfSessions()) {
            AuditWriter.addAudit(connection, AuditType.GLOBAL_APL_UPDATED, getOriginatorName(), new Object[]{
                    "iSCSI " + policyType,
                    "Minimum number of sessions",
                    oldIscsiGlobalPolicy.getMinNumberOfSessions() == -1 ? "Any" : String.valueOf(oldIscsiGlobalPolicy
                            .getMinNumberOfSessions()),
                    newIscsiGlobalPolicy.getMinNumberOfSessions() == -1 ? "Any" : String.valueOf(newIscsiGlobalPolicy
                            .getMinNumberOfSessions())});
            addAudit(AuditUtils.getActionForType(AuditType.GLOBAL_APL_UPDATED), AuditUtils.getDescription(
                    AuditType.GLOBAL_APL_UPDATED.name(),
                    new Object[]{
                            "iSCSI " + policyType,
                            "Minimum number of sessions",
                            oldIscsiGlobalPolicy.getMinNumberOfSessions() == -1 ? "Any" : String
                                    .valueOf(oldIscsiGlobalPolicy.getMinNumberOfSessions()),
                            newIscsiGlobalPolicy.getMinNumberOfSessions() == -1 ? "Any" : String
                                    .valueOf(newIscsiGlobalPolicy.getMinNumberOfSessions())}), newIscsiGlobalPolicy.getClass()
                    .getSimpleName(), newIscsiGlobalPolicy.getId().toString());

        }
    }

    /**
     * Helper method for audit trail.
     *
     * @param policy iSCSI global policy object
     * @return general type of the iSCSI global policy. This is translated
     * basically from Java class name to a more user friendly name.
     */
    public static String getIscsiPolicyType(IscsiGlobalPolicy policy) {
        // Subclasses are checked in this order, and the first match decides the label.
        if (policy instanceof IscsiCapacityGlobalPolicy) {
            return GlobalApproveType.CAPACITY.name();
        } else if (policy instanceof IscsiStorageGlobalPolicy) {
            return GlobalApproveType.STORAGE.name();
        } else if (policy instanceof IscsiVolumeTypesGlobalPolicy) {
            return GlobalApproveType.VOLUME_TYPE.name();
        }
        // Any policy that is none of the three checked subclasses, including a storage policy, is
        // labelled STORAGE.
        return GlobalApproveType.STORAGE.name();
    }

    @Override
    protected String getAuditCategory() {
        // A fixed category string, used for every audit produced by this task.
        return "IscsiGlobalPolicy";
    }
}

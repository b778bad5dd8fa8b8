/*
 * Finds conflicts between the APL actions of one task and those of every other task in planning or
 * implementation state. It loads those tasks' actions through ActionFactory and reduces each
 * task's AddAPL and EditAPL actions to AplDependenciesParams keyed by storage IP and volume name.
 * It then intersects the given task's keys with each other task's keys. For a volume both tasks
 * touch, a NO scope on either side yields a host conflict error, and a CLUSTER scope yields an
 * application conflict error unless both sides name a common host application. Every error is
 * placed on the given task's action, not on the other task's.
 */
package com.seldania.sanscreen.task.validation;

import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.dataobject.task.TaskData;
import com.seldania.sanscreen.task.TaskException;
import com.seldania.sanscreen.task.TaskStateType;
import com.seldania.sanscreen.task.actions.ActionFactory;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionError;
import com.seldania.sanscreen.task.interfaces.data.ActionErrorType;
import com.seldania.sanscreen.task.interfaces.data.actions.AddAPLAction;
import com.seldania.sanscreen.task.interfaces.data.actions.EditAPLAction;
import com.seldania.sanscreen.task.interfaces.data.params.APL;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InterTaskDependenciesValidator {
    /**
     * Built once from the supplied connection; it loads actions by task state and also looks up
     * the other task's name and numbers for error text.
     */
    private ActionFactory actionFactory;

    public InterTaskDependenciesValidator(Connection conn) {
        this.actionFactory = new ActionFactory(conn);
    }

    /**
     * Returns one ActionError for each pair of another task and a shared storage-volume key whose
     * scopes conflict. The list is empty when this task has no qualifying APL actions or no other
     * task touches the same volumes.
     */
    public List<ActionError> getInterTaskDependencies(long taskId) throws TaskException {
        List<ActionError> actionErrors = new LinkedList<ActionError>();

        // Implementation tasks are added first and planning tasks second, so if one task id were
        // in both maps, putAll would keep the planning list.
        Map<Long, List<Action>> taskIdToActions = new HashMap<Long, List<Action>>();
        taskIdToActions.putAll(actionFactory.getAllAction(TaskStateType.IMPLEMENTATION));
        taskIdToActions.putAll(actionFactory.getAllAction(TaskStateType.PLANNING));

        // Removing this task's entry both fetches its actions and keeps it out of the loop below,
        // so a task is never compared with itself. A task with no such actions gives null here,
        // which getAplDependenciesParams turns into an empty map.
        List<Action> taskActions = taskIdToActions.remove(new Long(taskId));
        Map<AplDependenciesParams.Key, AplDependenciesParams> keyToAplDependenciesParams = getAplDependenciesParams(taskActions);

        for (Map.Entry<Long, List<Action>> taskIdToEntry : taskIdToActions.entrySet()) {
            Long otherTaskId = taskIdToEntry.getKey();
            Map<AplDependenciesParams.Key, AplDependenciesParams> keyToOtherAplDependenciesParams = getAplDependenciesParams(taskIdToEntry
                    .getValue());

            // retainAll on the key set view removes entries from the other task's map in place,
            // leaving only keys this task also has. For example, keys {A/v1, A/v2} here and {A/v2,
            // B/v3} there leave just A/v2.
            keyToOtherAplDependenciesParams.keySet().retainAll(keyToAplDependenciesParams.keySet());
            for (Map.Entry<AplDependenciesParams.Key, AplDependenciesParams> entry : keyToOtherAplDependenciesParams.entrySet()) {
                AplDependenciesParams otherAplDependenciesParams = entry.getValue();
                // Never null, because every key left after the intersection is in this task's map.
                AplDependenciesParams aplDependenciesParams = keyToAplDependenciesParams.get(entry.getKey());
                // NO is tested before CLUSTER, so a NO/CLUSTER pair reports the host conflict, not
                // the application one.
                if (ShareVolumeScopeType.NO.equals(otherAplDependenciesParams.getShareVolumeScopeType())
                        || ShareVolumeScopeType.NO.equals(aplDependenciesParams.getShareVolumeScopeType())) {
                    // The other task is fetched only when an error is produced. Its name, user
                    // task id and reference number become message parameters, together with the
                    // other action's order, storage alias, volume and host alias.
                    TaskData task = actionFactory.getTask(otherTaskId);
                    actionErrors.add(new ActionError(
                            // the error must not locate at the other task itself
                            aplDependenciesParams.getActionId(), aplDependenciesParams.getActionOrder(),
                            ActionErrorType.INTER_TASK_CONFLICT_APL_SHARE_VOLUME_SCOPE_HOST, new String[] { task.getName(),
                                    task.getUserTaskId(), task.getReferenceNumber(), String.valueOf(otherAplDependenciesParams.getActionOrder()),
                                    otherAplDependenciesParams.getStorageName(), otherAplDependenciesParams.getVolumeName(),
                                    otherAplDependenciesParams.getHostName() }));
                } else if (ShareVolumeScopeType.CLUSTER.equals(otherAplDependenciesParams.getShareVolumeScopeType())
                        || ShareVolumeScopeType.CLUSTER.equals(aplDependenciesParams.getShareVolumeScopeType())) {
                    // Only NO and CLUSTER entries are collected, so reaching here means both sides
                    // are CLUSTER. A null application set on either side counts as nothing shared
                    // and gives an error. For example, {a, b} against {b, c} share b and give no
                    // error.
                    if (otherAplDependenciesParams.getHostApplicationNames() == null || aplDependenciesParams.getHostApplicationNames() == null
                            || !haveCommonApplication(otherAplDependenciesParams.getHostApplicationNames(), aplDependenciesParams
                                    .getHostApplicationNames())) {
                        TaskData task = actionFactory.getTask(otherTaskId);
                        // Same parameters as the host conflict, followed by the other side's
                        // application string and then this task's.
                        actionErrors.add(new ActionError(
                                // the error must not locate at the other task itself
                                aplDependenciesParams.getActionId(), aplDependenciesParams.getActionOrder(),
                                ActionErrorType.INTER_TASK_CONFLICT_APL_SHARE_VOLUME_SCOPE_APPLICATION, new String[] { task.getName(),
                                        task.getUserTaskId(), task.getReferenceNumber(), String.valueOf(otherAplDependenciesParams.getActionOrder()),
                                        otherAplDependenciesParams.getStorageName(), otherAplDependenciesParams.getVolumeName(),
                                        otherAplDependenciesParams.getHostName(), otherAplDependenciesParams.getHostApplicationNamesStr(),
                                        aplDependenciesParams.getHostApplicationNamesStr() }));
                    }
                }
            }
        }

        return actionErrors;
    }

    /**
     * The first set is copied so that retainAll leaves the caller's set unchanged; the result is
     * true when the intersection is non-empty. Neither argument may be null, which the caller
     * checks first.
     */
    private boolean haveCommonApplication(Set<String> hostApplicationNames, Set<String> otherHostApplicationNames) {
        Set<String> commonApplications = new HashSet<String>(hostApplicationNames);
        commonApplications.retainAll(otherHostApplicationNames);
        return commonApplications.size() > 0;
    }

    /**
     * Flattens one task's actions into params keyed by storage IP and volume name. Only
     * AddAPLAction and EditAPLAction with a CLUSTER or NO scope contribute (for an edit, its new
     * scope); all other actions are ignored. Null input gives an empty map.
     */
    private Map<AplDependenciesParams.Key, AplDependenciesParams> getAplDependenciesParams(List<Action> actions) {
        Map<AplDependenciesParams.Key, AplDependenciesParams> res = new HashMap<AplDependenciesParams.Key, AplDependenciesParams>();
        if (actions == null) {
            return res;
        }
        for (Action action : actions) {
            if (action instanceof AddAPLAction) {
                AddAPLAction addAPLAction = (AddAPLAction) action;
                if (ShareVolumeScopeType.CLUSTER.equals(addAPLAction.getShareVolumeScopeType())
                        || ShareVolumeScopeType.NO.equals(addAPLAction.getShareVolumeScopeType())) {
                    // An add action gives one entry per volume name, and all of them share the
                    // action's host and storage fields.
                    for (int j = 0; j < addAPLAction.getVolumeNames().length; j++) {
                        String volumeName = addAPLAction.getVolumeNames()[j];
                        String hostIp = addAPLAction.getHostIP();
                        String hostAlias = addAPLAction.getHostAlias();
                        String hostApplicationNames = addAPLAction.getHostApplicationNames();
                        String storageIP = addAPLAction.getStorageIP();
                        String storageAlias = addAPLAction.getStorageAlias();
                        // Entries with a null or empty host IP, host alias, storage alias or
                        // volume name are dropped. Storage IP and application names are not
                        // checked, so a null storage IP can still form a key.
                        if (hostIp != null && hostAlias != null && storageAlias != null && volumeName != null && hostIp.length() != 0
                                && hostAlias.length() != 0 && storageAlias.length() != 0 && volumeName.length() != 0) {
                            AplDependenciesParams aplDependenciesParams = new AplDependenciesParams(addAPLAction.getId(), hostIp, hostAlias,
                                    hostApplicationNames, storageIP, storageAlias, volumeName, addAPLAction.getShareVolumeScopeType(),
                                    addAPLAction.getActionOrder());
                            // A later entry with the same storage IP and volume replaces an
                            // earlier one. When several actions of a task touch one volume, only
                            // the last in list order is compared and receives the error.
                            res.put(aplDependenciesParams.getKey(), aplDependenciesParams);
                        }
                    }
                }
            } else if (action instanceof EditAPLAction) {
                EditAPLAction editAPLAction = (EditAPLAction) action;
                if (ShareVolumeScopeType.CLUSTER.equals(editAPLAction.getNewShareVolumeScopeType())
                        || ShareVolumeScopeType.NO.equals(editAPLAction.getNewShareVolumeScopeType())) {
                    // An edit action gives one entry per approved APL. Host, storage and volume
                    // come from the APL, while the scope, id and order come from the action.
                    for (int j = 0; j < editAPLAction.getApproves().length; j++) {
                        APL apl = editAPLAction.getApproves()[j];
                        String hostIp = apl.getHostIp();
                        String hostAlias = apl.getHostAlias();
                        String hostApplicationName = apl.getHostApplicationNames();
                        String storageIp = apl.getStorageIp();
                        String storageAlias = apl.getStorageAlias();
                        String volumeName = apl.getVolumeName();
                        if (hostIp != null && hostAlias != null && storageAlias != null && volumeName != null && hostIp.length() != 0
                                && hostAlias.length() != 0 && storageAlias.length() != 0 && volumeName.length() != 0) {
                            AplDependenciesParams aplDependenciesParams = new AplDependenciesParams(editAPLAction.getId(), hostIp, hostAlias,
                                    hostApplicationName, storageIp, storageAlias, volumeName, editAPLAction.getNewShareVolumeScopeType(),
                                    editAPLAction.getActionOrder());
                            // The same last-one-wins rule as for add actions, and it applies
                            // across both action kinds.
                            res.put(aplDependenciesParams.getKey(), aplDependenciesParams);
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * One host-to-volume approval taken from an action, plus the action's id and order, which
     * place and describe an error. As a non-static inner class, each instance holds a reference to
     * the enclosing validator.
     */
    class AplDependenciesParams {
        long actionId;
        String hostIp;
        String hostName;
        String storageIp;
        String storageName;
        String volumeName;
        String hostApplicationNamesStr;
        /**
         * Stays null when no application string was given, and callers must check for that.
         */
        Set<String> hostApplicationNames;
        ShareVolumeScopeType shareVolumeScopeType;
        int actionOrder;

        public AplDependenciesParams(long actionId, String hostIp, String hostName, String hostApplicationNames, String storageIp, String storageName,
                String volumeName, ShareVolumeScopeType shareVolumeScopeType, int actionOrder) {
            this.hostIp = hostIp;
            this.hostName = hostName;
            if (hostApplicationNames != null) {
                this.hostApplicationNamesStr = hostApplicationNames;
                // Splits only on a comma followed by a space. For example, "app1, app2" gives
                // {app1, app2}, while "app1,app2" stays a single name.
                String[] applicationNamesArray = hostApplicationNames.split(", ");
                this.hostApplicationNames = new HashSet<String>(Arrays.asList(applicationNamesArray));
            }
            this.storageIp = storageIp;
            this.storageName = storageName;
            this.volumeName = volumeName;
            this.shareVolumeScopeType = shareVolumeScopeType;
            this.actionOrder = actionOrder;
            this.actionId = actionId;
        }

        public long getActionId() {
            return actionId;
        }

        public String getHostIp() {
            return hostIp;
        }

        public String getHostName() {
            return hostName;
        }

        public String getStorageIp() {
            return storageIp;
        }

        public String getStorageName() {
            return storageName;
        }

        public String getVolumeName() {
            return volumeName;
        }

        public Set<String> getHostApplicationNames() {
            return hostApplicationNames;
        }

        public String getHostApplicationNamesStr() {
            return hostApplicationNamesStr;
        }

        public ShareVolumeScopeType getShareVolumeScopeType() {
            return shareVolumeScopeType;
        }

        public int getActionOrder() {
            return actionOrder;
        }

        /**
         * Builds a new Key on each call, so map lookups depend on Key's value equality, not
         * identity.
         */
        public Key getKey() {
            return new Key(storageIp, volumeName);
        }

        /**
         * Identifies a volume by storage IP and volume name only. The host is not part of it, so
         * two approvals for different hosts on one volume share a key.
         */
        class Key {
            String storageIp;
            String volumeName;

            public Key(String storageIp, String volumeName) {
                this.storageIp = storageIp;
                this.volumeName = volumeName;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof Key)) {
                    return false;
                }

                Key key = (Key) o;

                // A null field equals only null, which matches hashCode mapping null to 0.
                if (storageIp != null ? !storageIp.equals(key.storageIp) : key.storageIp != null) {
                    return false;
                }
                if (volumeName != null ? !volumeName.equals(key.volumeName) : key.volumeName != null) {
                    return false;
                }

                return true;
            }

            @Override
            public int hashCode() {
                int result = storageIp != null ? storageIp.hashCode() : 0;
                // Example: a storageIp hash of 1 and a volumeName hash of 2 give 29 * 1 + 2 = 31.
                result = 29 * result + (volumeName != null ? volumeName.hashCode() : 0);
                return result;
            }

            @Override
            public String toString() {
                return "Key{" + "storageIp='" + storageIp + '\'' + ", volumeName='" + volumeName + '\'' + '}';
            }
        }
    }

    /**
     * Opens a TransactionContext, prints each inter-task error for task 5466, and closes the
     * context in finally even when validation throws.
     */
    public static void main(String[] args) throws Exception {
        TransactionContext transactionContext = null;
        try {
            transactionContext = new TransactionContext(InterTaskDependenciesValidator.class);
            InterTaskDependenciesValidator validator = new InterTaskDependenciesValidator(transactionContext.getConnection());
            List<ActionError> interTaskDependencies = validator.getInterTaskDependencies(5466);
            for (ActionError interTaskDependency : interTaskDependencies) {
                System.out.println(interTaskDependency);
            }
        } finally {
            TransactionContext.close(transactionContext);
        }
    }
}

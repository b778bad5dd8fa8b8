/*
 * Collects everything one update run changed, keeping a separate list for each kind of object.
 * Subclasses call the run* methods first. The merger, path runners, rule runners, replica,
 * host-virtualization, compute-resource and file-system runners each replace or extend one of
 * these lists, and the consolidated policy evaluators append to violationChanges. A cacheObject
 * overload is then called last. It publishes the new cache object, pushes application path data,
 * writes one update-history row from the list sizes, sends SNMP traps and syslog alerts for the
 * changes and violations, and finally posts application-assignment events. Subclasses supply the
 * audit category and decide which runners to call.
 */
package com.seldania.sanscreen.server;

import com.soltevo.ci.ar.naspath.NameToIPResolver;
import com.soltevo.ci.audit.enums.AuditAction;
import com.soltevo.oci.eventbus.local.EventBusLocal;
import com.soltevo.oci.platform.common.InternalServerException;
import com.soltevo.oci.platform.common.audit.AuditType;
import com.soltevo.oci.platform.common.interfaces.session.SessionFactory;
import com.soltevo.oci.platform.common.table.TableException;
import com.soltevo.oci.platform.common.util.Assert;
import com.soltevo.oci.server.annotation.data.AnnotationValue;
import com.soltevo.oci.server.audit.AuditUtils;
import com.soltevo.oci.server.eventbus.event.shared.ApplicationAssignmentEvent;
import com.soltevo.oci.server.hostcollection.ComputeResourceRunner;
import com.soltevo.oci.server.hostcollection.FileSystemContext;
import com.soltevo.oci.server.hostcollection.FileSystemToVirtualDiskRunner;
import com.soltevo.oci.server.hostcollection.FileSystemToVolumeRunner;
import com.soltevo.oci.server.hostcollection.dataobject.ComputeResource;
import com.soltevo.oci.server.hostcollection.dataobject.FileSystemToVirtualDisk;
import com.soltevo.oci.server.hostcollection.dataobject.FileSystemToVolume;
import com.soltevo.oci.tenants.CurrentTenant;
import com.soltevo.sanscreen.server.framework.Param;
import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.PolicyBase;
import com.soltevo.sanscreen.server.framework.serviceassurance.policy.evaluation.PolicyEvaluationResult;
import com.soltevo.sanscreen.server.framework.serviceassurance.violation.ViolationTypeRegistration;
import com.soltevo.sanscreen.server.framework.serviceassurance.violation.data.ConfigurationViolation;
import com.soltevo.sanscreen.server.product.generic.serviceassurance.blockedgeneric.BlockedGenericRegistration;
import com.soltevo.sanscreen.server.product.generic.serviceassurance.blockedgeneric.violation.data.BlockedGenericViolation;
import com.soltevo.sanscreen.server.product.host.serviceassurance.blockedhost.BlockedHostRegistration;
import com.soltevo.sanscreen.server.product.host.serviceassurance.blockedhost.violation.data.BlockedHostViolation;
import com.soltevo.sanscreen.server.product.shared.application.cache.ApplicationPathData;
import com.soltevo.sanscreen.server.product.shared.application.cache.ApplicationPathDataCache;
import com.soltevo.sanscreen.server.product.shared.application.helper.ApplicationToObjectHelper;
import com.soltevo.sanscreen.server.product.shared.application.runner.ApplicationInheritanceRunner;
import com.soltevo.sanscreen.server.product.shared.application.runner.ApplicationPathRunner;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.ViolationTypeRegistrar;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.HighFanOutRegistration;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.violation.data.HighFanOutViolation;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.StoragePoolCapacityAssuranceRegistration;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.StoragePoolCapacityRegistration;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.StoragePoolOverCommitRegistration;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.violation.data.StoragePoolOverCommitViolation;
import com.seldania.commons.util.MapOfSets;
import com.seldania.sanscreen.server.audit.AuditWriter;
import com.seldania.sanscreen.server.backendvirtualization.BackendVirtualizationException;
import com.seldania.sanscreen.server.backendvirtualization.VirtualDiskToBackendVolumeRunner;
import com.seldania.sanscreen.server.backendvirtualization.dataobject.VirtualDiskToBackendVolume;
import com.seldania.sanscreen.server.cache.CacheException;
import com.seldania.sanscreen.server.cache.CacheFactory;
import com.seldania.sanscreen.server.dataobject.DataObject;
import com.seldania.sanscreen.server.dataobject.Registry;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.application.Application;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToObjectKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Connectivity;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.InternalVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StoragePool;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMask;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMember;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.historyobject.path.FcLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.GenericLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.NasPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization.HvApprove;
import com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization.HvFcLogical;
import com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization.HvNasPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization.HvViolation;
import com.seldania.sanscreen.server.dr.Replica.InternalVolumeReplicaRunner;
import com.seldania.sanscreen.server.dr.Replica.QtreeReplicaRunner;
import com.seldania.sanscreen.server.dr.Replica.ReplicaException;
import com.seldania.sanscreen.server.dr.Replica.VolumeReplicaRunner;
import com.seldania.sanscreen.server.dr.data.DRData;
import com.seldania.sanscreen.server.dr.dataobject.InternalVolumeReplica;
import com.seldania.sanscreen.server.dr.dataobject.QtreeReplica;
import com.seldania.sanscreen.server.dr.dataobject.VolumeReplica;
import com.seldania.sanscreen.server.events.UpdateTaskEventAnalyzer;
import com.seldania.sanscreen.server.events.interfaces.data.Event;
import com.seldania.sanscreen.server.hostvirtualization.HostVirtualizationException;
import com.seldania.sanscreen.server.hostvirtualization.HvFcLogicalRunner;
import com.seldania.sanscreen.server.hostvirtualization.HvLunToVolumeRunner;
import com.seldania.sanscreen.server.hostvirtualization.HvNasPathRunner;
import com.seldania.sanscreen.server.hostvirtualization.HvNasShareToShareRunner;
import com.seldania.sanscreen.server.hostvirtualization.data.HvData;
import com.seldania.sanscreen.server.hostvirtualization.data.HvLunToVolume;
import com.seldania.sanscreen.server.hostvirtualization.data.HvNasShareToShare;
import com.seldania.sanscreen.server.hostvirtualization.rulerunner.HvRuleRunner;
import com.seldania.sanscreen.server.hostvirtualization.rulerunner.HvRuleRunnerException;
import com.seldania.sanscreen.server.hostvirtualization.table.HvNasStorageNameToIpTable;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.logical.FcLogicalRunner;
import com.seldania.sanscreen.server.logical.GenericLogicalRunner;
import com.seldania.sanscreen.server.logical.IscsiLogicalRunner;
import com.seldania.sanscreen.server.logical.LogicalException;
import com.seldania.sanscreen.server.logical.NasPathRunner;
import com.seldania.sanscreen.server.merger.Merger;
import com.seldania.sanscreen.server.merger.MergerException;
import com.seldania.sanscreen.server.notification.syslog.SyslogChangesGenerator;
import com.seldania.sanscreen.server.originatorupdate.OriginatorWorkingSetChanges;
import com.seldania.sanscreen.server.rulerunner.FcRuleRunner;
import com.seldania.sanscreen.server.rulerunner.IscsiRuleRunner;
import com.seldania.sanscreen.server.rulerunner.RuleRunnerException;
import com.seldania.sanscreen.server.snmp.trapgenerators.SnmpTrapGeneratorChanges;
import com.seldania.sanscreen.server.snmp.trapgenerators.SnmpTrapGeneratorViolations;
import com.seldania.sanscreen.server.tables.changes.UpdateHistoryTable;
import com.seldania.sanscreen.server.tables.history.HistoryTable;
import com.seldania.sanscreen.server.tables.history.HistoryTableType;
import com.seldania.sanscreen.server.validation.ValidationData;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serializable, so the change lists and flags below travel with the task; the logger and origin id
 * constants are static and are not part of the serialized state.
 */
public abstract class UpdateTask extends Task implements Serializable {

    protected static final transient Logger logger = LogManager.getLogger("com.seldania.sanscreen.server");
    /**
     * Key of the boolean parameter that updateUpdateHistory reads and stores with each history
     * row; that method shadows this constant with a local of the same name.
     */
    private static final String LOG_CHANGES = "LOG_CHANGES";

    public static final String SYSTEM_OWNER = "<System>";

    private static final long serialVersionUID = 1L;

    /**
     * Negative ids identify tasks started by the server itself rather than by a data source;
     * because init tests originatorId > 0, any of these produces the " user:" style log prefix.
     */
    public static final transient Long APPROVE_TASK_ORIGIN_ID = new Long(-20L);
    public static final transient Long APPLICATION_TASK_ORIGIN_ID = new Long(-21L);
    public static final transient Long DELETE_INACTIVE_DEVICE_TASK_ORIGIN_ID = new Long(-22L);
    public static final transient Long DR_APPROVE_TASK_ORIGIN_ID = new Long(-23L);
    public static final transient Long RESOLVE_UNKNOWN_TASK_ORIGIN_ID = new Long(-24L);
    public static final transient Long RUN_SERVER_TASK_ORIGIN_ID = new Long(-25L);
    public static final transient Long UNRESOLVE_FROM_HISTORY_ORIGIN_ID = new Long(-26L);
    public static final transient Long RUN_AUTO_POLICY_ORIGIN_ID = new Long(-27L);
    public static final transient Long HV_EXCLUDE_HOSTS_ORIGIN_ID = new Long(-28L);
    public static final transient Long HV_POLICY_ORIGIN_ID = new Long(-29L);
    protected static final transient Long HV_NAS_ORIGIN_ID = new Long(-30L);
    public static final transient Long PURGE_INACTIVE_DEVICE_TASK_ORIGIN_ID = new Long(-32L);
    protected static final transient Long CLEANUP_DEAD_VOLUME_VIOLATION_TASK_ORIGIN_ID = new Long(-33L);


    /**
     * Set once in init; the name is stored in the update history and audit entries, and the id is
     * handed to FcRuleRunner.
     */
    protected String originatorName;
    protected Long originatorId;
    /**
     * Passed to both rule runners; it starts false and can only be switched on, through
     * setIgnoreGlobalPolicyPathOutage, never back off.
     */
    private boolean ignoreGlobalPolicyPathOutage = false;

    /**
     * Replaced wholesale by runMerger, so anything added before the merger runs is lost; the
     * terminate flags of its elements drive violation dismissal there.
     */
    private List<OriginObject> originObjectChanges = new LinkedList<OriginObject>();
    private List<Approve> approveChanges = new LinkedList<Approve>();
    private List<PolicyBase> policyChanges = new LinkedList<PolicyBase>();
    private List<IscsiPolicy> iscsiPolicyChanges = new LinkedList<IscsiPolicy>();
    /**
     * Replaced on every FcLogicalRunner pass and read afterwards by runFcRuleRunner, the SNMP
     * change traps and the blocked-host evaluator.
     */
    private List<FcLogicalPath> fcLogicalPathChanges = new LinkedList<FcLogicalPath>();
    private List<IscsiLogicalPath> iscsiLogicalPathChanges = new LinkedList<IscsiLogicalPath>();
    private List<GenericLogicalPath> genericLogicalPathChanges = new LinkedList<GenericLogicalPath>();
    private List<NasPath> nasPathChanges = new LinkedList<NasPath>();
    /**
     * Appended to, not replaced, by both rule runners, so FC and iSCSI violations accumulate in
     * one list; cacheObject sends SNMP and syslog notifications for its non-deferred entries.
     */
    private List<Violation> sanPathViolationChanges = new LinkedList<Violation>();
    /**
     * Filled only by the consolidated policy evaluators; its size goes into the total and,
     * together with SAN path violations, into the violation count of the history row.
     */
    private List<ConfigurationViolation> violationChanges = new LinkedList<ConfigurationViolation>();
    /**
     * Replaced by runHvRuleRunner and merged with SAN path violations when cacheObject sends
     * notifications.
     */
    private List<HvViolation> hvViolationChanges = new LinkedList<HvViolation>();
    private List<HvApprove> hvApproveChanges = new LinkedList<HvApprove>();
    private List<VolumeReplica> volumeReplicasChanges = new LinkedList<VolumeReplica>();
    private List<InternalVolumeReplica> internalVolumeReplicasChanges = new LinkedList<InternalVolumeReplica>();
    private List<QtreeReplica> qtreeReplicasChanges = new LinkedList<QtreeReplica>();
    protected List<VirtualDiskToBackendVolume> virtualDiskToBackendVolumeChanges = new LinkedList<VirtualDiskToBackendVolume>();
    private List<HvLunToVolume> hvLunToVolumeChanges = new LinkedList<HvLunToVolume>();
    private List<HvNasShareToShare> hvNasShareToShareChanges = new LinkedList<HvNasShareToShare>();
    private List<HvFcLogical> hvFcLogicalChanges = new LinkedList<HvFcLogical>();
    private List<HvNasPath> hvNasPathChanges = new LinkedList<HvNasPath>();
    private List<Application> addedApplications = new LinkedList<Application>();
    private List<Application> updatedApplications = new LinkedList<Application>();
    private List<Application> removedApplications = new LinkedList<Application>();
    /**
     * Extended by the inheritance runner and by terminated relationships; a non-empty list is what
     * makes postEvents publish an assignment event.
     */
    private List<ApplicationToObject> applicationToObjectChanges = new LinkedList<ApplicationToObject>();
    private List<ComputeResource> computeResourceChanges = new LinkedList<ComputeResource>();
    private List<FileSystemToVolume> fileSystemToVolumeChanges = new LinkedList<FileSystemToVolume>();
    private List<FileSystemToVirtualDisk> fileSystemToVirtualDiskChanges = new LinkedList<>();
    private List<AnnotationValue> annotationDefinitionChanges = new LinkedList<AnnotationValue>();

    /**
     * Stays null until runApplicationPathRunner runs; cacheObject pushes it to
     * ApplicationPathDataCache only when it is set.
     */
    private ApplicationPathData applicationPathData;
    /**
     * Built lazily by getNameToIpResolver and then reused by both NAS runners for the rest of this
     * task.
     */
    private NameToIPResolver nameToIPResolver;
    /**
     * Taken when init runs, which may be well before the inherited start time; both are written to
     * the history row.
     */
    private long createTime;
    /**
     * Zero until getDuration first computes a positive value, which is then kept.
     */
    private long duration;
    /**
     * These two flags are not set here; subclasses set them, and they are copied into the
     * update-history row.
     */
    protected boolean originatorCreated;
    protected boolean originatorRemoved;
    /**
     * Only the Connection-based addAudit honours this flag; the AuditAction overload always logs.
     */
    protected boolean hideAudit;
    /**
     * Lets a caller turn off postEvents at the end of cacheObject; defaults to posting.
     */
    private boolean emitEvents = true;

    protected UpdateTask(String originatorName, Long originId) {
        this(originatorName, originId, false);
    }

    protected UpdateTask(String originatorName, Long originId, boolean hideAudit) {
        init(originatorName, originId, hideAudit);
    }

    /**
     * originId must not be null, because the comparison below unboxes it. Given originId 42 and
     * name "poller", the prefix becomes " originId:42(poller)"; given APPROVE_TASK_ORIGIN_ID (-20)
     * and name "admin", it becomes " user:admin".
     */
    private void init(String originatorName, Long originId, boolean hideAudit) {

        this.originatorName = originatorName;
        this.originatorId = originId;
        this.hideAudit = hideAudit;

        setLoggerPrefix(originatorId > 0 ? " originId:" + originatorId + "(" + getOriginatorName() + ")" : " user:" + getOriginatorName());

        createTime = System.currentTimeMillis();
    }

    /**
     * Appends the other task's changes behind this task's own, list by list, for every list except
     * violationChanges. The element objects are shared, not copied, so later changes to them show
     * in both tasks.
     */
    protected void addChangesFromTask(UpdateTask otherTask) {
        originObjectChanges.addAll(otherTask.getOriginObjectChanges());
        approveChanges.addAll(otherTask.getApproveChanges());
        policyChanges.addAll(otherTask.getPolicyChanges());
        iscsiPolicyChanges.addAll(otherTask.getIscsiPolicyChanges());
        fcLogicalPathChanges.addAll(otherTask.getFcLogicalPathChanges());
        iscsiLogicalPathChanges.addAll(otherTask.getIscsiLogicalPathChanges());
        genericLogicalPathChanges.addAll(otherTask.getGenericLogicalPathChanges());
        nasPathChanges.addAll(otherTask.getNasPathChanges());
        sanPathViolationChanges.addAll(otherTask.getSanPathViolationChanges());
        hvViolationChanges.addAll(otherTask.getHvViolationChanges());
        hvApproveChanges.addAll(otherTask.getHvApproveChanges());
        volumeReplicasChanges.addAll(otherTask.getVolumeReplicasChanges());
        internalVolumeReplicasChanges.addAll(otherTask.getInternalVolumeReplicasChanges());
        qtreeReplicasChanges.addAll(otherTask.getQtreeReplicasChanges());
        virtualDiskToBackendVolumeChanges.addAll(otherTask.getVirtualDiskToBackendVolumeChanges());
        hvLunToVolumeChanges.addAll(otherTask.getHvLunToVolumeChanges());
        hvNasShareToShareChanges.addAll(otherTask.getHvNasShareToShareChanges());
        hvFcLogicalChanges.addAll(otherTask.getHvFcLogicalChanges());
        hvNasPathChanges.addAll(otherTask.getHvNasPathChanges());
        addedApplications.addAll(otherTask.getAddedApplications());
        updatedApplications.addAll(otherTask.getUpdatedApplications());
        removedApplications.addAll(otherTask.getRemovedApplications());
        applicationToObjectChanges.addAll(otherTask.getApplicationToObjectChanges());
        computeResourceChanges.addAll(otherTask.getComputeResourceChanges());
        fileSystemToVolumeChanges.addAll(otherTask.getFileSystemToVolumeChanges());
        fileSystemToVirtualDiskChanges.addAll(otherTask.getFileSystemToVirtualDiskChanges());
        annotationDefinitionChanges.addAll(otherTask.getAnnotationDefinitionChanges());
    }

    private boolean isEmitEvents() {
        return emitEvents;
    }

    /**
     * Must be set before cacheObject runs to have an effect, since the event decision is made at
     * its end.
     */
    public void setEmitEvents(boolean emitEvents) {
        this.emitEvents = emitEvents;
    }

    public String getOriginatorName() {
        return originatorName;
    }

    public Long getOriginatorId() {
        return originatorId;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Computed lazily from the inherited start time and then frozen. A start of 1000 ms read at
     * 1250 ms returns 250, and later calls return 250 too. A result of 0, from the same
     * millisecond, is not cached, so the next call measures again.
     */
    public long getDuration() {
        if (duration <= 0) {
            duration = System.currentTimeMillis() - getStartTime();
        }
        return duration;
    }

    public List<OriginObject> getOriginObjectChanges() {
        return originObjectChanges;
    }

    /**
     * Replaces the list reference; the caller's list becomes the task's own, and later runner
     * output that is appended goes into it.
     */
    public void setOriginObjectChanges(List<OriginObject> originObjectChanges) {
        this.originObjectChanges = originObjectChanges;
    }

    private List<Approve> getApproveChanges() {
        return approveChanges;
    }

    public void setApproveChanges(List<Approve> approveChanges) {
        this.approveChanges = approveChanges;
    }

    private List<IscsiPolicy> getIscsiPolicyChanges() {
        return iscsiPolicyChanges;
    }

    private List<IscsiLogicalPath> getIscsiLogicalPathChanges() {
        return iscsiLogicalPathChanges;
    }

    protected void setIscsiPolicyChanges(List<IscsiPolicy> iscsiPolicyChanges) {
        this.iscsiPolicyChanges = iscsiPolicyChanges;
    }

    public List<FcLogicalPath> getFcLogicalPathChanges() {
        return fcLogicalPathChanges;
    }

    private List<GenericLogicalPath> getGenericLogicalPathChanges() {
        return genericLogicalPathChanges;
    }

    private List<NasPath> getNasPathChanges() {
        return nasPathChanges;
    }

    protected List<Application> getAddedApplications() {
        return addedApplications;
    }

    public List<Application> getUpdatedApplications() {
        return updatedApplications;
    }

    protected List<Application> getRemovedApplications() {
        return removedApplications;
    }

    protected List<ApplicationToObject> getApplicationToObjectChanges() {
        return applicationToObjectChanges;
    }

    public List<Violation> getSanPathViolationChanges() {
        return sanPathViolationChanges;
    }

    protected void setSanPathViolationChanges(List<Violation> sanPathViolationChanges) {
        this.sanPathViolationChanges = sanPathViolationChanges;
    }

    public List<ConfigurationViolation> getViolationChanges() {
        return violationChanges;
    }

    private List<HvViolation> getHvViolationChanges() {
        return hvViolationChanges;
    }

    protected List<PolicyBase> getPolicyChanges() {
        return policyChanges;
    }

    private List<HvApprove> getHvApproveChanges() {
        return hvApproveChanges;
    }

    protected void setHvApproveChanges(List<HvApprove> hvApproveChanges) {
        this.hvApproveChanges = hvApproveChanges;
    }

    private List<VolumeReplica> getVolumeReplicasChanges() {
        return volumeReplicasChanges;
    }

    private List<InternalVolumeReplica> getInternalVolumeReplicasChanges() {
        return internalVolumeReplicasChanges;
    }

    private List<QtreeReplica> getQtreeReplicasChanges() {
        return qtreeReplicasChanges;
    }

    private List<VirtualDiskToBackendVolume> getVirtualDiskToBackendVolumeChanges() {
        return virtualDiskToBackendVolumeChanges;
    }

    private List<HvLunToVolume> getHvLunToVolumeChanges() {
        return hvLunToVolumeChanges;
    }

    private List<HvNasShareToShare> getHvNasShareToShareChanges() {
        return hvNasShareToShareChanges;
    }

    private List<HvFcLogical> getHvFcLogicalChanges() {
        return hvFcLogicalChanges;
    }

    private List<HvNasPath> getHvNasPathChanges() {
        return hvNasPathChanges;
    }

    private List<ComputeResource> getComputeResourceChanges() {
        return computeResourceChanges;
    }

    private List<FileSystemToVolume> getFileSystemToVolumeChanges() {
        return fileSystemToVolumeChanges;
    }

    private List<FileSystemToVirtualDisk> getFileSystemToVirtualDiskChanges() {
        return fileSystemToVirtualDiskChanges;
    }

    private List<AnnotationValue> getAnnotationDefinitionChanges() {
        return annotationDefinitionChanges;
    }

    /**
     * Rebuilds the list as added, then removed, then updated, which differs from the parameter
     * order. A null collection makes addAll throw.
     */
    protected void setApproveChanges(Collection<Approve> approvesAdded, Collection<Approve> approvesUpdated, Collection<Approve> approvesRemoved) {
        approveChanges = new LinkedList<Approve>();
        approveChanges.addAll(approvesAdded);
        approveChanges.addAll(approvesRemoved);
        approveChanges.addAll(approvesUpdated);
    }


    /**
     * Used to presize getAllHistoryObjectChanges and written as the total column of the
     * update-history row, so any list added to that history should also be added here.
     */
    public int getTotalChanges() {
        return (originObjectChanges.size() + fcLogicalPathChanges.size() +
                iscsiLogicalPathChanges.size() + iscsiPolicyChanges.size() + genericLogicalPathChanges.size() +
                nasPathChanges.size() + approveChanges.size()
                + policyChanges.size() + iscsiPolicyChanges.size() + sanPathViolationChanges.size()
                + violationChanges.size() + hvViolationChanges.size() + hvApproveChanges.size()
                + volumeReplicasChanges.size() + internalVolumeReplicasChanges.size() + qtreeReplicasChanges.size()
                + virtualDiskToBackendVolumeChanges.size()
                + hvLunToVolumeChanges.size() + hvNasShareToShareChanges.size() + hvFcLogicalChanges.size() + hvNasPathChanges.size()
                + addedApplications.size() + updatedApplications.size() + removedApplications.size() + applicationToObjectChanges.size()
                + computeResourceChanges.size() + fileSystemToVolumeChanges.size()
                + fileSystemToVirtualDiskChanges.size());
    }

    /**
     * All of these overloads fill whatever they are not given from the transaction context's
     * latest inventory, validation, DR and host-virtualization data, and delegate to the
     * six-argument form. A TransactionContextException from a lookup becomes a CacheException.
     * This one passes the latest inventory as both old and new, so the SNMP change generator
     * compares that inventory with itself.
     */
    protected void cacheObject(final TransactionContext transactionContext) throws CacheException {
        try {
            cacheObject(transactionContext.getLastInventory(), transactionContext.getLastInventory(), transactionContext
                    .getLastValidationData(), transactionContext.getLastDRData(), transactionContext.getLastHvData(), transactionContext);
        } catch (TransactionContextException tce) {
            throw new CacheException("Failed to add cached Objects", tce);
        }
    }

    /**
     * Same as the previous overload except that the caller supplies fresh validation data instead
     * of the context's last copy.
     */
    protected void cacheObject(final TransactionContext transactionContext, final ValidationData newValidationData) throws CacheException {
        try {
            cacheObject(transactionContext.getLastInventory(), transactionContext.getLastInventory(), newValidationData,
                    transactionContext
                            .getLastDRData(), transactionContext.getLastHvData(), transactionContext);
        } catch (TransactionContextException tce) {
            throw new CacheException("Failed to add cached Objects", tce);
        }
    }

    /**
     * The caller supplies the pre-update inventory; the new one is read from the context.
     */
    protected void cacheObject(final Inventory oldInventory, final TransactionContext transactionContext) throws CacheException {
        try {
            cacheObject(oldInventory, transactionContext.getLastInventory(), transactionContext.getLastValidationData(), transactionContext.getLastDRData(),
                    transactionContext.getLastHvData(), transactionContext);
        } catch (TransactionContextException tce) {
            throw new CacheException("Failed to add cached Objects", tce);
        }
    }

    /**
     * Caller supplies old inventory and fresh DR data; inventory, validation and
     * host-virtualization data come from the context.
     */
    protected void cacheObject(final Inventory oldInventory, final DRData newDrData, final TransactionContext transactionContext) throws CacheException {
        try {
            cacheObject(oldInventory, transactionContext.getLastInventory(), transactionContext.getLastValidationData(), newDrData,
                    transactionContext.getLastHvData(), transactionContext);
        } catch (TransactionContextException tce) {
            throw new CacheException("Failed to add cached Objects", tce);
        }
    }

    /**
     * Caller supplies old inventory and fresh host-virtualization data; everything else comes from
     * the context.
     */
    protected void cacheObject(final Inventory oldInventory, final HvData newHvData, final TransactionContext transactionContext) throws CacheException {
        try {
            cacheObject(oldInventory, transactionContext.getLastInventory(), transactionContext.getLastValidationData(), transactionContext.getLastDRData(),
                    newHvData, transactionContext);
        } catch (TransactionContextException tce) {
            throw new CacheException("Failed to add cached Objects", tce);
        }
    }

    /**
     * Caller supplies both inventories and validation data; DR and host-virtualization data come
     * from the context.
     */
    protected void cacheObject(final Inventory oldInventory, final Inventory newInventory, final ValidationData newValidationData,
                               final TransactionContext transactionContext) throws CacheException {
        try {
            cacheObject(oldInventory, newInventory, newValidationData, transactionContext.getLastDRData(), transactionContext.getLastHvData(),
                    transactionContext);
        } catch (TransactionContextException tce) {
            throw new CacheException("Failed to add cached Objects", tce);
        }
    }

    /**
     * As the previous overload, plus fresh DR data.
     */
    protected void cacheObject(final Inventory oldInventory, final Inventory newInventory, final ValidationData newValidationData, final DRData newDrData,
                               final TransactionContext transactionContext) throws CacheException {
        try {
            cacheObject(oldInventory, newInventory, newValidationData, newDrData, transactionContext.getLastHvData(), transactionContext);
        } catch (TransactionContextException tce) {
            throw new CacheException("Failed to add cached Objects", tce);
        }
    }

    /**
     * As the four-input overload, plus fresh host-virtualization data, with DR data from the
     * context.
     */
    protected void cacheObject(final Inventory oldInventory, final Inventory newInventory, final ValidationData newValidationData, final HvData newHvData,
                               final TransactionContext transactionContext) throws CacheException {
        try {
            cacheObject(oldInventory, newInventory, newValidationData, transactionContext.getLastDRData(), newHvData, transactionContext);
        } catch (TransactionContextException tce) {
            throw new CacheException("Failed to add cached Objects", tce);
        }
    }

    /**
     * The steps run in a fixed order: publish the cache, write history, notify, then post events.
     * A failure writing the history row propagates as CacheException and skips every notification
     * after it, while a failure in trap or syslog sending is only logged.
     */
    protected void cacheObject(final Inventory oldInventory, final Inventory newInventory, final ValidationData newValidationData, final DRData newDrData,
                               final HvData newHvData, final TransactionContext transactionContext) throws CacheException {

        // Registers the new snapshot under the inherited startTime, the same timestamp that
        // updateUpdateHistory writes.
        CacheFactory.getInstance().addNewCacheObject(newInventory, newValidationData, newDrData, newHvData, startTime);

        if (applicationPathData != null) {
            ApplicationPathDataCache.update(applicationPathData);
        }
        // Must run after every runner, because the history row is built from the current list
        // sizes and from the event derived from this task.
        updateUpdateHistory(transactionContext.getConnection());

        // Change traps consider only FC logical paths, origin objects and approvals; a task with
        // only other kinds of change sends none.
        if (fcLogicalPathChanges.size() > 0 || originObjectChanges.size() > 0 || approveChanges.size() > 0) {
            SnmpTrapGeneratorChanges snmpTrapGeneratorChanges = new SnmpTrapGeneratorChanges(getOriginatorName(), getStartTime(), fcLogicalPathChanges,
                    approveChanges, originObjectChanges, newInventory, oldInventory);
            if (snmpTrapGeneratorChanges.willSendTraps()) {
                logger.info(() -> taskClassName + ": Sending changes SNMP traps " + loggerPrefix);
                snmpTrapGeneratorChanges.sendTrapsAsynchronously(transactionContext.getConnection());
            }
        }

        if (sanPathViolationChanges.size() > 0 || hvViolationChanges.size() > 0) {
            // Deferred violations are left out. For example, three SAN path violations and two
            // host-virtualization violations, one of them deferred, give four to notify about.
            List<Violation> violationsToBeNotified = Stream.of(sanPathViolationChanges, hvViolationChanges)
                .flatMap(List::stream)
                .filter(violation -> !violation.isDeferred())
                .collect(Collectors.toList());

            if (violationsToBeNotified.size() > 0) {
                // Caught and logged so that a notification failure does not fail a cache update
                // that has already been published.
                try {
                    SnmpTrapGeneratorViolations snmpTrapGeneratorViolations = new SnmpTrapGeneratorViolations(transactionContext, getOriginatorName(),
                        newInventory, oldInventory, violationsToBeNotified);
                    if (snmpTrapGeneratorViolations.willSendTraps()) {
                        logger.info(() -> taskClassName + ": Sending violation changes SNMP traps " + loggerPrefix);
                        snmpTrapGeneratorViolations.sendTrapsAsynchronously(transactionContext.getConnection());
                    }
                    SyslogChangesGenerator syslogChangesGenerator = new SyslogChangesGenerator();
                    if (syslogChangesGenerator.willLogViolationChanges()) {
                        logger.info(() -> taskClassName + ": Sending violation changes syslog alerts " + loggerPrefix);
                        syslogChangesGenerator.logViolationChanges(transactionContext, newInventory, oldInventory, violationsToBeNotified);
                    }
                } catch (Exception e) {
                    logger.error("Failed to send traps/SysLogs", e);
                }
            }
        }

        // Runs last, after all caches and history are updated.
        if (this.isEmitEvents()) {
            postEvents();
        }
    }


    /**
     * Replaces originObjectChanges with the merger's result. It then dismisses open violations for
     * every object the merger terminated, asking each registered violation type in turn.
     */
    protected void runMerger(final TransactionContext transactionContext, final Inventory newInventory,
                             final OriginatorWorkingSetChanges originatorWorkingSetChanges) throws MergerException,
            InternalServerException {
        logger.info(() -> taskClassName + ": Merger " + loggerPrefix);
        originObjectChanges = new Merger(originatorWorkingSetChanges, transactionContext, newInventory).run();

        // Now go through and dismiss any violations associated with objects that now terminated.

        // Build a map of DataObject types (subclasses) for objects that need to be terminated.
        MapOfSets<Class<? extends DataObject>, Long> dataObjectClassToTerminateIds = new MapOfSets<>();
        // Keys are runtime classes. Two terminated objects of one class with ids 5 and 7 and one
        // of another class with id 9 give two keys, mapped to {5, 7} and {9}. Objects that are not
        // terminated are skipped.
        for (OriginObject originObjectChange : originObjectChanges) {
            if (originObjectChange.isTerminate()) {
                dataObjectClassToTerminateIds.add(originObjectChange.getClass(), originObjectChange.getId());
            }
        }

        // Loop through the list of ViolationTypeRegistration's and dismiss all violations for all
        // policies.
        for (ViolationTypeRegistration violationTypeRegistration : new ViolationTypeRegistrar().getViolationTypeToRegistration().values()) {
            // Called for every registration even when the map is empty.
            violationTypeRegistration.getViolationTypeUpdate().dismissViolations(transactionContext.getConnection(), dataObjectClassToTerminateIds);
        }
    }

    /**
     * Uses the incremental mode, where FC paths are limited to the changed storage roots.
     */
    protected void runLogicalAndRuleRunner(final TransactionContext transactionContext, final Inventory oldInventory, final Inventory newInventory,
                                           final ValidationData newValidationData, final OriginatorWorkingSetChanges originatorCacheChanges) throws Exception {
        runLogicalAndRuleRunner(transactionContext, oldInventory, newInventory, newValidationData, originatorCacheChanges, false);
    }

    /**
     * Order matters. The logical runners fill the path lists, the application path runner must
     * follow the path runners, and the two rule runners read fcLogicalPathChanges and
     * iscsiLogicalPathChanges, so they must come last.
     */
    protected void runLogicalAndRuleRunner(final TransactionContext transactionContext, final Inventory oldInventory, final Inventory newInventory,
                                           final ValidationData newValidationData, final OriginatorWorkingSetChanges originatorCacheChanges,
                                           final boolean runAll) throws Exception {

        // See if we can find the changed storage endpoint root objects for policy evaluation
        logger.info(() -> taskClassName + ": FcLogicalRunner " + loggerPrefix);
        Set<Long> storageRoots;
        // runAll skips the root calculation and hands FcLogicalRunner null instead of a set.
        if (runAll) {
            storageRoots = null;

        } else {
            storageRoots = FcLogicalRunner.calcStorageRoots(transactionContext.getConnection(), getOriginatorName(), originatorCacheChanges, newInventory);
        }

        // Replaces the list; only this runner receives the old inventory and the storage root set.
        fcLogicalPathChanges = FcLogicalRunner.run(newInventory, oldInventory, newValidationData, transactionContext.getHistoryRepositoryInterface(), storageRoots);
        logger.info(() -> taskClassName + ": IscsiLogicalRunner " + loggerPrefix);
        iscsiLogicalPathChanges = IscsiLogicalRunner.run(newInventory, newValidationData, transactionContext.getHistoryRepositoryInterface());
        logger.info(() -> taskClassName + ": GenericLogicalRunner " + loggerPrefix);
        genericLogicalPathChanges = GenericLogicalRunner.run(newInventory, newValidationData, transactionContext.getHistoryRepositoryInterface());
        runNasPathRunner(transactionContext, newInventory, newValidationData);
        runApplicationInheritanceRunner(transactionContext, newInventory, newValidationData);
        //Note: ApplicationPathRunner should be run after path runners
        runApplicationPathRunner(transactionContext, newInventory, newValidationData);

        runFcRuleRunner(transactionContext, oldInventory, newInventory, newValidationData);
        runIscsiRuleRunner(transactionContext, newInventory, newValidationData);
    }

    protected void runNasPathRunner(TransactionContext transactionContext, Inventory newInventory, ValidationData newValidationData)
            throws TableException, LogicalException {
        logger.info(() -> taskClassName + ": NasPathRunner " + loggerPrefix);
        // Shares the lazily built resolver with runHvNasPathRunners, so the name-to-IP table is
        // read at most once per task.
        nasPathChanges = NasPathRunner.run(transactionContext, newInventory, newValidationData, getNameToIpResolver(transactionContext.getConnection()));
    }

    /**
     * Appends, unlike most runners, so calling it twice in one task keeps both results in
     * applicationToObjectChanges.
     */
    protected void runApplicationInheritanceRunner(TransactionContext transactionContext, Inventory newInventory, ValidationData newValidationData)
            throws Exception {

        logger.info(() -> taskClassName + ": ApplicationInheritanceRunner " + loggerPrefix);
        applicationToObjectChanges.addAll(new ApplicationInheritanceRunner(transactionContext, newInventory, newValidationData).run());
    }

    /**
     * Kept in a field rather than returned, so that cacheObject can later push it to the
     * application path cache.
     */
    protected void runApplicationPathRunner(TransactionContext transactionContext, Inventory newInventory, ValidationData newValidationData) throws Exception {
        logger.info(() -> taskClassName + ": ApplicationPathRunner " + loggerPrefix);
        applicationPathData = new ApplicationPathRunner(transactionContext.getConnection(), newInventory, newValidationData).run();
    }

    /**
     * Evaluates against the current fcLogicalPathChanges and the originator id; its violations are
     * appended, so results from earlier runs in this task are kept.
     */
    protected void runFcRuleRunner(TransactionContext transactionContext, Inventory oldInventory, Inventory newInventory,
                                   ValidationData newValidationData) throws Exception {
        logger.info(() -> taskClassName + ": FcRuleRunner " + loggerPrefix);
        sanPathViolationChanges.addAll(
                new FcRuleRunner(originatorId).run(transactionContext, oldInventory, newInventory, newValidationData, fcLogicalPathChanges,
                        ignoreGlobalPolicyPathOutage));
    }

    /**
     * Same pattern for iSCSI; it depends on iscsiLogicalPathChanges, which IscsiLogicalRunner must
     * have filled first.
     */
    protected void runIscsiRuleRunner(TransactionContext transactionContext, Inventory newInventory, ValidationData newValidationData)
            throws RuleRunnerException {
        logger.info(() -> taskClassName + ": IscsiRuleRunner " + loggerPrefix);
        sanPathViolationChanges
                .addAll(new IscsiRuleRunner().run(transactionContext, newInventory, newValidationData, iscsiLogicalPathChanges, ignoreGlobalPolicyPathOutage));
    }

    /**
     * Each replica runner replaces its own list, and all three receive the same DR data and
     * inventory.
     */
    protected void runReplicaRunners(TransactionContext transactionContext, DRData newDrData, Inventory newInventory) throws ReplicaException {

        logger.info(() -> taskClassName + ": ReplicaRunner " + loggerPrefix);
        volumeReplicasChanges = new VolumeReplicaRunner().run(transactionContext, newDrData, newInventory);

        logger.info(() -> taskClassName + ": InternalVolumeReplicaRunner " + loggerPrefix);
        internalVolumeReplicasChanges = new InternalVolumeReplicaRunner().run(transactionContext, newDrData, newInventory);
        logger.info(() -> taskClassName + ": QtreeReplicaRunner " + loggerPrefix);
        qtreeReplicasChanges = new QtreeReplicaRunner().run(transactionContext, newDrData, newInventory);
    }

    /**
     * Replaces hvViolationChanges outright, whereas SAN path violations are appended.
     */
    protected void runHvRuleRunner(TransactionContext transactionContext, Inventory newInventory, ValidationData newValidationData, HvData newHvData)
            throws HvRuleRunnerException {
        logger.info(() -> taskClassName + ": HvRuleRunner " + loggerPrefix);
        hvViolationChanges = new HvRuleRunner().run(transactionContext, newInventory, newValidationData, newHvData);
    }

    /**
     * The caller supplies the time value, which is passed through unchanged.
     */
    protected void runVirtualDiskToBackendVolumeRunner(TransactionContext transactionContext, Inventory newInventory, Long time)
            throws BackendVirtualizationException {

        logger.info(() -> taskClassName + ": VirtualDiskToBackendVolumeRunner " + loggerPrefix);
        virtualDiskToBackendVolumeChanges = new VirtualDiskToBackendVolumeRunner().run(transactionContext, newInventory, time);
    }

    /**
     * Runs LUN-to-volume and FC logical runners, then both NAS runners; each one replaces its own
     * list.
     */
    protected void runHvPathRunner(TransactionContext transactionContext, Inventory newInventory, ValidationData newValidationData)
            throws HostVirtualizationException, TableException {
        logger.info(() -> taskClassName + ": HvLunToVolumeRunner " + loggerPrefix);
        hvLunToVolumeChanges = HvLunToVolumeRunner.run(transactionContext, newInventory, newValidationData);

        logger.info(() -> taskClassName + ": HvFcLogicalRunner " + loggerPrefix);
        hvFcLogicalChanges = new HvFcLogicalRunner().run(transactionContext, newInventory);

        runHvNasPathRunners(transactionContext, newInventory);
    }

    protected void runHvNasPathRunners(TransactionContext transactionContext, Inventory newInventory)
            throws HostVirtualizationException, TableException {
        logger.info(() -> taskClassName + ": HvNasShareToShareRunner " + loggerPrefix);
        // The share-to-share runner needs the name-to-IP resolver; the NAS path runner that
        // follows it receives only the context and the inventory.
        hvNasShareToShareChanges = new HvNasShareToShareRunner().run(transactionContext, newInventory,
                getNameToIpResolver(transactionContext.getConnection()));

        logger.info(() -> taskClassName + ": HvNasPathRunner " + loggerPrefix);
        hvNasPathChanges = new HvNasPathRunner().run(transactionContext, newInventory);
    }

    /**
     * The compute resource runner and the two file-system runners below share a FileSystemContext
     * passed in by the caller, and each one replaces its list.
     */
    protected void runComputeResourceRunner(TransactionContext transactionContext, FileSystemContext fileSystemContext, Inventory newInventory)
            throws InternalServerException {

        logger.info(() -> taskClassName + ": ComputeResourceRunner " + loggerPrefix);
        computeResourceChanges = new ComputeResourceRunner().run(transactionContext, fileSystemContext, newInventory);
    }

    protected void runFileSystemToVolumeRunner(TransactionContext transactionContext, FileSystemContext fileSystemContext)
            throws InternalServerException {

        logger.info(() -> taskClassName + ": FileSystemToVolumeRunner " + loggerPrefix);
        fileSystemToVolumeChanges = new FileSystemToVolumeRunner().run(transactionContext, fileSystemContext);
    }

    protected void runFileSystemToVirtualDiskRunner(TransactionContext transactionContext, Inventory newInventory, FileSystemContext fileSystemContext)
            throws InternalServerException{

        logger.info(() -> taskClassName + ": FileSystemToVirtualDiskRunner " + loggerPrefix);
        fileSystemToVirtualDiskChanges = new FileSystemToVirtualDiskRunner().run(transactionContext, newInventory, fileSystemContext);

    }

    /**
     * Writes one history row describing this task. The path count adds FC, iSCSI, generic and NAS
     * paths, so three FC paths and one NAS path give 4. The violation count adds SAN path and
     * configuration violations. A null originator name is stored as an empty string. Any failure,
     * including in event analysis, is wrapped as CacheException.
     */
    protected void updateUpdateHistory(Connection connection) throws CacheException {

        try {
            final boolean LOG_CHANGES = Param.getInstance().getBoolean(UpdateTask.LOG_CHANGES);
            Event event = UpdateTaskEventAnalyzer.calcEvent(this);
            new UpdateHistoryTable(connection).insert(getStartTime(), getCreateTime(), getDuration(), getTotalChanges(), getOriginObjectChanges().size(),
                    getFcLogicalPathChanges().size() + getIscsiLogicalPathChanges().size() + genericLogicalPathChanges.size() + getNasPathChanges().size(),
                    getSanPathViolationChanges().size() + getViolationChanges().size(), getOriginatorId(), getOriginatorName() != null ? getOriginatorName() : "",
                    LOG_CHANGES, originatorCreated, originatorRemoved, event.getEventType(), event.getDescription());
        } catch (Exception e) {
            throw new CacheException("Failed to updateUpdateHistory", e);
        }
    }

    /**
     * Flags every relationship in the inventory whose source object id is in historyObjectIds as a
     * terminate record, has the helper remove the flagged ones, and appends them to
     * applicationToObjectChanges. The records are changed in place in the inventory. For ids {3}
     * and relationships with sources 3, 3 and 8, two are flagged and removed.
     */
    protected <T extends ApplicationToObject> void removeApplicationToObjectRelationshipForHistoryObjects(TransactionContext transactionContext,
                                                                                                          Inventory inventory, Set<Long> historyObjectIds, ApplicationToObjectHelper<T, ? extends ApplicationToObjectKey> applicationToObjectHelper)
            throws UpdateTaskException {

        List<T> terminatedApplicationToObjects = new LinkedList<>();

        // With no ids, the scan is skipped, but the helper is still called with an empty list.
        if (!historyObjectIds.isEmpty()) {
            for (T applicationToObject : applicationToObjectHelper.getIdToApplicationToObject(inventory).values()) {
                if (historyObjectIds.contains(applicationToObject.getSourceObjectId())) {
                    applicationToObject.setIsTerminateRecord(true);
                    terminatedApplicationToObjects.add(applicationToObject);
                }
            }
        }

        try {
            applicationToObjectHelper.removeApplicationToObjects(inventory, transactionContext.getHistoryRepositoryInterface(), terminatedApplicationToObjects);
            applicationToObjectChanges.addAll(terminatedApplicationToObjects);
        } catch (TransactionContextException e) {
            // The object type is included in the message so that a failure can be traced to one
            // helper.
            throw new UpdateTaskException("Couldn't remove ApplicationToObject relationships for type:" + applicationToObjectHelper.getObjectType(), e);

        }
    }

    /**
     * Suppressed entirely when the task was built with hideAudit.
     */
    protected void addAudit(Connection connection, AuditType auditType, String originatorName, Object... parms) {
        if (!hideAudit) {
            AuditWriter.addAudit(connection, auditType, originatorName, parms);
        }
    }

    /**
     * Logs to the central audit writer for the current tenant, with the default IP and the
     * subclass's category; hideAudit does not apply here.
     */
    protected void addAudit(AuditAction action, String description, String targetType, String targetId){
        com.soltevo.ci.audit.writer.AuditWriter.log(CurrentTenant.getCurrentTenantId(), AuditUtils.getNamedAuditUser(getOriginatorName()),
                AuditUtils.DEFAULT_IP, action, description, getAuditCategory(), targetType, targetId);
    }

    /**
     * Supplies the category for every AuditAction audit entry this task writes.
     */
    protected abstract String getAuditCategory();

    protected void setIgnoreGlobalPolicyPathOutage() {
        ignoreGlobalPolicyPathOutage = true;
    }

    public boolean isOriginatorCreated() {
        return originatorCreated;
    }

    public boolean isOriginatorRemoved() {
        return originatorRemoved;
    }

    /**
     * Selects which evaluator evaluateConsolidatedViolations calls; toString returns the readable
     * label used in its log line.
     */
    protected enum ConsolidatedViolationType {
        BLOCKED_HOST_AND_GENERIC("Blocked Host And Generic"),
        HIGH_FANOUT("High Fanout"),
        OVER_COMMIT("Over Commit"),
        THIN_PROVISIONING_CAPACITY("Thin Provisioning Capacity");

        private String name;

        ConsolidatedViolationType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Gathers host and generic device ids from four sources: changed devices of any object type,
     * the hosts of changed FC, iSCSI and generic paths, and the hosts of changed NAS paths'
     * compute resources. It then runs the blocked-host and blocked-generic evaluators over that
     * same id set.
     */
    private void evaluateBlockedHostAndGenericPolicies(final TransactionContext transactionContext) throws InternalServerException {
        final Set<Long> hostAndGenericIds = getOriginObjectChanges().stream()
            .filter(originObject -> originObject instanceof Device)
            .map(DataObject::getId)
            .collect(Collectors.toSet());

        for (final FcLogicalPath fcLogicalPath : getFcLogicalPathChanges()) {
            hostAndGenericIds.add(fcLogicalPath.getHostId());
        }

        for (final IscsiLogicalPath iscsiLogicalPath : getIscsiLogicalPathChanges()) {
            hostAndGenericIds.add(iscsiLogicalPath.getHostId());
        }

        for (final GenericLogicalPath genericLogicalPath : genericLogicalPathChanges) {
            hostAndGenericIds.add(genericLogicalPath.getHostId());
        }

        final Inventory inventory;
        // Reads the inventory from the context rather than taking one as a parameter, which is why
        // evaluateConsolidatedViolations does not pass it here.
        try {
            inventory = transactionContext.getLastInventory();
        } catch (final TransactionContextException e) {
            throw new InternalServerException("Failed to get inventory", e);
        }

        for (final NasPath nasPathChange : getNasPathChanges()) {
            // Compute resources that map to no host give null and are skipped.
            final Long hostId = inventory.findHostIdByComputeResourceId(nasPathChange.getComputeResourceId());
            if (hostId != null) {
                hostAndGenericIds.add(hostId);
            }
        }

        // With no ids collected, neither evaluator runs.
        if (hostAndGenericIds.size() > 0) {
            final PolicyEvaluationResult<BlockedHostViolation> blockedHostEvaluationResult = BlockedHostRegistration.createPolicyEvaluator(hostAndGenericIds)
                .evaluate(transactionContext.getConnection(), transactionContext.getTime());

            getViolationChanges().addAll(blockedHostEvaluationResult.getAllViolations());

            final PolicyEvaluationResult<BlockedGenericViolation> blockedGenericEvaluationResult = BlockedGenericRegistration.createPolicyEvaluator(
                    hostAndGenericIds)
                .evaluate(transactionContext.getConnection(), transactionContext.getTime());

            getViolationChanges().addAll(blockedGenericEvaluationResult.getAllViolations());
        }
    }

    /**
     * Evaluates the whole inventory, but only if at least one change could affect fan-out: a
     * volume mask, a connectivity, or a device whose type is HOST or UNKNOWN. The first match is
     * enough, so the loop stops there.
     */
    private void evaluateHighFanOutPolicies(final TransactionContext transactionContext, final Inventory inventory) throws InternalServerException {
        boolean needsToBeEvaluated = false;

        for (final OriginObject originObjectChange : getOriginObjectChanges()) {
            if (originObjectChange instanceof VolumeMask || originObjectChange instanceof Connectivity) {
                needsToBeEvaluated = true;
                break;
            } else if (originObjectChange instanceof Device) {
                final Device device = (Device) originObjectChange;
                if (device.getObjectType().equals(ObjectType.HOST) || device.getObjectType().equals(ObjectType.UNKNOWN)) {
                    needsToBeEvaluated = true;
                    break;
                }
            }
        }

        if (needsToBeEvaluated) {
            final PolicyEvaluationResult<HighFanOutViolation> evaluatorResult = HighFanOutRegistration.createPolicyEvaluator(inventory)
                .evaluate(transactionContext.getConnection(), transactionContext.getTime());
            getViolationChanges().addAll(evaluatorResult.getAllViolations());
        }
    }

    /**
     * Concatenates 17 of the change lists in this order. Policies, configuration violations,
     * internal-volume and qtree replicas, the host-virtualization path lists, file-system mappings
     * and annotations are not included. Presizing with getTotalChanges only sets the initial
     * capacity.
     */
    @Override
    public List<HistoryObject> getAllHistoryObjectChanges() {
        List<HistoryObject> allChanges = new ArrayList<>(getTotalChanges());

        allChanges.addAll(getOriginObjectChanges());
        allChanges.addAll(getApproveChanges());
        allChanges.addAll(getIscsiPolicyChanges());
        allChanges.addAll(getFcLogicalPathChanges());
        allChanges.addAll(getIscsiLogicalPathChanges());
        allChanges.addAll(getGenericLogicalPathChanges());
        allChanges.addAll(getNasPathChanges());
        allChanges.addAll(getSanPathViolationChanges());
        allChanges.addAll(getHvViolationChanges());
        allChanges.addAll(getHvApproveChanges());
        allChanges.addAll(getVolumeReplicasChanges());
        allChanges.addAll(getAddedApplications());
        allChanges.addAll(getUpdatedApplications());
        allChanges.addAll(getRemovedApplications());
        allChanges.addAll(getApplicationToObjectChanges());
        allChanges.addAll(getVirtualDiskToBackendVolumeChanges());
        allChanges.addAll(getComputeResourceChanges());

        return allChanges;
    }

    /**
     * Returns the live SAN path violation list itself, so callers that modify it change this task.
     * Host-virtualization and configuration violations are not in it.
     */
    @Override
    public List<Violation> getAllViolationChanges() {
        return getSanPathViolationChanges();
    }

    /**
     * Maps each change to a storage pool id. A pool contributes its own id, while volume members
     * and internal volumes contribute the id of the pool they belong to. Duplicates collapse in
     * the set, and with no ids the evaluator is not run.
     */
    private void evaluateOverCommitPolicies(final TransactionContext transactionContext) throws InternalServerException {
        final Set<Long> storagePoolIds = new HashSet<>();

        for (final OriginObject originObjectChange : getOriginObjectChanges()) {
            if (originObjectChange instanceof StoragePool) {
                storagePoolIds.add(originObjectChange.getId());
            } else if (originObjectChange instanceof VolumeMember) {
                storagePoolIds.add(((VolumeMember) originObjectChange).getStoragePoolId());
            } else if (originObjectChange instanceof InternalVolume) {
                storagePoolIds.add(((InternalVolume) originObjectChange).getStoragePoolId());
            }
        }

        if (!storagePoolIds.isEmpty()) {
            final PolicyEvaluationResult<StoragePoolOverCommitViolation> evaluationResult = StoragePoolOverCommitRegistration.createPolicyEvaluator(storagePoolIds)
                .evaluate(transactionContext.getConnection(), transactionContext.getTime());

            getViolationChanges().addAll(evaluationResult.getAllViolations());
        }
    }

    /**
     * Works from all open pools in the current history table, not only the changed ones. With
     * pools A (thin, no tiering), B (thin, auto-tiering) and C (no thin support), the set is {A},
     * or {A, B} when the auto-tiering parameter is true; it defaults to false.
     */
    private void evaluateThinProvisioningCapacityPolicies(final TransactionContext transactionContext) throws InternalServerException {
        final HistoryTable<StoragePool> historyTable = Registry.INSTANCE.getHistoryTable(transactionContext.getConnection(), StoragePool.class,
                HistoryTableType.CURRENT);
        final List<StoragePool> storagePools = historyTable.findAllOpen();
        final boolean enableAutoTierAlert = Param.getInstance().getBoolean("ENABLE_CAPACITY_ALERT_FOR_POOLS_WITH_AUTO_TIERING", false);

        final Set<Long> thinProvisionedStoragePoolIds = storagePools.stream()
            .filter(StoragePool::isThinProvisioningSupported)
            .filter(storagePool -> !storagePool.isAutoTiering() || enableAutoTierAlert)
            .map(DataObject::getId)
            .collect(Collectors.toSet());

        boolean executeThinProvisioningPolicies = !thinProvisionedStoragePoolIds.isEmpty();
        // With no eligible pools, the evaluators still run, with an empty id set, if a storage
        // pool was terminated in this task.
        if (!executeThinProvisioningPolicies) {
            executeThinProvisioningPolicies = getOriginObjectChanges().stream()
                .anyMatch(originObject -> originObject instanceof StoragePool && originObject.isTerminate());
        }

        // The results of both evaluations are not stored in violationChanges.
        if (executeThinProvisioningPolicies) {
            StoragePoolCapacityRegistration.createPolicyEvaluator(thinProvisionedStoragePoolIds).evaluate(transactionContext.getConnection(),
                    transactionContext.getTime());
            StoragePoolCapacityAssuranceRegistration.createPolicyEvaluator(thinProvisionedStoragePoolIds).evaluate(transactionContext.getConnection(),
                    transactionContext.getTime());
        }
    }

    /**
     * Runs the chosen evaluators in enum declaration order, whatever order the caller thinks of.
     * Only HIGH_FANOUT uses the inventory argument, and it asserts that the argument is non-null.
     * An empty set does nothing.
     */
    protected void evaluateConsolidatedViolations(final TransactionContext transactionContext, final Inventory inventory,
                                                  final EnumSet<ConsolidatedViolationType> policiesToEvaluate)
            throws InternalServerException {
        for (final ConsolidatedViolationType policyType : policiesToEvaluate) {
            logger.info(() -> taskClassName + ": Evaluating " + policyType + " Policies " + loggerPrefix);

            switch (policyType) {
                case BLOCKED_HOST_AND_GENERIC:
                    evaluateBlockedHostAndGenericPolicies(transactionContext);
                    break;
                case HIGH_FANOUT:
                    Assert.isNotNull(inventory, "Inventory object should not be null while evaluating High Fan out policy");
                    evaluateHighFanOutPolicies(transactionContext, inventory);
                    break;
                case OVER_COMMIT:
                    evaluateOverCommitPolicies(transactionContext);
                    break;
                case THIN_PROVISIONING_CAPACITY:
                    evaluateThinProvisioningCapacityPolicies(transactionContext);
                    break;
            }
        }
    }

    /**
     * Builds the resolver once, stamped with the current time and loaded with every row of the NAS
     * storage name-to-IP table. Rows added to that table later in the same task are not seen.
     */
    private NameToIPResolver getNameToIpResolver(final Connection con) throws TableException {
        if (nameToIPResolver == null) {
            nameToIPResolver = new NameToIPResolver(System.currentTimeMillis());
            List<NameToIPResolver.Address> addresses = new HvNasStorageNameToIpTable(con).findAll();
            addresses.forEach(address -> nameToIPResolver.addAddressToCachedAddresses(address));
        }

        return nameToIPResolver;

    }

    /**
     * Only application-assignment events are posted, and only when this task produced relationship
     * changes. The event bus is looked up by its global name, and any lookup or post failure is
     * logged rather than thrown, so cacheObject still completes.
     */
    private void postEvents() {
        // Put all the event posting here.
        try {
            if (applicationToObjectChanges.size() > 0) {
                // post events for application assignment.
                EventBusLocal eventBus =
                        (EventBusLocal) SessionFactory.createSession("java:global/compose/EventBusBean!com.soltevo.oci.eventbus.local" +
                                ".EventBusLocal");
                eventBus.post(new ApplicationAssignmentEvent(applicationToObjectChanges));
            }
        } catch (Exception e) {
            logger.error("Failed to send events", e);
        }
    }
}

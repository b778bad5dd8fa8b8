/*
 * Sends perf-object-instance-list-info-iter for one performance object and turns each returned
 * instance-info into a ZapiPerfObjectInstance stored under that object's ZapiPerfObjectName in the
 * cluster model. The constructor fixes the request (object name, the name and uuid attributes
 * only, page size from the client) and resolves the object-name entry. build checks the cluster's
 * system-busy flag before handing control to the inherited iteration, which then drives update and
 * filterDsee. The public string constants double as the object names that PerformanceQueryFunction
 * dispatches on and that PerfCounterBuilder reuses.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code PerfObjectInstanceBuilder} retrieves instance information from Ontap about performance
 * object identified in parent {@link ZapiCluster}.<br>
 * <h3>Calls</h3><br>
 * &lt;perf-object-instance-list-info-iter&gt;<br>
 *
 * <h3>Updates</h3><br>
 * For each instance-info element, a {@link ZapiPerfObjectInstance}.<br>
 */
public class PerfObjectInstanceBuilder extends ZapiIterBase<ZapiCluster> {
    private static final Logger LOG = LogManager.getLogger(PerfObjectInstanceBuilder.class);

    //Tag Names
    public static final String PERF_OBJECT_INSTANCE_LIST_INFO_ITER = "perf-object-instance-list-info-iter";
    /**
     * Tag and argument names used in the request and read back through getVal; PerfCounterBuilder
     * also reads NAME when it decides which counters to keep.
     */
    public static final String NAME = "name";
    public static final String UUID = "uuid";
    public static final String OBJECTNAME = "objectname";
    public static final String INSTANCE_UUID = "instance_uuid";
    public static final String INSTANCE_NAME = "instance_name";

    //objects Names
    static final String SYSTEM_PERF_OBJ_INST_BUILDER = "SystemPerfObjectInstanceBuilder";
    static final String SYS_CONST_PERF_OBJ_INST_BUILDER = "SystemConstituentPerfObjectInstanceBuilder";
    static final String PROC_PERF_OBJ_INST_BUILDER = "ProcessorPerfObjectInstanceBuilder";
    static final String EXT_CACHE_PERF_OBJ_INST_BUILDER = "ExtCacheObjPerfObjectInstanceBuilder";
    static final String NODE_PROC_PERF_OBJ_INST_BUILDER = "ProcessorPerfObjectInstanceBuilder";
    static final String NODE_WAFL_PERF_OBJ_INST_BUILDER = "WaflPerfObjectInstanceBuilder";
    static final String NODE_HEADROOM_PERF_OBJ_INST_BUILDER = "HeadroomPerfObjectInstanceBuilder";
    static final String LIF_PERF_OBJ_INST_BUILDER = "LifPerfObjectInstanceBuilder";
    static final String ISCSI_LIF_PERF_OBJ_INST_BUILDER = "IscsiLifPerfObjectInstanceBuilder";
    static final String FCP_LIF_PERF_OBJ_INST_BUILDER = "FcpLifPerfObjectInstanceBuilder";
    static final String FCP_PORT_PERF_OBJ_INST_BUILDER = "FcpPortPerfObjectInstanceBuilder";
    static final String NIC_PORT_PERF_OBJ_INST_BUILDER = "NicPortPerfObjectInstanceBuilder";
    static final String NFS3_NODE_PERF_OBJ_INST_BUILDER = "NfsV3NodePerfObjectInstanceBuilder";
    static final String NFS4_NODE_PERF_OBJ_INST_BUILDER = "NfsV4NodePerfObjectInstanceBuilder";
    static final String NFS41_NODE_PERF_OBJ_INST_BUILDER = "NfsV41NodePerfObjectInstanceBuilder";
    static final String SMB1_NODE_PERF_OBJ_INST_BUILDER = "Smb1NodePerfObjectInstanceBuilder";
    static final String SMB2_NODE_PERF_OBJ_INST_BUILDER = "Smb2NodePerfObjectInstanceBuilder";
    static final String DISK_PERF_OBJ_INST_BUILDER = "DiskPerfObjectInstanceBuilder";
    static final String DISK_CONST_PERF_OBJ_INST_BUILDER = "DiskConstituentPerfObjectInstanceBuilder";
    static final String AGGR_PERF_OBJ_INST_BUILDER = "AggregatePerfObjectInstanceBuilder";
    static final String VOLUME_PERF_OBJ_INST_BUILDER = "VolumePerfObjectInstanceBuilder";
    static final String QOS_VOLUME_PERF_OBJ_INST_BUILDER = "QosVolumePerfObjectInstanceBuilder";
    static final String QOS_NBLADE_VOLUME_PERF_OBJ_INST_BUILDER = "QosNbladeVolumePerfObjectInstanceBuilder";
    static final String QTREE_PERF_OBJ_INST_BUILDER = "QtreePerfObjectInstanceBuilder";
    static final String LUN_PERF_OBJ_INST_BUILDER = "LunPerfObjectInstanceBuilder";

    //Object Type names
    public static final String SYSTEM = "system";
    public static final String SYSTEM_CONSTITUENT = "system:constituent";
    public static final String EXT_CACHE_OBJ = "ext_cache_obj";
    public static final String PROCESSOR = "processor";
    public static final String WAFL = "wafl";
    public static final String RESOURCE_HEADROOM_CPU = "resource_headroom_cpu";
    public static final String LIF = "lif";
    public static final String FCP_LIF = "fcp_lif";
    public static final String FCP_LIF_VSERVER = "fcp_lif:vserver";
    public static final String ISCSI_LIF = "iscsi_lif";
    public static final String NVMF_FC_LIF = "nvmf_fc_lif";
    public static final String ISCSI_LIF_VSERVER = "iscsi_lif:vserver";
    public static final String FCP_PORT = "fcp_port";
    public static final String NIC_COMMON = "nic_common";
    public static final String SMB1_NODE = "smb1:node";
    public static final String SMB2_NODE = "smb2:node";
    public static final String NFSV3_NODE = "nfsv3:node";
    public static final String NFSV4_NODE = "nfsv4:node";
    public static final String NFSV4_1_NODE = "nfsv4_1:node";
    public static final String DISK = "disk";
    public static final String DISK_CONSTITUENT = "disk:constituent";
    public static final String AGGREGATE = "aggregate";
    public static final String VOLUME = "volume";
    public static final String STORAGE_VIRTUAL_MACHINE = "storage_virtual_machine";
    public static final String WORKLOAD_VOLUME = "workload_volume";
    public static final String WORKLOAD_QUEUE_DBLADE = "workload_queue_dblade";
    public static final String WORKLOAD_QUEUE_NBLADE = "workload_queue_nblade";
    public static final String QTREE = "qtree";
    public static final String LUN = "lun";
    public static final String FPOLICY = "fpolicy";
    public static final String FPOLICY_SERVER = "fpolicy_server";
    public static final String SNAPMIRROR = "snapmirror";
    public static final String SYSTEM_NODE = "system:node";
    public static final String HOST_ADAPTER = "hostadapter";
    public static final String WAFL_HYA_PER_AGGR = "wafl_hya_per_aggr";
    public static final String WAFL_HYA_SIZER = "wafl_hya_sizer";
    public static final String WAFL_COMP_AGGR_VOL_BIN = "wafl_comp_aggr_vol_bin";
    public static final String WAFL_COMP_AGGR_BIN = "wafl_comp_aggr_bin";
    public static final String CIFS_NODE = "cifs:node";
    public static final String CIFS_VSERVER = "cifs:vserver";
    public static final String WORKLOAD = "workload";
    public static final String WORKLOAD_DETAIL = "workload_detail";
    public static final String WORKLOAD_DETAIL_VOLUME = "workload_detail_volume";
    public static final String POLICY_GROUP = "policy_group";
    public static final String VOLUME_NODE = "volume:node";
    public static final String PATH = "path";
    public static final String FCVI = "fcvi";
    public static final String OBJECT_STORE_CLIENT_OP = "object_store_client_op";
    public static final String TOKEN_MANAGER = "token_manager";
    public static final String RESOURCE_HEADROOM_AGGR = "resource_headroom_aggr";
    public static final String NAMESPACE_CONSTITUENT = "namespace:constituent";
    //Objects Names used in performance collections code
    public static final String NFSV3 = "nfsv3";
    public static final String NFSV4 = "nfsv4";
    public static final String NFSV4_1 = "nfsv4_1";
    public static final String COPY_MANAGER = "copy_manager";
    public static final String OFFBOX_VSCAN = "offbox_vscan";
    public static final String OFFBOX_VSCAN_SERVER = "offbox_vscan_server";
    public static final String SMB1 = "smb1";
    public static final String SMB1_VSERVER = "smb1:vserver";
    public static final String SMB2 = "smb2";
    public static final String SMB2_VSERVER = "smb2:vserver";

    //Dsee errors
    static final String OBJECT_NOT_FOUND = "\" was not found";
    private static final String INSTANCE_DOES_NOT_EXIST = "Instance name does not exist";
    private static final String COUNTER_COLLECTION_DISABLED = "Counter collection is disabled";
    private static final String UN_RETRIEVABLE_COUNTERS = "Unable to retrieve counters.";

    /**
     * objectName is kept exactly as given, for the warning in build and the fcp_port test in
     * filterDsee; objName is the cluster entry that update fills.
     */
    final String objectName;
    private final ZapiPerfObjectName objName;

    PerfObjectInstanceBuilder(final ZapiCluster cluster, final ZapiClient client, final String objectName) {
        // The super call has to come first, so the request is assembled before the workload_volume
        // check below runs. desiredAttrs limits each instance-info to name and uuid, which are the
        // only values update reads.
        super(cluster, client, RequestBuilder.requestBuilder(PERF_OBJECT_INSTANCE_LIST_INFO_ITER,
                client.getIteratorMaxRecords())
                .desiredAttrs("instance-info", NAME, UUID)
                .addArg(OBJECTNAME, objectName));
        // workload_volume is refused with IllegalArgumentException, so callers must not build this
        // class for that object.
        if (WORKLOAD_VOLUME.equals(objectName)) {
            String errorMessage = "ICI-6420: don't perf-object-instance-list-info-iter workload_volume";
            throw new IllegalArgumentException(errorMessage);
        }
        this.objectName = objectName;
        // Resolved once here; every instance that update accepts goes into this entry's instance
        // collection.
        this.objName = cluster.getOrCreatePerfObjName(objectName);
    }

    /**
     * Convenience constructor that unpacks the cluster and client from a PerfContext; the
     * workload_volume rule applies here too.
     */
    PerfObjectInstanceBuilder(final PerfContext perfContext, final String objectName) {
        this(perfContext.cluster, perfContext.client, objectName);
    }

    @Override
    protected boolean filterDsee(final DataSourceErrorException dsee) {
        // Each test is a case-insensitive substring match, so a message ending in "Counter
        // collection is disabled." returns true. A null message fails every containsIgnoreCase
        // test, and the method returns false.
        String errorMessage = dsee.getMessage();
        if (StringUtils.containsIgnoreCase(errorMessage, INSTANCE_DOES_NOT_EXIST)) {
            return true;
        }
        if (StringUtils.containsIgnoreCase(errorMessage, COUNTER_COLLECTION_DISABLED)){
            return true;
        }
        if (StringUtils.containsIgnoreCase(errorMessage, OBJECT_NOT_FOUND)) {
            return true;
        }
        // fcp_port may report counters as unretrievable; that error is ignored for this object only.
        if (FCP_PORT.equals(objectName)
                && StringUtils.containsIgnoreCase(errorMessage, UN_RETRIEVABLE_COUNTERS)) {
            return true;
        }

        return false;
    }

    /**
     * Examine one element from client and create {@link ZapiPerfObjectInstance} object.
     * All elements of one "instance-info" are contents of the current _data_ _structure_.
     */
    @Override
    void update() {
        // With no object-name entry, nothing is parsed or stored for this element.
        if (objName == null) {
            return;
        }
        // The new instance is only kept if it passes the qtree test and addUnique below.
        ZapiPerfObjectInstance perfObjInst = objName.newPerfInst();

        //Extract values from XML file and assign the instance name and instance uuid.
        perfObjInst.addName(getVal(NAME));
        perfObjInst.setUuid(getVal(UUID));

        // Do not include qtree performance object instances whose name equals their uuid.
        if ("qtree".equals(objName.getObjectName()) && perfObjInst.getUuid().equals(perfObjInst.getName())) {
            return;
        }
        // addUnique reports a clash through IllegalArgumentException. The catch looks up the
        // instance already held under the same getKey1 value and logs both names at error level,
        // instead of letting the exception propagate out of update.
        try {
            objName.getPerfInstances().addUnique(perfObjInst);
        } catch (IllegalArgumentException iae) {
            final String key = perfObjInst.getKey1();
            final ZapiPerfObjectInstance existing = objName.getPerfInstances().get(key);
            LOG.error(String.format(
                    "Ambiguous %s entry %s refers to %s and %s",
                    objName,
                    key,
                    existing.getName(),
                    perfObjInst.getName()));
        }
    }

    @Override
    void build() throws DataSourceErrorException {
        // While the cluster reports pending system-busy requests, the call is skipped with a
        // warning and no instances are added for this object. Otherwise the inherited build sends
        // the request.
        if (parent.isSystemBusyRequestsPending()) {
            LOG.warn(String.format("avoid %s call to %s due to System busy on any table", PERF_OBJECT_INSTANCE_LIST_INFO_ITER, objectName));
            return;
        }
        super.build();
    }

    /**
     * True only when the message is non-null and contains all three fragments, matched
     * case-sensitively, unlike the tests in filterDsee. A message with "System busy" but without
     * "have been pending for" returns false.
     */
    static boolean isErrorMessageSystemBusyRequestsPending(final String errorMessage) {
        return errorMessage != null && errorMessage.contains("System busy") && errorMessage.contains("requests on table") && errorMessage.contains("have been pending for");
    }
}

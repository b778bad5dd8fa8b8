/*
 * Runs qos-workload-get-iter and keeps only the workloads that describe a volume. Each kept
 * workload is added to the cluster model and registered as an instance of the workload_volume
 * performance object. update rejects a record for any of these: a system_defined or preset class,
 * an empty uuid, a non-empty lun, a vserver without a volume, or a non-empty file. Only records
 * passing every test reach addAsPerfInstance.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosVolumeWorkload;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

import org.apache.commons.lang3.StringUtils;

//Spec: Query the Cdot Infrastructure for QoS Volume Workloads configured
//      on the cluster
//      API datasource impact as follows:
//		qos-workload-get-iter
public class QosVolumeWorkloadBuilder extends ZapiIterBase<ZapiCluster> {

	static final String QOS_WORKLOAD_GET_ITER = "qos-workload-get-iter";

	QosVolumeWorkloadBuilder(ZapiCluster parent, ZapiClient client) {
		super(parent, client, RequestBuilder.requestBuilder(QOS_WORKLOAD_GET_ITER, client.getIteratorMaxRecords())
				.desiredAttrs(
						"qos-workload-info",
						"workload-class",
						"workload-name",
						"workload-uuid",
						"volume",
						"vserver",
						"lun",
						"file"));
	}

	QosVolumeWorkloadBuilder(PerfContext perfContext) {
		this(perfContext.cluster, perfContext.client);
	}

	static final String SYSTEM_DEFINED = "system_defined";
	static final String PRESET = "preset";

	void update() {
		String workloadClass = getVal("workload-class");
		// Built-in workload classes are skipped before any other field is read.
		if (SYSTEM_DEFINED.equals(workloadClass) || PRESET.equals(workloadClass)) {
			return;
		}
		String workloadName = getVal("workload-name");
		String workloadUuid = getVal("workload-uuid");
		// A record without a uuid is dropped before any model object is created.
		if (StringUtils.isEmpty(workloadUuid)) {
			return;
		}
		String workloadLun = getVal("lun");
		// LUN workloads are not volume workloads
		if (StringUtils.isNotEmpty(workloadLun)) {
			return;
		}
		String volume = getVal("volume");
		String vServer = getVal("vserver");
		// A blank volume is rejected only when a vserver is set. Volume "" with vserver "vs1"
		// returns here, but both empty continues to the file check.
		if (StringUtils.isEmpty(volume) && StringUtils.isNotEmpty(vServer)) {
			return;
		}

		// file workloads are not volume workloads either
		String file = getVal("file");
		if (StringUtils.isNotEmpty(file)) {
			return;
		}

		ZapiQosVolumeWorkload workload = parent.newQosVolumeWorkload();
		workload.setName(workloadName);
		workload.setUuid(workloadUuid);
		workload.setVolume(volume);
		workload.setvServer(vServer);
		workload.setWorkloadClass(workloadClass);

		parent.getQosVolumeWorkloads().addUnique(workload);

		// This runs only after the workload is added, so each registered perf instance has a
		// matching workload entry.
		addAsPerfInstance(workload);
	}

	void addAsPerfInstance(ZapiQosVolumeWorkload workload) {
		// Repeated calls get the same workload_volume object, so all instances collect under it.
		// Each instance carries the workload name and uuid.
		ZapiPerfObjectName workloadVolumes = parent.getOrCreatePerfObjName("workload_volume");

		ZapiPerfObjectInstance workloadInstance = workloadVolumes.newPerfInst();
		workloadInstance.addName(workload.getName());
		workloadInstance.setUuid(workload.getUuid());

		workloadVolumes.getPerfInstances().addUnique(workloadInstance);
	}
}

/*
 * Lists the feature identifiers that FeatureState records licensing, data and acquisition flags
 * for, and whose dependencies it links.
 */
package com.soltevo.sanscreen.server.product.shared.features.interfaces.data;

public enum Feature {
	SAN,
	ASSURANCE,
	PERFORMANCE,
	FIBRE_CHANNEL,
	ISCSI,
	STORAGE_VIRTUALIZATION,
	STORAGE_CLUSTERS,
	NAS,
	VM,
	FC_ASSURANCE,
	ISCSI_ASSURANCE,
	REQUEST,
	FILE_SYSTEM,
	ARRAY_PERFORMANCE,
	SWITCH_PERFORMANCE,
	VM_PERFORMANCE,
	STORAGE_VIRTUALIZATION_PERFORMANCE,
	CHANGES,
	HOST_COLLECTION,
}

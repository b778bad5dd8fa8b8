/*
 * Defines key types for internal volumes, qtrees and quotas. Each is a DefaultGuidSupplier built
 * from one value that KeyUtils.concat makes of its identifying parts. The numbered variants of one
 * entity take different identifiers: names, a volume instance UUID, or a qtree id. This lets an
 * object be keyed from whichever data is available. The order and number of parts given to concat
 * decide the key, so changing them changes the keys of existing objects.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import static com.google.common.base.Preconditions.checkNotNull;

import com.seldania.sanscreen.acquisition.schema.DefaultGuidSupplier;
import com.seldania.sanscreen.acquisition.schema.odata2.KeyUtils;
import com.seldania.sanscreen.acquisition.schema.odata2.Quota;

public class Keys {

	public static class InternalVolumeKey1 extends DefaultGuidSupplier {
		public InternalVolumeKey1(final String clusterName, String vServerName, String volumeName) {
			// checkNotNull throws NullPointerException for a null part, so no key is built from a
			// missing name.
			super(KeyUtils.concat(checkNotNull(clusterName), checkNotNull(vServerName), checkNotNull(volumeName)));
		}
	}

	public static class InternalVolumeKey2 extends DefaultGuidSupplier {
		public InternalVolumeKey2(final String clusterUuid, String volumeInstanceUuid) {
			super(KeyUtils.concat(checkNotNull(clusterUuid), checkNotNull(volumeInstanceUuid)));
		}
	}

	public static class QtreeKey1 extends DefaultGuidSupplier {
		public QtreeKey1(final String clusterUuid, String clusterName, String vServerName, String volumeName, String qtreeName) {
			super(KeyUtils.concat(checkNotNull(clusterUuid), checkNotNull(clusterName), checkNotNull(vServerName), checkNotNull(volumeName), checkNotNull(qtreeName)));
		}
	}

	public static class QtreeKey2 extends DefaultGuidSupplier {
		public QtreeKey2(final String clusterUuid, String volumeInstanceUuid, String qtreeName) {
			super(KeyUtils.concat(checkNotNull(clusterUuid), checkNotNull(clusterUuid), checkNotNull(volumeInstanceUuid), checkNotNull(qtreeName)));
		}
	}

	public static class QtreeKey3 extends DefaultGuidSupplier {
		public QtreeKey3(final String clusterUuid, String volumeInstanceUuid, String qtreeId) {
			// qtreeId is parsed with Long.parseLong, so "7" and "007" give the same key part and a
			// non-numeric id throws NumberFormatException.
			super(KeyUtils.concat(checkNotNull(clusterUuid), checkNotNull(volumeInstanceUuid), Long.parseLong(qtreeId)));
		}
	}

	public static class QuotaKey1 extends DefaultGuidSupplier {
		public QuotaKey1(final String clusterUuid, Quota.QuotaType quotaType, String clusterName, String vServerName, String volumeName, String qtreeName, String target) {
			// Quota.toUserOrGroupTarget turns the target into its key part according to quotaType.
			// The target itself is not null-checked before that call.
			super(KeyUtils.concat(checkNotNull(clusterUuid), checkNotNull(quotaType), checkNotNull(clusterName), checkNotNull(vServerName), checkNotNull(volumeName), checkNotNull(qtreeName), Quota.toUserOrGroupTarget(quotaType, target)));
		}
	}

	public static class QuotaKey2 extends DefaultGuidSupplier {
		public QuotaKey2(final String clusterUuid, Quota.QuotaType quotaType, String volumeInstanceUuid, String qtreeName, String target) {
			super(KeyUtils.concat(checkNotNull(clusterUuid), checkNotNull(quotaType), checkNotNull(clusterUuid), checkNotNull(volumeInstanceUuid), qtreeName, Quota.toUserOrGroupTarget(quotaType, target)));
		}
	}

	public static class QuotaKey3 extends DefaultGuidSupplier {
		public QuotaKey3(final String clusterUuid, Quota.QuotaType quotaType, String volumeInstanceUuid, String qtreeId, String target) {
			// Unlike QtreeKey3, qtreeId stays a string here, so "7" and "007" give different key
			// parts.
			super(KeyUtils.concat(checkNotNull(clusterUuid), checkNotNull(quotaType), checkNotNull(volumeInstanceUuid), checkNotNull(qtreeId), Quota.toUserOrGroupTarget(quotaType, target)));
		}
	}

}

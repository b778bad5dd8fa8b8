/*
 * Identity of a QtreeReplica, made of its source and target qtree ids; the record class is given
 * to the superclass.
 */
package com.seldania.sanscreen.server.dr.dataobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class QtreeReplicaKey extends Key<QtreeReplica> {
	private static final long serialVersionUID = 1L;
	
	private Long sourceQtreeId;
	private Long targetQtreeId;

	public QtreeReplicaKey(Long sourceQtreeId, Long targetQtreeId) {
		super(QtreeReplica.class);
		this.sourceQtreeId = sourceQtreeId;
		this.targetQtreeId = targetQtreeId;
	}

	/**
	 * Both ids must be non-null, since equals is called on each of them.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof QtreeReplicaKey)) {
			return false;
		}

		QtreeReplicaKey that = (QtreeReplicaKey) o;

		if (!sourceQtreeId.equals(that.sourceQtreeId)) {
			return false;
		}
		if (!targetQtreeId.equals(that.targetQtreeId)) {
			return false;
		}

		return true;
	}

	/**
	 * Mixes the two Long hashes with multiplier 29: source 2 and target 7 give 29 * 2 + 7 = 65.
	 */
	@Override
	public int hashCode() {
		int result = sourceQtreeId.hashCode();
		result = 29 * result + targetQtreeId.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "QtreeReplicaKey{" +
				"sourceQtreeId=" + sourceQtreeId +
				", targetQtreeId=" + targetQtreeId +
				'}';
	}
}

/*
 * Undirected key for a link between two ports. The constructor orders the pair so the larger id is
 * always the source, so either argument order yields the same key, equals and hashCode. A one-port
 * key pairs the port with the common null-id constant.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.google.common.base.Preconditions;
import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Connectivity;
import com.seldania.sanscreen.util.KeyCompareUtil;

public class ConnectivityKey extends Key<Connectivity> {

    private static final long serialVersionUID = 1L;
    private Long sourcePortId;
    private Long targetPortId;

    public ConnectivityKey(Long port1Id) {
        this(port1Id, CommonConstant.LONG_NULL_ID);
    }

    public ConnectivityKey(Long port1Id, Long port2Id) {
		super(Connectivity.class);
        // Both ids must be non-null, which also keeps the unboxing comparison below from throwing.
        // At most one id may equal the null-id constant.
        Preconditions.checkArgument(port1Id != null && port2Id != null,
                "Port ids can not be null");
		Preconditions.checkArgument(!CommonConstant.LONG_NULL_ID.equals(port1Id)
						|| !CommonConstant.LONG_NULL_ID.equals(port2Id),
				"Port ids can not be -1 at the same time");
		// Example: (5, 9) and (9, 5) both give source 9 and target 5. Equal ids fall to the else
		// branch, with the same result.
		if (port1Id > port2Id) {
            this.sourcePortId = port1Id;
            this.targetPortId = port2Id;
        } else {
            this.sourcePortId = port2Id;
            this.targetPortId = port1Id;
        }
    }

    /**
     * Casts the argument, so any other Key type throws ClassCastException. The source and target
     * comparisons are combined through KeyCompareUtil.
     */
    public int compareTo(Key o) {
        ConnectivityKey other = (ConnectivityKey) o;
        return KeyCompareUtil.compareAll(KeyCompareUtil.compare(sourcePortId, other.sourcePortId),
                KeyCompareUtil.compare(targetPortId, other.targetPortId));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ConnectivityKey that = (ConnectivityKey) o;

        if (!sourcePortId.equals(that.sourcePortId)) {
            return false;
        }
        if (!targetPortId.equals(that.targetPortId)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = sourcePortId.hashCode();
        result = 31 * result + targetPortId.hashCode();
        return result;
    }

    public Long getSourcePortId() {
        return sourcePortId;
    }

    /**
     * Writes the field directly, skipping the ordering and checks the constructor applies. It also
     * changes what equals and hashCode see.
     */
    public void setSourcePortId(Long sourcePortId) {
        this.sourcePortId = sourcePortId;
    }

    public Long getTargetPortId() {
        return targetPortId;
    }

    public void setTargetPortId(Long targetPortId) {
        this.targetPortId = targetPortId;
    }
}

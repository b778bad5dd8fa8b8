/*
 * Identifies a ZoneMember record by zone id, WWN and a boolean wwnType flag. equals requires all
 * three to match, and hashCode folds in the same three, so the same WWN with different flag values
 * gives two distinct keys.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ZoneMember;

public class ZoneMemberKey extends Key<ZoneMember> {
    private static final long serialVersionUID = 1L;
    private String            wwn;
    private Long              zoneId;
    private boolean           wwnType;


    public ZoneMemberKey(Long zoneId, String wwn, boolean wwnType) {
        super(ZoneMember.class);
        this.wwn = wwn;
        this.zoneId = zoneId;
        this.wwnType = wwnType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ZoneMemberKey)) return false;

        ZoneMemberKey zoneMemberKey = (ZoneMemberKey) o;

        return (this.wwnType == zoneMemberKey.wwnType) && this.wwn.equals(zoneMemberKey.wwn)
               && this.zoneId.equals(zoneMemberKey.zoneId);

    }

    @Override
    public int hashCode() {
        // Example: with WWN hash h and zone id 9, a true flag gives 29 * (29 * h + 9) + 1 and a
        // false flag gives the same value minus one.
        int result = this.wwn.hashCode();
        result = 29 * result + this.zoneId.hashCode();
        result = 29 * result + (this.wwnType ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ZoneMemberKey{" +
                "wwn='" + this.wwn + '\'' +
                ", zoneId=" + this.zoneId +
                ", wwnType=" + this.wwnType +
                '}';
    }

}

/*
 * Identifies a Quota history object by an internal volume id and a quota id, both checked non-null
 * in the constructor. equals compares both values, hashCode mixes them with multiplier 31, and
 * toGuid joins them with a colon.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import static com.google.common.base.Preconditions.checkNotNull;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas.Quota;

public class QuotaKey extends Key<Quota> {

   private static final long serialVersionUID = 1L;
   private final Long internalVolumeId;
   private final String quotaId;

   public QuotaKey(Long internalVolumeId, String quotaId) {
      super(Quota.class);
      this.internalVolumeId = checkNotNull(internalVolumeId);
      this.quotaId = checkNotNull(quotaId);
   }

   public Long getInternalVolumeId() {
      return internalVolumeId;
   }

   public String getQuotaId() {
      return quotaId;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;

      QuotaKey quotaKey = (QuotaKey) o;

      return internalVolumeId.equals(quotaKey.internalVolumeId) && quotaId.equals(quotaKey.quotaId);

   }

   @Override
   public int hashCode() {
      // Starts from the quota id hash and then folds in the volume id. For example, with quota
      // hash h and volume 5, Long.hashCode(5) is 5, so the result is 31*h + 5.
      int result = quotaId.hashCode();
      result = 31 * result + Long.hashCode(internalVolumeId);
      return result;
   }

   @Override
   public String toGuid() {
      // The leading "" makes + concatenate strings rather than add Long and char numerically. For
      // example, volume 7 and quota "q1" give "7:q1".
      return "" + internalVolumeId + ':' + quotaId;
   }
}

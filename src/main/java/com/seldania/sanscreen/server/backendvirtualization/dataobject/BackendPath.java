/*
 * Describes one backend path of a virtual disk, given by the disk id, the local and remote port
 * WWNs and a LUN, as an origin-scoped history object. The constructors take just the ids and path
 * fields, take the history fields as well, or copy another BackendPath. getKey turns the four path
 * fields into a BackendPathKey. The key's equals, hashCode and compareTo all use those same four
 * fields, so two paths with the same values map to equal keys.
 */
package com.seldania.sanscreen.server.backendvirtualization.dataobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

public class BackendPath extends OriginObject
{
   private static final long serialVersionUID = 1L;
   private Long              virtualDiskId;
   private String            localPortWwn;
   private String            remotePortWwn;
   private String            lun;

   /**
    * Leaves every field null, and it can be called only from inside the class.
    */
   private BackendPath()
   {
   }

   public BackendPath(Long id, // NOSONAR
                      Long originId,
                      Long virtualDiskId,
                      String localPortWwn,
                      String remotePortWwn,
                      String lun)
   {
      super(id, originId);
      this.virtualDiskId = virtualDiskId;
      this.localPortWwn = localPortWwn;
      this.remotePortWwn = remotePortWwn;
      this.lun = lun;
   }
   
   public BackendPath(Long id, // NOSONAR
                      Long originId,
                      Long virtualDiskId,
                      String localPortWwn,
                      String remotePortWwn,
                      String lun,
                      int changeId,
                      long startTime,
                      long endTime,
                      long createTime,
                      boolean isCreate,
                      boolean isTerminate)
   {
      super(id, originId, changeId,  startTime, endTime, createTime, isCreate, isTerminate);
      this.virtualDiskId = virtualDiskId;
      this.localPortWwn = localPortWwn;
      this.remotePortWwn = remotePortWwn;
      this.lun = lun;
   }

   /**
    * Copies the history fields through the getters and shares the other object's Long and String
    * references, which are immutable.
    */
   public BackendPath(final BackendPath other)
   {
      super(other.getId(), other.getOriginId(), other.getChangeId(), other.getStartTime(), other.getEndTime(),
            other.getCreateTime(), other.isCreate(), other.isTerminate());
      this.virtualDiskId = other.virtualDiskId;
      this.localPortWwn = other.localPortWwn;
      this.remotePortWwn = other.remotePortWwn;
      this.lun = other.lun;
   }

   /**
    * The argument is not read: the object is marked unchanged, and the result is whatever isUpdate
    * reports after that.
    */
   @Override
   public boolean update(OriginObject other)
   {
      // TODO add some compare
      setUnchanged();
      return isUpdate();
   }

   public Long getVirtualDiskId()
   {
      return virtualDiskId;
   }

   public String getLocalPortWwn()
   {
      return localPortWwn;
   }

   public String getRemotePortWwn()
   {
      return remotePortWwn;
   }

   public String getLun()
   {
      return lun;
   }

   @Override
   public BackendPathKey getKey()
   {
      // The key constructor asserts that all four values are non-null, so a path with any null
      // field fails here when assertions are enabled.
      return new BackendPathKey(virtualDiskId, localPortWwn, remotePortWwn, lun);
   }

   public static class BackendPathKey extends Key<BackendPath>
   {
      private static final long serialVersionUID = 1L;

      private Long              virtualDiskId;
      private String            localPortWwn;
      private String            remotePortWwn;
      private String            lun;

      /**
       * The asserts run only with assertions enabled; otherwise null values are stored, which
       * equals and hashCode tolerate but compareTo does not.
       */
      public BackendPathKey(final Long virtualDiskId,
                            final String localPortWwn,
                            final String remotePortWwn,
                            final String lun)
      {
         super(BackendPath.class);
         assert virtualDiskId != null;
         assert localPortWwn != null;
         assert remotePortWwn != null;
         assert lun != null;
         this.virtualDiskId = virtualDiskId;
         this.localPortWwn = localPortWwn;
         this.remotePortWwn = remotePortWwn;
         this.lun = lun;
      }

      /**
       * Compares the disk id, then the local WWN, then the remote WWN, then the LUN, and stops at
       * the first difference; strings compare case-sensitively, character by character. Passing a
       * Key of another type throws ClassCastException at the cast.
       */
      public int compareTo(Key o)
      {
         BackendPathKey other = (BackendPathKey) o;
         int virtualDiskIdCmp = virtualDiskId.compareTo(other.virtualDiskId);
         if (virtualDiskIdCmp != 0)
         {
            return virtualDiskIdCmp;
         }
         int localPortWwnCmp = localPortWwn.compareTo(other.localPortWwn);
         if (localPortWwnCmp != 0)
         {
            return localPortWwnCmp;
         }
         int remotePortWwnCmp = remotePortWwn.compareTo(other.remotePortWwn);
         if (remotePortWwnCmp != 0)
         {
            return remotePortWwnCmp;
         }
         int lunCmp = lun.compareTo(other.lun);
         if (lunCmp != 0)
         {
            return lunCmp;
         }
         return 0;
      }

      @Override
      public boolean equals(Object o)
      {
         if (this == o)
         {
            return true;
         }
         if ((o == null) || (getClass() != o.getClass()))
         {
            return false;
         }
         final BackendPathKey that = (BackendPathKey) o;
         // Each field is compared null-safely; the fields are checked in a different order from
         // hashCode, which does not change the result.
         return (virtualDiskId != null ? virtualDiskId.equals(that.virtualDiskId)
                                      : that.virtualDiskId == null)
                && (localPortWwn != null ? localPortWwn.equals(that.localPortWwn)
                                        : that.localPortWwn == null)
                && (lun != null ? lun.equals(that.lun) : that.lun == null)
                && (remotePortWwn != null ? remotePortWwn.equals(that.remotePortWwn)
                                         : that.remotePortWwn == null);
      }

      @Override
      public int hashCode()
      {
         // Uses the multiplier 29; for disk id 1 and all three strings "a" (hash 97) the steps are
         // 1, then 29*1+97=126, then 29*126+97=3751, then 29*3751+97=108876.
         int result = virtualDiskId != null ? virtualDiskId.hashCode() : 0;
         result = 29 * result + (localPortWwn != null ? localPortWwn.hashCode() : 0);
         result = 29 * result + (remotePortWwn != null ? remotePortWwn.hashCode() : 0);
         result = 29 * result + (lun != null ? lun.hashCode() : 0);
         return result;
      }
   }
}

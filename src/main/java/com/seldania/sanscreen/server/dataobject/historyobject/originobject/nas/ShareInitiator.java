/*
 * Records which initiator may reach a given share, and with what permission, as a history record
 * tied to a share and its storage. Its key, the nested ShareInitiatorKey, is built from the share
 * id and initiator name only, so a change of permission shows up as an update to the same record
 * rather than as a new one. update resets the change flag, compares the permission and reports
 * whether it differed. equals and hashCode cover all four data fields on top of the parent's.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

public class ShareInitiator extends OriginObject
{
   private static final long serialVersionUID = 1L;

   /** The share, this initiator has permission to access. */
   private Long shareId;

   /** The nas storage, the share belongs to. */
   private Long storageId;

   /** The initiator name. */
   private String initiator;

   /** The permissions defined for the initiator. */
   private String permission;

   private ShareInitiator()
   {
   }

   /**
    * Full constructor for records whose history bookkeeping is already known.
    */
   public ShareInitiator(Long id, Long originId,
                         Long shareId,
                         Long storageId,
                         String initiator,
                         String permission,
                         int changeId, long startTime, long endTime, long createTime,
                         boolean isCreate, boolean isTerminate)
   {
      super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);

      this.shareId = shareId;
      this.storageId = storageId;
      this.initiator = initiator;
      this.permission = permission;
   }


   public ShareInitiator(Long id,
                         Long originId,
                         Long shareId,
                         Long storageId,
                         String initiator,
                         String permission)
   {
      // Only the id and origin id reach the parent; the history fields are left as the parent sets
      // them.
      super(id, originId);
      this.shareId = shareId;
      this.storageId = storageId;
      this.initiator = initiator;
      this.permission = permission;
   }

   @Override
   public boolean update(OriginObject node)
   {
      // The argument must be a ShareInitiator, or the cast throws ClassCastException.
      ShareInitiator newNode = (ShareInitiator) node;
      return update(newNode.getPermission());
   }

   public boolean update(String permission)
   {
      // Reset first so the result describes only this comparison.
      setUnchanged();

      // equals is called on the stored permission, so that value must be non-null. A null new
      // value against a non-null stored one counts as a change. For example, a stored "read" and a
      // new "read,write" replaces the permission and returns true.
      if (!this.permission.equals(permission))
      {
         this.permission = permission;
         setUpdated();
      }
      return isUpdate();
   }

   @Override
   public Key getKey()
   {
      // Storage id and permission are left out, so the key identifies one initiator on one share.
      return new ShareInitiatorKey(shareId, initiator);
   }

   public Long getShareId()
   {
      return shareId;
   }

   public void setShareId(Long shareId)
   {
      this.shareId = shareId;
   }

   public Long getStorageId()
   {
      return storageId;
   }

   public void setStorageId(Long storageId)
   {
      this.storageId = storageId;
   }

   public String getInitiator()
   {
      return initiator;
   }

   public void setInitiator(String initiator)
   {
      this.initiator = initiator;
   }

   public String getPermission()
   {
      return permission;
   }

   public void setPermission(String permission)
   {
      this.permission = permission;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      ShareInitiator that = (ShareInitiator) o;

      // These calls dereference each field directly, so all four fields are expected to be
      // non-null when comparing.
      if (!initiator.equals(that.initiator)) return false;
      if (!permission.equals(that.permission)) return false;
      if (!shareId.equals(that.shareId)) return false;
      if (!storageId.equals(that.storageId)) return false;

      return true;
   }

   @Override
   public int hashCode()
   {
      // Mirrors equals: the same four fields are folded with the factor 31 onto the parent's hash.
      int result = super.hashCode();
      result = 31 * result + shareId.hashCode();
      result = 31 * result + storageId.hashCode();
      result = 31 * result + initiator.hashCode();
      result = 31 * result + permission.hashCode();
      return result;
   }

   /**
    * Lookup key for a ShareInitiator. Two keys are equal when share id and initiator both match,
    * and either field may be null.
    */
   public static class ShareInitiatorKey extends Key<ShareInitiator>
   {
      private static final long serialVersionUID = 1L;

      private Long shareId;
      private String initiator;

      public ShareInitiatorKey(Long shareId, String initiator)
      {
         super(ShareInitiator.class);
         this.shareId = shareId;
         this.initiator = initiator;
      }

      public Long getShareId()
      {
         return shareId;
      }

      public void setShareId(Long shareId)
      {
         this.shareId = shareId;
      }

      public String getInitiator()
      {
         return initiator;
      }

      public void setInitiator(String initiator)
      {
         this.initiator = initiator;
      }

      @Override
      public boolean equals(Object o)
      {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;

         ShareInitiatorKey that = (ShareInitiatorKey) o;

         if (initiator != null ? !initiator.equals(that.initiator) : that.initiator != null)
            return false;
         if (shareId != null ? !shareId.equals(that.shareId) : that.shareId != null)
            return false;

         return true;
      }

      @Override
      public int hashCode()
      {
         // Example: a share id of 5 and a null initiator give 5, then 31 * 5 + 0 = 155.
         int result = shareId != null ? shareId.hashCode() : 0;
         result = 31 * result + (initiator != null ? initiator.hashCode() : 0);
         return result;
      }
   }
}

/*
 * Models a qtree synchronization between two storages that are identified by IP address, as a
 * child node of a Storage. The constructor hands both qtree ids to the superclass and rejects
 * missing IPs. It then builds an immutable key from the parent's storage key, both IPs and both
 * qtree ids. Marshalling writes the inherited attributes first and then the two IP attributes. The
 * nested key gives ordering, equality and hashing over those same five fields, so instances can be
 * stored and looked up in keyed collections.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public class RemoteQtreeStorageSynchronization extends QtreeStorageSynchronization {
   private final String sourceStorageIP;
   private final String targetStorageIP;

   private final RemoteQtreeStorageSynchronizationKey key;

   RemoteQtreeStorageSynchronization (Storage parent, String sourceStorageIP, String sourceQtreeId, String targetStorageIP, String targetQtreeId)
         throws SchemaException {
      super(parent, sourceQtreeId, targetQtreeId);

      // The check must come after super(...), which Java requires to run first, and it relies on
      // the superclass for getNodeName(). An empty string is rejected just like null, so
      // getSourceStorageIP and getTargetStorageIP never return a null or empty value.
      if (sourceStorageIP == null || sourceStorageIP.length() == 0 ||
          targetStorageIP == null || targetStorageIP.length() == 0) {
         throw new SchemaException(getNodeName() + " Type requires non-null SourceStorageIP and TargetStorageIP");
      }
      this.sourceStorageIP = sourceStorageIP;
      this.targetStorageIP = targetStorageIP;

      // The parent's key is part of this key, so two synchronizations with the same IPs and qtree
      // ids under different storages get distinct keys.
      this.key = new RemoteQtreeStorageSynchronizationKey(parent.getKey(), sourceStorageIP, sourceQtreeId, targetStorageIP, targetQtreeId);
   }

   @Override
   public final RemoteQtreeStorageSynchronizationKey getKey() {
      return key;
   }

   /**
    * The source storage IP.
    *
    * @return the source storage IP.
    */
   public final String getSourceStorageIP() {
      return sourceStorageIP;
   }


   /**
    * The target storage IP.
    *
    * @return the target storage IP.
    */
   public final String getTargetStorageIP() {
      return targetStorageIP;
   }

   /**
    * Adds attributes to the given writer.
    *
    * @param writer the writer to which the attributes are written.
    * @throws IOException thrown if there is an issue writing the attributes out to the writer.
    */
   @Override
   protected void marshallAttributes(Writer writer) throws IOException {
      // The inherited attributes come first, so in the output SourceStorageIp and TargetStorageIp
      // follow whatever the superclass writes.
      super.marshallAttributes(writer);
      addAttribute(writer, "SourceStorageIp", sourceStorageIP);
      addAttribute(writer, "TargetStorageIp", targetStorageIP);
   }

   public static final class RemoteQtreeStorageSynchronizationKey implements Key<RemoteQtreeStorageSynchronizationKey> {
      private final Storage.StorageKey storageKey;
      private final String sourceStorageIP;
      private final String sourceQtreeId;
      private final String targetStorageIP;
      private final String targetQtreeid;

      public RemoteQtreeStorageSynchronizationKey (final Storage.StorageKey storageKey, final String sourceStorageIP, final String sourceQtreeId,
                                                   final String targetStorageIP, final String targetQtreeid) {
         this.storageKey = storageKey;
         this.sourceStorageIP = sourceStorageIP;
         this.sourceQtreeId = sourceQtreeId;
         this.targetStorageIP = targetStorageIP;
         this.targetQtreeid = targetQtreeid;
      }

      @Override
      public final int compareTo(RemoteQtreeStorageSynchronizationKey o) {
         // Compares field by field and returns the first nonzero result, in the order storage key,
         // source qtree id, target qtree id, source IP, target IP. This is not the constructor's
         // argument order. Example: with equal storage keys and source qtree ids "a" and "b", the
         // result is negative without the IPs being looked at. Each field must be non-null here,
         // because each one is dereferenced directly.
         int i = storageKey.compareTo(o.getStorageKey());
         if (i!=0) return i;
         i = getSourceQtreeId().compareTo(o.getSourceQtreeId());
         if (i!=0) return i;
         i = getTargetQtreeid().compareTo(o.getTargetQtreeid());
         if (i!=0) return i;
         i = getSourceStorageIP().compareTo(o.getSourceStorageIP());
         if (i!=0) return i;
         return getTargetStorageIP().compareTo(o.getTargetStorageIP());
      }

      @SuppressWarnings("SimplifiableIfStatement")
      @Override
      public final boolean equals (Object o) {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;

         RemoteQtreeStorageSynchronizationKey that = (RemoteQtreeStorageSynchronizationKey) o;

         // Compares each field with a null-tolerant check, so two keys with a null in the same
         // field still count as equal. The fields are the same five that compareTo and hashCode
         // use; only their order differs.
         if (sourceStorageIP != null ? !sourceStorageIP.equals(that.sourceStorageIP) : that.sourceStorageIP != null) return false;
         if (sourceQtreeId != null ? !sourceQtreeId.equals(that.sourceQtreeId) : that.sourceQtreeId != null) return false;
         if (storageKey != null ? !storageKey.equals(that.storageKey) : that.storageKey != null) return false;
         if (targetStorageIP != null ? !targetStorageIP.equals(that.targetStorageIP) : that.targetStorageIP != null) return false;
         if (targetQtreeid != null ? !targetQtreeid.equals(that.targetQtreeid) : that.targetQtreeid != null) return false;

         return true;
      }

      @Override
      public final int hashCode() {
         // Each step multiplies by 29 and adds the next field's hash, and a null field adds 0. It
         // uses the same fields as equals, so equal keys always hash alike.
         int result = storageKey != null ? storageKey.hashCode() : 0;
         result = 29 * result + (sourceStorageIP != null ? sourceStorageIP.hashCode() : 0);
         result = 29 * result + (sourceQtreeId != null ? sourceQtreeId.hashCode() : 0);
         result = 29 * result + (targetStorageIP != null ? targetStorageIP.hashCode() : 0);
         result = 29 * result + (targetQtreeid != null ? targetQtreeid.hashCode() : 0);
         return result;
      }

      @Override
      public final String toString() {
         // Colon-joined, storage key first, then source IP, source qtree id, target IP and target
         // qtree id. Unlike compareTo, the IPs are interleaved with the qtree ids. A null storage
         // key would throw here, because toString() is called on it directly.
         return storageKey.toString()+":"+sourceStorageIP+":"+sourceQtreeId+":"+targetStorageIP+":"+targetQtreeid;
      }

      /**
       * Returns the associated key for the storage object.
       *
       * @return an associated key for the storage object.
       *
       * @see Storage.StorageKey
       */
      public final Storage.StorageKey getStorageKey () {
         return storageKey;
      }

      public final String getSourceQtreeId() {
         return sourceQtreeId;
      }

      public final String getTargetQtreeid () {
         return targetQtreeid;
      }

      public final String getSourceStorageIP () {
         return sourceStorageIP;
      }

      public final String getTargetStorageIP () {
         return targetStorageIP;
      }
   }
}

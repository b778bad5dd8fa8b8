package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

/**
 * A volume synchronization whose ends are identified by storage IP. It can also carry protocol
 * endpoint references.
 */
public class RemoteStorageSynchronization extends StorageSynchronization {
   private final String sourceStorageIP;
   private final String targetStorageIP;

   private final ProtocolEndPointRefs protocolEndPointRefs;
   private final RemoteStorageSynchronizationKey key;

   /**
    * Creates a new RemoteStorageSynchronization instance as a child of the given parent.
    *
    * @param parent         the parent storage device.
    * @param sourceStorageIP string - the source storage IP address. not null or empty.
    * @param sourceVolume   string - the source volume identifier.
    * @param targetStorageIP string - the target storage IP address. not null or empty.
    * @param targetVolume   string - the target volume identifier.
    * @throws SchemaException if sourceStorageIP or targetStorageIP is null or empty
    */
   RemoteStorageSynchronization (Storage parent, String sourceStorageIP, String sourceVolume, String targetStorageIP, String targetVolume)
         throws SchemaException {
      // The node name is fixed to StorageSynchronization. The remote form is told apart in the
      // output only by its SourceStorageIp and TargetStorageIp attributes.
      super(parent, "StorageSynchronization", sourceVolume, targetVolume);

      // This runs after super(...) so that getNodeName() is available. Empty IPs are rejected just
      // like null ones.
      if (sourceStorageIP == null || sourceStorageIP.length() == 0 ||
          targetStorageIP == null || targetStorageIP.length() == 0) {
         throw new SchemaException(getNodeName() + " Type requires non-null SourceStorageIP and TargetStorageIP");
      }
      this.sourceStorageIP = sourceStorageIP;
      this.targetStorageIP = targetStorageIP;

      // The endpoint reference map is created with this node as its parent before the key is
      // built.
      this.protocolEndPointRefs = new ProtocolEndPointRefs(this);
      // The key holds the parent storage key, both IPs and both volumes, so the same volume pair
      // to different IPs gives different keys.
      this.key = new RemoteStorageSynchronizationKey(parent.getKey(), sourceStorageIP, sourceVolume, targetStorageIP, targetVolume);
   }

   @Override
   public final RemoteStorageSynchronizationKey getKey() {
      return key;
   }

   public final ProtocolEndPointRefs getProtocolEndPointRefs () { return protocolEndPointRefs; }

   /**
    * Creates a local protocol endpoint reference using the given id and adds it to this StorageSynchronization.
    *
    * @param id the id of the local protocol endpoint reference to be created.
    * @return the newly created protocol endpoint reference with the given id.
    * @throws SchemaException if the id is null.
    */
   public final ProtocolEndPointRef createProtocolEndPointRef (String id) throws SchemaException {
      // The new reference gets this synchronization as its parent.
      return new ProtocolEndPointRef(this, id);
   }

   public final String getSourceStorageIP() { return sourceStorageIP; }
   public final String getTargetStorageIP () { return targetStorageIP; }

   /**
    * Adds attributes to the given writer.
    *
    * @param writer the writer to which the attributes are written.
    * @throws IOException thrown if there is an issue writing the attributes out to the writer.
    */
   @Override
   protected void marshallAttributes(Writer writer) throws IOException {
      // Superclass attributes come first, then the fixed attribute sequence below.
      super.marshallAttributes(writer);
      addAttribute(writer, "SourceVolume", getSource());
      addAttribute(writer, "TargetVolume", getTarget());
      String mode = getMode();
      // Mode falls back to the enum name when no free-text mode is set, while ModeEnum always
      // comes from the enum. getModeEnum() must therefore be non-null.
      addAttribute(writer, "Mode", mode!=null ? mode : getModeEnum().name());
      addAttribute(writer, "ModeEnum", getModeEnum().name());
      String val = getState();
      // State follows the same rule as Mode: free text if set, otherwise the enum name.
      // getStateEnum() must be non-null.
      addAttribute(writer, "State", val!=null ? val : getStateEnum().name());
      addAttribute(writer, "StateEnum", getStateEnum().name());
      addAttribute(writer, "SourceStorageIp", sourceStorageIP);
      addAttribute(writer, "TargetStorageIp", targetStorageIP);
      addAttribute(writer, "Technology", getTechnology());
   }

   /**
    * Writes all the children to the given writer.
    *
    * @param writer the writer to which the children are written.
    * @throws IOException     thrown if there is an issue writing the children out to the writer.
    * @throws SchemaException thrown if there is an issue with the nodes themselves.
    */
   @Override
   protected void marshallChildren (Writer writer, int tabs) throws IOException, SchemaException {
      // Endpoint references are written only when the parent storage reports the DR package as
      // installed; otherwise they stay in memory and are left out of the output.
      // super.marshallChildren is not called, so these references are the only children written
      // here.
      if (getParent().isDrPackageInstalled()) {
         addAllChildren(writer, protocolEndPointRefs.values(), tabs);
      }
   }


   /**
    * RemoteStorageSynchronization Key class.
    */
   public static final class RemoteStorageSynchronizationKey implements Key<RemoteStorageSynchronizationKey> {
      private final Storage.StorageKey storageKey;
      private final String sourceStorageIP;
      private final String sourceVolume;
      private final String targetStorageIP;
      private final String targetVolume;

      public RemoteStorageSynchronizationKey (final Storage.StorageKey storageKey, final String sourceStorageIP, final String sourceVolume,
                                              final String targetStorageIP, final String targetVolume) {
         this.storageKey = storageKey;
         this.sourceStorageIP = sourceStorageIP;
         this.sourceVolume = sourceVolume;
         this.targetStorageIP = targetStorageIP;
         this.targetVolume = targetVolume;
      }

      @Override
      public final int compareTo (RemoteStorageSynchronizationKey o) {
         // The order is storage key, source volume, target volume, source IP, then target IP. This
         // expects non-null fields, while equals and hashCode also accept null.
         int i = storageKey.compareTo(o.getStorageKey());
         if (i!=0) return i;
         i = getSourceVolume().compareTo(o.getSourceVolume());
         if (i!=0) return i;
         i = getTargetVolume().compareTo(o.getTargetVolume());
         if (i!=0) return i;
         i = getSourceStorageIP().compareTo(o.getSourceStorageIP());
         if (i!=0) return i;
         return getTargetStorageIP().compareTo(o.getTargetStorageIP());
      }

      @Override
      public final boolean equals (Object o) {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;

         RemoteStorageSynchronizationKey that = (RemoteStorageSynchronizationKey) o;

         if (sourceStorageIP != null ? !sourceStorageIP.equals(that.sourceStorageIP) : that.sourceStorageIP != null) return false;
         if (sourceVolume != null ? !sourceVolume.equals(that.sourceVolume) : that.sourceVolume != null) return false;
         if (storageKey != null ? !storageKey.equals(that.storageKey) : that.storageKey != null) return false;
         if (targetStorageIP != null ? !targetStorageIP.equals(that.targetStorageIP) : that.targetStorageIP != null) return false;
         if (targetVolume != null ? !targetVolume.equals(that.targetVolume) : that.targetVolume != null) return false;

         return true;
      }

      @Override
      public final int hashCode() {
         // Uses the same five fields as equals with multiplier 29, so equal keys give equal
         // hashes.
         int result = storageKey != null ? storageKey.hashCode() : 0;
         result = 29 * result + (sourceStorageIP != null ? sourceStorageIP.hashCode() : 0);
         result = 29 * result + (sourceVolume != null ? sourceVolume.hashCode() : 0);
         result = 29 * result + (targetStorageIP != null ? targetStorageIP.hashCode() : 0);
         result = 29 * result + (targetVolume != null ? targetVolume.hashCode() : 0);
         return result;
      }

      @Override
      public final String toString() {
         // The format is storage:sourceIP:sourceVolume:targetIP:targetVolume.
         return storageKey.toString()+":"+sourceStorageIP+":"+sourceVolume+":"+targetStorageIP+":"+targetVolume;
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

      public final String getSourceVolume() {
         return sourceVolume;
      }

      public final String getTargetVolume () {
         return targetVolume;
      }

      public final String getSourceStorageIP () {
         return sourceStorageIP;
      }

      public final String getTargetStorageIP () {
         return targetStorageIP;
      }
   }
}

/*
 * Models the RDF pairing of a device with a remote device as an "RDFPair" XML node, keyed by the
 * device key, remote device name, remote Symmetrix id and local role. Two nested enums turn
 * display strings into typed values through static reverse-lookup maps, returning UNKNOWN for null
 * or unmatched text. The state enum also maps each state onto the schema's
 * StorageSynchronizationState. The identity fields are fixed in the constructor, while type, state
 * and local RA group are set afterwards. The synchronization state is held for callers but is not
 * among the marshalled attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageSynchronizationState;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class SymmetrixRDFPair extends XMLNode<SymmetrixDevice> {
   /**
    * Part of the pair's key, so the same remote device recorded under two different local roles
    * yields two separate pairs.
    */
   public static enum RDFRole {
      R1,
      R2,
      OTHER
   }

   public static enum SynchronizationType {
      ASYNCHRONOUS ("Asynchronous"),
      SYNCHRONOUS  ("Synchronous"),
      SEMI_SYNCHRONOUS ("Semi-Synchronous"),
      ADAPTIVE_COPY("Adaptive Copy"),
      UNKNOWN("UNKNOWN");
      private final String displayStr;
      /**
       * Matching is exact and case-sensitive. For example, "Adaptive Copy" gives ADAPTIVE_COPY,
       * while "adaptive copy" falls through to UNKNOWN.
       */
      private static Map<String, SymmetrixRDFPair.SynchronizationType> reverseLookup = new HashMap<>();
      static {
         for(SymmetrixRDFPair.SynchronizationType s : SymmetrixRDFPair.SynchronizationType.values()){
            // Every display string here is distinct, so no constant is overwritten and each one
            // can be reached by lookup.
            reverseLookup.put(s.getDisplayStr(), s);
         }
      }

      SynchronizationType(String displayStr) {
         this.displayStr = displayStr;
      }

      public String getDisplayStr() {
         return displayStr;
      }

      /**
       * Never returns null. Null input, unmatched input and the literal "UNKNOWN" all give
       * UNKNOWN.
       */
      public static SymmetrixRDFPair.SynchronizationType reverseLookup(String displayStr) {
         if (displayStr == null) {
            return UNKNOWN;
         }

         if(reverseLookup.containsKey(displayStr)) {
            return reverseLookup.get(displayStr);
         }
         else {
            return UNKNOWN;
         }
      }
   }

   /**
    * The mapping to the schema state is many-to-one. "Suspended", "Partitioned", "Invalid" and
    * "Transmit Idle" all become FAILED, and "Synchronized", "R1 Updated", "Consistent" and
    * "ActiveActive" all become SYNCRONIZED.
    */
   public static enum SynchronizationState {
      SYNC_IN_PROGRESS("SyncInProg", StorageSynchronizationState.IN_PROGRESS_SYNCHRONIZING),
      SYNCHRONIZED("Synchronized", StorageSynchronizationState.SYNCRONIZED),
      SPLIT("Split", StorageSynchronizationState.SPLIT),
      FAILED_OVER("Failed Over", StorageSynchronizationState.FAILED_OVER),
      R1_UPDATED("R1 Updated", StorageSynchronizationState.SYNCRONIZED),
      /**
       * Maps to a restoring state, unlike SYNC_IN_PROGRESS, which maps to synchronizing.
       */
      R1_UPDATE_IN_PROGRESS("R1 UpdInProg", StorageSynchronizationState.IN_PROGRESS_RESTORING),
      SUSPENDED("Suspended", StorageSynchronizationState.FAILED),
      PARTITIONED("Partitioned", StorageSynchronizationState.FAILED),
      MIXED("Mixed", StorageSynchronizationState.UNKNOWN),
      INVALID("Invalid", StorageSynchronizationState.FAILED),
      CONSISTENT("Consistent", StorageSynchronizationState.SYNCRONIZED),
      TRANSMIT_IDLE("Transmit Idle", StorageSynchronizationState.FAILED),
      ACTIVE_ACTIVE("ActiveActive", StorageSynchronizationState.SYNCRONIZED),
      UNKNOWN("UNKNOWN", StorageSynchronizationState.UNKNOWN);

      /**
       * Java initialises enum constants before other statics, so this map is still null inside the
       * enum constructor and is filled only by the static block below.
       */
      private static Map<String, SymmetrixRDFPair.SynchronizationState> reverseLookup = new HashMap<>();
      static {
         for(SymmetrixRDFPair.SynchronizationState s : SymmetrixRDFPair.SynchronizationState.values()){
            reverseLookup.put(s.getDisplayStr(), s);
         }
      }

      private final String displayStr;
      private final StorageSynchronizationState SANscreenSyncSyncState;

      SynchronizationState(String displayStr, StorageSynchronizationState SANscreenSyncState) {
         this.displayStr = displayStr;
         this.SANscreenSyncSyncState = SANscreenSyncState;
      }

      public String getDisplayStr() {
         return displayStr;
      }

      public StorageSynchronizationState getSANscreenSyncSyncState() { return SANscreenSyncSyncState; }

      /**
       * Falls back to UNKNOWN on null or unmatched text, so callers can store the result directly
       * without a null check.
       */
      public static SymmetrixRDFPair.SynchronizationState reverseLookup(String displayStr) {
         if (displayStr == null) {
            return UNKNOWN;
         }

         if(reverseLookup.containsKey(displayStr)) {
            return reverseLookup.get(displayStr);
         }
         else {
            return UNKNOWN;
         }
      }
   }

   private final SymKey key;

   private final String remoteDeviceName;
   private final String remoteSymId;
   private final SymmetrixRDFPair.RDFRole localDeviceRole;
   private SynchronizationType synchronizationType;
   private SynchronizationState synchronizationState;
   private Integer localRaGroup;

   SymmetrixRDFPair(SymmetrixDevice parent, String remoteDeviceName, String remoteSymId, RDFRole localDeviceRole) {
      super(parent, "RDFPair");
      // Built from the device's key before the fields are assigned, since it depends only on the
      // constructor arguments.
      this.key = new SymKey(parent.getKey(), remoteDeviceName, remoteSymId, localDeviceRole);
      this.remoteDeviceName = remoteDeviceName;
      this.remoteSymId = remoteSymId;
      this.localDeviceRole = localDeviceRole;
   }

   public String getRemoteDeviceName() {
      return remoteDeviceName;
   }

   public String getRemoteSymId() {
      return remoteSymId;
   }

   public RDFRole getLocalDeviceRole() {
      return localDeviceRole;
   }

   public SynchronizationType getSynchronizationType() {
      return synchronizationType;
   }

   public void setSynchronizationType(SynchronizationType synchronizationType) {
      this.synchronizationType = synchronizationType;
   }

   public SynchronizationState getSynchronizationState() {
      return synchronizationState;
   }

   public void setSynchronizationState(SynchronizationState synchronizationState) {
      this.synchronizationState = synchronizationState;
   }

   public Integer getLocalRaGroup() {
      return localRaGroup;
   }

   public void setLocalRaGroup(Integer localRaGroup) {
      this.localRaGroup = localRaGroup;
   }

   @Override
   public SymKey getKey() {
      return key;
   }

   @Override
   protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
      addAttribute(writer, "localDeviceRole", localDeviceRole);
      addAttribute(writer, "remoteSymId", remoteSymId);
      addAttribute(writer, "remoteDeviceName", remoteDeviceName);
      // Type and RA group are written only once they are set. The synchronization state is not
      // written by this method at all.
      if (synchronizationType != null) {addAttribute(writer, "synchronizationType", synchronizationType);}
      if (localRaGroup != null) {addAttribute(writer, "localRaGroup", localRaGroup);}
   }

   /**
    * Pair identity. equals and hashCode accept nulls in all four fields and combine the hashes
    * with a multiplier of 29.
    */
   public static final class SymKey implements Key<SymmetrixRDFPair.SymKey> {
      private final SymmetrixDevice.SymKey symmetrixDeviceKey;
      private final String remoteDeviceName;
      private final String remoteSymId;
      private final SymmetrixRDFPair.RDFRole localDeviceRole;

      public SymKey(SymmetrixDevice.SymKey symmetrixDeviceKey, String remoteDeviceName, String remoteSymId, SymmetrixRDFPair.RDFRole localDeviceRole) {
         this.symmetrixDeviceKey = symmetrixDeviceKey;
         this.remoteDeviceName = remoteDeviceName;
         this.remoteSymId = remoteSymId;
         this.localDeviceRole = localDeviceRole;
      }

      public SymmetrixDevice.SymKey getSymmetrixDeviceKey() {
         return symmetrixDeviceKey;
      }

      public String getRemoteDeviceName() {
         return remoteDeviceName;
      }

      public String getRemoteSymId() {
         return remoteSymId;
      }

      public RDFRole getLocalDeviceRole() {
         return localDeviceRole;
      }

      @Override
      public final boolean equals(Object o) {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;

         SymmetrixRDFPair.SymKey that = (SymmetrixRDFPair.SymKey) o;

         if (symmetrixDeviceKey != null ? !symmetrixDeviceKey.equals(that.symmetrixDeviceKey) : that.symmetrixDeviceKey != null)
            return false;
         if (remoteDeviceName != null ? !remoteDeviceName.equals(that.remoteDeviceName) : that.remoteDeviceName != null)
            return false;
         if (remoteSymId != null ? !remoteSymId.equals(that.remoteSymId) : that.remoteSymId != null) return false;
         // Enum equality here amounts to identity, since each constant is a single instance.
         if (localDeviceRole != null ? !localDeviceRole.equals(that.localDeviceRole) : that.localDeviceRole != null) return false;

         return true;
      }

      @Override
      public final int hashCode() {
         int result = symmetrixDeviceKey != null ? symmetrixDeviceKey.hashCode() : 0;
         result = 29 * result + (remoteDeviceName != null ? remoteDeviceName.hashCode() : 0);
         result = 29 * result + (remoteSymId != null ? remoteSymId.hashCode() : 0);
         result = 29 * result + (localDeviceRole != null ? localDeviceRole.hashCode() : 0);
         return result;
      }

      @Override
      public int compareTo(SymmetrixRDFPair.SymKey otherKey) {
         // Orders by remote Symmetrix id, then remote device name, then role, then device key. All
         // four must be non-null for the comparison.
         int i = remoteSymId.compareTo(otherKey.remoteSymId);
         if (i != 0) return i;
         i = remoteDeviceName.compareTo(otherKey.remoteDeviceName);
         if (i != 0) return i;
         // Enum comparison follows declaration order, so R1 sorts before R2, and R2 before OTHER.
         i = localDeviceRole.compareTo(otherKey.localDeviceRole);
         if (i != 0) return i;
         return symmetrixDeviceKey.compareTo(otherKey.symmetrixDeviceKey);
      }

      @Override
      public String toString() { return symmetrixDeviceKey.toString() + ":" + remoteSymId + ":" + remoteDeviceName + ":" + localDeviceRole; }
   }
}

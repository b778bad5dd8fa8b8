/*
 * Models one RDF link of a director as an "RDFConnection" XML node. Its identity combines the
 * owning director's key, the local RA group and WWN, and the remote RA group and WWN. These
 * identity values are fixed at construction, while the remote Symmetrix id, remote RA and remote
 * director id are set afterwards. Marshalling always writes the local fields and writes each
 * remote field only when it is non-null. The key's ordering accepts missing remote values but not
 * missing local ones.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class SymmetrixRDFConnection extends XMLNode<SymmetrixDirector> {
   private final SymKey key;

   private final String localWWN;
   /**
    * The remote RA group and remote WWN may be null. Both marshalling and key ordering handle that
    * case.
    */
   private final Integer localRaGroup;
   private final String remoteWWN;
   private final Integer remoteRaGroup;
   private String remoteSymId;
   private String remoteRa;
   private String remoteDirectorId;

   /**
    * Accepts only an RDF director as parent, even though the node's declared parent type is the
    * general director.
    */
   SymmetrixRDFConnection(SymmetrixRDFDirector parent, Integer localRaGroup, String localWWN, Integer remoteRaGroup, String remoteWWN) {
      super(parent, "RDFConnection");
      this.localWWN = localWWN;
      this.localRaGroup = localRaGroup;
      this.remoteRaGroup = remoteRaGroup;
      this.remoteWWN = remoteWWN;
      // SymmetrixRDFDirector.getOrCreateRemoteConnection builds an equal key from the same four
      // values to find existing connections, so both places must pass them in the order group,
      // WWN, group, WWN.
      this.key = new SymKey(parent.getKey(), localRaGroup, localWWN, remoteRaGroup, remoteWWN);
   }

   @Override
   public SymKey getKey() {
      return key;
   }

   public String getRemoteSymId() {
      return remoteSymId;
   }

   public void setRemoteSymId(String remoteSymId) {
      this.remoteSymId = remoteSymId;
   }

   public String getRemoteRa() {
      return remoteRa;
   }

   public void setRemoteRa(String remoteRa) {
      this.remoteRa = remoteRa;
   }

   public String getLocalWWN() {
      return localWWN;
   }

   public String getRemoteWWN() {
      return remoteWWN;
   }

   public Integer getLocalRaGroup() {
      return localRaGroup;
   }

   public Integer getRemoteRaGroup() {
      return remoteRaGroup;
   }

   public String getRemoteDirectorId() {
      return remoteDirectorId;
   }

   public void setRemoteDirectorId(String remoteDirectorId) {
      this.remoteDirectorId = remoteDirectorId;
   }

   @Override
   protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
      // Local fields are written unconditionally. Each remote field is skipped when null, so a
      // connection with no known far end produces only localWWN and localRaGroup.
      addAttribute(writer, "localWWN", localWWN);
      addAttribute(writer, "localRaGroup", localRaGroup);
      if (remoteWWN != null) { addAttribute(writer, "remoteWWN", remoteWWN); }
      if (remoteSymId != null) { addAttribute(writer, "remoteSymId", remoteSymId); }
      if (remoteRa != null) { addAttribute(writer, "remoteRa", remoteRa); }
      if (remoteRaGroup != null) { addAttribute(writer, "remoteRaGroup", remoteRaGroup); }
      if (remoteDirectorId != null) { addAttribute(writer, "remoteDirectorId", remoteDirectorId); }
   }

   /**
    * Connection identity. equals and hashCode treat all five fields with null tolerance, and two
    * nulls count as equal.
    */
   public static final class SymKey implements Key<SymKey> {
      private final SymDirectorKey directorKey;
      private final String localWWN;
      private final Integer localRAGroup;
      private final String remoteWWN;
      private final Integer remoteRAGroup;

      public SymKey(SymDirectorKey portKey, Integer localRAGroup, String localWWN, Integer remoteRAGroup, String remoteWWN) {
         this.directorKey = portKey;
         this.localWWN = localWWN;
         this.localRAGroup = localRAGroup;
         this.remoteWWN = remoteWWN;
         this.remoteRAGroup = remoteRAGroup;
      }

      public SymDirectorKey getDirectorKey() {
         return directorKey;
      }

      public String getLocalWWN() {
         return localWWN;
      }

      public Integer getLocalRAGroup() {
         return localRAGroup;
      }

      public String getRemoteWWN() {
         return remoteWWN;
      }

      public Integer getRemoteRAGroup() {
         return remoteRAGroup;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;

         SymKey symKey = (SymKey) o;

         if (directorKey != null ? !directorKey.equals(symKey.directorKey) : symKey.directorKey != null) return false;
         if (localRAGroup != null ? !localRAGroup.equals(symKey.localRAGroup) : symKey.localRAGroup != null) return false;
         if (localWWN != null ? !localWWN.equals(symKey.localWWN) : symKey.localWWN != null) return false;
         if (remoteRAGroup != null ? !remoteRAGroup.equals(symKey.remoteRAGroup) : symKey.remoteRAGroup != null)
            return false;
         if (remoteWWN != null ? !remoteWWN.equals(symKey.remoteWWN) : symKey.remoteWWN != null) return false;

         return true;
      }

      @Override
      public int hashCode() {
         // Standard 31-multiplier combination over director key, local WWN, local group, remote
         // WWN and remote group, with 0 used for any null field.
         int result = directorKey != null ? directorKey.hashCode() : 0;
         result = 31 * result + (localWWN != null ? localWWN.hashCode() : 0);
         result = 31 * result + (localRAGroup != null ? localRAGroup.hashCode() : 0);
         result = 31 * result + (remoteWWN != null ? remoteWWN.hashCode() : 0);
         result = 31 * result + (remoteRAGroup != null ? remoteRAGroup.hashCode() : 0);
         return result;
      }

      @Override
      public int compareTo(SymKey otherKey) {
         // Orders by local RA group, then local WWN, then remote WWN, then remote RA group, then
         // director key. The local fields and the director key must be non-null, or a
         // NullPointerException results.
         int i = localRAGroup.compareTo(otherKey.localRAGroup);
         if (i != 0) return i;
         i = localWWN.compareTo(otherKey.localWWN);
         if (i != 0) return i;
         // A null remote value sorts before a non-null one. For example, this remoteWWN null
         // against another key's "X" gives -1, and both null gives 0, so comparison moves on to
         // the remote RA group.
         if (remoteWWN != null) i = otherKey.remoteWWN == null ? 1 : remoteWWN.compareTo(otherKey.remoteWWN);
         else                   i = otherKey.remoteWWN != null ? -1 : 0;
         if (i != 0) return i;
         if (remoteRAGroup != null) i = otherKey.remoteRAGroup == null ? 1 : remoteRAGroup.compareTo(otherKey.remoteRAGroup);
         else                       i = otherKey.remoteRAGroup != null ? -1 : 0;
         if (i != 0) return i;
         return directorKey.compareTo(otherKey.directorKey);
      }

      @Override
      public String toString() { return directorKey.toString() + ":" + localRAGroup + ":" + localWWN; }
   }
}

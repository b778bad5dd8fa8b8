/*
 * Records which IO group a virtual disk is reached through, as a cluster-owned XML node whose key
 * is the cluster key plus disk id and whose four fields are written as attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class IbmSvcVDiskAccess extends XMLNode<IbmSvcCluster> {
   private final Key key;
   private final String vDiskName;
   private final String ioGroupId, ioGroupName;

   IbmSvcVDiskAccess(IbmSvcCluster parent, String vDiskId, String vDiskName, String ioGroupId, String ioGroupName) {
      super(parent, "VDiskAccess");
      // The IO group is not part of the key, so a second access for the same disk id collides with
      // the first in IbmSvcVDiskAccesses.
      this.key = new Key(parent.getKey(), vDiskId);
      this.vDiskName = vDiskName;
      this.ioGroupId = ioGroupId;
      this.ioGroupName = ioGroupName;
   }

   @Override
   public Key getKey() {
      return key;
   }

   @Override
   protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
      super.marshallAttributes(writer);
      addAttribute(writer, "vDiskId",    key.vDiskId);
      addAttribute(writer, "vDiskName",  vDiskName);
      addAttribute(writer, "ioGroupId",  ioGroupId);
      addAttribute(writer, "ioGroupName",ioGroupName);
   }

   /**
    * Unlike the disk key, equals and hashCode dereference both parts directly, so both must be
    * non-null; the key value is the cluster key value, a dot, then the disk id.
    */
   public final static class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<Key> {
      private final IbmSvcCluster.Key clusterKey;
      private final String vDiskId;

      public Key(IbmSvcCluster.Key clusterKey, String vDiskId) {
         this.clusterKey = clusterKey;
         this.vDiskId = vDiskId;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;

         Key key = (Key) o;

         if (!clusterKey.equals(key.clusterKey)) return false;
         if (!vDiskId.equals(key.vDiskId)) return false;

         return true;
      }

      @Override
      public int hashCode() {
         int result = clusterKey.hashCode();
         result = 31 * result + vDiskId.hashCode();
         return result;
      }

      @Override
      public int compareTo(Key o) {
         // Sorts by disk id as strings, then by cluster key.
         int i = vDiskId.compareTo(o.vDiskId);
         if (i != 0) return i;
         return clusterKey.compareTo(o.clusterKey);
      }

      @Override
      public String getKeyValue() {
         return clusterKey.getKeyValue() + "." + vDiskId;
      }
   }
}

/*
 * Holds one virtual disk copy of a cluster as an XML node keyed by a copy id alone. Its disk name,
 * copy id and capacity fields are kept as the raw strings set after construction and are written
 * out as attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

public class IbmSvcVDiskCopy extends XMLNode<IbmSvcCluster> {

   private final Key key;
   private String compressedCopy;
   private String uncompressedUsedCapacity;
   private String usedCapacity;
   private String vdiskName;
   private String copyId;

   public void setVdiskName(String vdiskName) {
      this.vdiskName = vdiskName;
   }

   public void setCopyId(String copyId) {
      this.copyId = copyId;
   }

   public String getVdiskName() {
      return vdiskName;
   }

   public String getCopyId() {
      return copyId;
   }

   IbmSvcVDiskCopy(IbmSvcCluster parent, String diskCopyId) {
      // The node name is the class's simple name, "IbmSvcVDiskCopy".
      super(parent, IbmSvcVDiskCopy.class.getSimpleName());
      // Unlike the other keys here, this one holds no cluster key, so two copies with the same
      // diskCopyId collide in the cluster's map.
      this.key = new Key(diskCopyId);
   }

   @Override
   public Key getKey() {
      return key;
   }

   public String getCompressedCopy() {
      return compressedCopy;
   }

   public void setCompressedCopy(String compressedCopy) {
      this.compressedCopy = compressedCopy;
   }

   public String getUncompressedUsedCapacity() {
      return uncompressedUsedCapacity;
   }

   public void setUncompressedUsedCapacity(String uncompressedUsedCapacity) {
      this.uncompressedUsedCapacity = uncompressedUsedCapacity;
   }

   public String getUsedCapacity() {
      return usedCapacity;
   }

   public void setUsedCapacity(String usedCapacity) {
      this.usedCapacity = usedCapacity;
   }

   @Override
   protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
      super.marshallAttributes(writer);
      // id is the key value, which is the bare diskCopyId; copyId is the separate field from
      // setCopyId and may differ from it or be unset.
      addAttribute(writer, "id", getKey().getKeyValue());
      addAttribute(writer, "compressedCopy", compressedCopy);
      addAttribute(writer, "uncompressedUsedCapacity", uncompressedUsedCapacity);
      addAttribute(writer, "usedCapacity", usedCapacity);
      addAttribute(writer, "vdiskName", vdiskName);
      addAttribute(writer, "copyId", copyId);
   }

   /**
    * compareTo needs a non-null id, while equals and hashCode, going through Objects, also accept
    * null.
    */
   public static final class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<Key> {
      final String diskCopyId;

      public Key(String diskCopyId) {
         this.diskCopyId = diskCopyId;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;
         Key key = (Key) o;
         return Objects.equals(diskCopyId, key.diskCopyId);
      }

      @Override
      public int hashCode() {
         return Objects.hash(diskCopyId);
      }

      @Override
      public String getKeyValue() {
         return diskCopyId;
      }

      @Override
      public int compareTo(Key o) {
         // Plain string order, so "10" sorts before "2".
         return diskCopyId.compareTo(o.diskCopyId);
      }
   }
}

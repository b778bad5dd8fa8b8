/*
 * Models one port of a director as a "Port" XML node whose identity is the parent director's key
 * plus the port WWN. The constructor fixes the key and reads the version from the director's
 * parent, and that version later decides whether masking status comes from the VCM or the ACLX
 * state. The other attributes are filled in through setters after construction. Marshalling writes
 * them with a name built from the director key and port number, then nests the iSCSI logins under
 * an "IscsiLogins" element.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class SymmetrixPort extends XMLNode<SymmetrixDirector> {
   private final SymKey key;

   /**
    * Created with the port itself, so getSymmetrixIscsiLogins never returns null and
    * marshallChildren always has a collection to write.
    */
   private final SymmetrixIscsiLogins symmetrixIscsiLogins = new SymmetrixIscsiLogins(this);
   private final String portWWN;
   private String nodeWWN;
   private Integer portNumber;
   private String vcmState;
   private String aclxState;
   private String iscsiName;
   private String iscsiIpAddress;
   /**
    * Taken from the director's parent once, at construction; it must be non-null because
    * getMaskingEnabled unboxes it for a numeric comparison.
    */
   private final Integer symmetrixVersion;

   SymmetrixPort(SymmetrixDirector parent, String portWWN) {
      super(parent, "Port");
      this.portWWN = portWWN;
      // Combining the director key with the WWN keeps ports that share a WWN under different
      // directors distinct.
      this.key = new SymKey(parent.getKey(), this.portWWN);
      symmetrixVersion = parent.getParent().getVersion();
   }

   public String getPortWWN() {
      return portWWN;
   }

   public String getNodeWWN() {
      return nodeWWN;
   }

   public void setNodeWWN(String nodeWWN) {
      this.nodeWWN = nodeWWN;
   }

   public Integer getPortNumber() {
      return portNumber;
   }

   public void setPortNumber(Integer portNumber) {
      this.portNumber = portNumber;
   }

   /**
    * Versions at or below the thin-provision threshold are judged by vcmState, later ones by
    * aclxState. Only the exact, case-sensitive string "Enabled" gives true; null or any other text
    * gives false.
    */
   public Boolean getMaskingEnabled() {
      if (symmetrixVersion <= SymmetrixInstance.THIN_PROVISION_SUPPORTED_MICROCODE_VERSION) {
         return vcmState != null && "Enabled".equals(vcmState);
      } else {
         return aclxState != null && "Enabled".equals(aclxState);
      }
   }

   public String getVcmState() {
      return vcmState;
   }

   public void setVcmState(String vcmState) {
      this.vcmState = vcmState;
   }

   public String getAclxState() {
      return aclxState;
   }

   public void setAclxState(String aclxState) {
      this.aclxState = aclxState;
   }

   /**
    * Computed on every call, so it reflects the latest port number; an unset port number makes the
    * name end in "Port: null".
    */
   public String getName() {
      return key.directorKey.getFormattedId() + " Port: " + portNumber;
   }

   public String getIscsiName() {
      return iscsiName;
   }

   public void setIscsiName(String iscsiName) {
      this.iscsiName = iscsiName;
   }

   public String getIscsiIpAddress() {
      return iscsiIpAddress;
   }

   public void setIscsiIpAddress(String iscsiIpAddress) {
      this.iscsiIpAddress = iscsiIpAddress;
   }

   public SymmetrixIscsiLogins getSymmetrixIscsiLogins() {
      return symmetrixIscsiLogins;
   }

   public SymmetrixIscsiLogin createSymmetrixIscsiLogin(String iScsiName) {
      return new SymmetrixIscsiLogin(this, iScsiName);
   }

   @Override
   public SymKey getKey() {
      return key;
   }

   @Override
   protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
      // name is derived here rather than stored, so it is produced from the director key and port
      // number at marshalling time.
      addAttribute(writer, "name", getName());
      addAttribute(writer, "portWWN", portWWN);
      addAttribute(writer, "nodeWWN", nodeWWN);
      addAttribute(writer,"portNumber", portNumber);
      addAttribute(writer, "vcmState", vcmState);
      addAttribute(writer, "aclxState", aclxState);
      addAttribute(writer, "iscsiName", iscsiName);
      addAttribute(writer, "iscsiIpAddress", iscsiIpAddress);
   }

   @Override
   protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
      addAllChildrenUnderNode(writer, "IscsiLogins", symmetrixIscsiLogins.values(), tabs);
   }

   /**
    * Port identity. equals and hashCode accept null fields, but compareTo needs both the WWN and
    * the director key to be non-null.
    */
   public static final class SymKey implements Key<SymKey> {
      private final SymDirectorKey directorKey;
      private final String wwn;

      public SymKey(SymDirectorKey directorKey, String wwn) {
         this.directorKey = directorKey;
         this.wwn = wwn;
      }

      public SymDirectorKey getDirectorKey() {
         return directorKey;
      }

      public String getWWN() {
         return wwn;
      }

      @Override
      public final boolean equals(Object o) {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;

         SymKey that = (SymKey) o;

         if (directorKey != null ? !directorKey.equals(that.directorKey) : that.directorKey != null) return false;
         if (wwn != null ? !wwn.equals(that.wwn) : that.wwn != null) return false;

         return true;
      }

      @Override
      public final int hashCode() {
         int result = directorKey != null ? directorKey.hashCode() : 0;
         // Multiplier 29 mixes the two hashes; for example, a director hash of 1 and a WWN hash of
         // 2 give 29*1+2 = 31.
         result = 29 * result + (wwn != null ? wwn.hashCode() : 0);
         return result;
      }

      @Override
      public int compareTo(SymKey otherKey) {
         // Sorts by WWN first and uses the director key only to break ties, so ports with equal
         // WWNs under different directors still order consistently.
         int i = wwn.compareTo(otherKey.wwn);
         if (i != 0) return i;
         return directorKey.compareTo(otherKey.directorKey);
      }

      @Override
      public String toString() { return directorKey.toString() + ":" + wwn; }
   }
}

/*
 * Represents one share on a FileShare, identified by its name and its protocol. It holds an
 * optional description, a sorted set of host strings and a keyed collection of initiators. Callers
 * fill the hosts through getHosts and add initiators through createShareInitiator. Marshalling
 * writes the name normalized according to its protocol, the protocol, the description and the
 * hosts as a comma-separated list, then the initiators grouped under a ShareInitiators element.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class Share extends XMLNode<FileShare> {
   private final ShareKey shareKey;
   private String description;
   private final SortedSet<String> hosts;

   private final ShareInitiators initiators;

   public Share (FileShare parent, String shareName, ShareType protocol) throws SchemaException {
      super(parent, "Share");

      // Checked here so that the caller gets a SchemaException naming the node, instead of a
      // NullPointerException from ShareKey's requireNonNull.
      if (shareName == null || protocol == null) {
         throw new SchemaException(getNodeName() + " Type requires non-null name and protocol");
      }
      this.shareKey = new ShareKey(parent.getKey(), shareName, protocol);
      this.initiators = new ShareInitiators(this);
      // A TreeSet keeps the hosts sorted and free of duplicates. Example: adding "b", "a" and "a"
      // leaves ["a", "b"], which is written as "a,b".
      this.hosts = new TreeSet<>();
   }

   public ShareInitiators getInitiators () {
      return initiators;
   }

   public String getShareName () {
      return shareKey.getShareName();
   }

   public ShareType getProtocol () {
      return shareKey.getProtocol();
   }

   /**
    * Returns the live set, not a copy; callers add hosts to it directly, and those changes show up
    * in the next marshalling.
    */
   public SortedSet<String> getHosts () {
      return hosts;
   }

   /**
    * Returns the Key associated with this share.
    *
    * @return the ShareKey associated with this share.
    */
   @Override
   public ShareKey getKey () {
      return shareKey;
   }

   /**
    * @return the nas share description
    */
   public String getDescription () {
      return description;
   }

   /**
    * @param description the description to be stored.
    */
   public void setDescription (String description) {
      this.description = description;
   }

   public ShareInitiator createShareInitiator (String initiator) throws SchemaException {
      return new ShareInitiator(this, initiator);
   }

   /**
    * Delegates to the single-argument overload first, so a null initiator throws before any
    * permission is set.
    */
   public ShareInitiator createShareInitiator (String initiator, String permission) throws SchemaException {
      ShareInitiator shareInitiator = createShareInitiator(initiator);
      shareInitiator.setPermission(permission);
      return shareInitiator;
   }

   @Override
   protected void marshallAttributes (Writer writer) throws IOException {
      // Only CIFS shares ask the normalizer for CIFS handling; every NFS share passes false.
      addAttribute(writer, "Name", NasShareUtils.normalizeNasShareName(getShareName(), getProtocol() == ShareType.CIFS));
      addAttribute(writer, "Protocol", getProtocol());
      addAttribute(writer, "Description", description);
      addAttribute(writer, "IPInterfaces", getHostsAsFormattedString());
   }

   @Override
   protected void marshallChildren (Writer writer, int tabs) throws IOException, SchemaException {
      // The inherited children are written before the ShareInitiators group.
      super.marshallChildren(writer, tabs);
      addAllChildrenUnderNode(writer, "ShareInitiators", initiators.values(), tabs);
   }

   private String getHostsAsFormattedString() {
      // Joins the sorted hosts with commas; an empty set gives an empty string.
      return StringUtils.join(hosts, ',');
   }

   /**
    * The display text equals each constant's own name. Declaration order puts NFS before CIFS, and
    * ShareKey.compareTo relies on that order.
    */
   public enum ShareType {
      NFS ("NFS"),
      CIFS ("CIFS");

      private final String name;

      ShareType (String name) {
         this.name = name;
      }

      @Override
      public String toString() {
         return name;
      }
   }

   public static final class ShareKey implements Key<ShareKey> {
      final FileShare.ShareKey fileShareKey;
      final String shareName;
      final ShareType protocol;

      public ShareKey (FileShare.ShareKey fileShareKey, String shareName, ShareType protocol) {
         // All three parts are required non-null, which lets compareTo and hashCode dereference
         // them without checks.
         this.fileShareKey = Objects.requireNonNull (fileShareKey);
         this.shareName = Objects.requireNonNull (shareName);
         this.protocol = Objects.requireNonNull (protocol);
      }

      public FileShare.ShareKey getFileShareKey () {
         return fileShareKey;
      }

      public String getShareName () {
         return shareName;
      }

      public ShareType getProtocol () {
         return protocol;
      }

      @Override
      public int compareTo (ShareKey o) {
         // Orders by share name, then by protocol in enum declaration order, then by the parent
         // file share key. Example: "data"/NFS sorts before "data"/CIFS.
         int cmp = shareName.compareTo(o.shareName);
         if (cmp != 0) {
            return cmp;
         }
         cmp = protocol.compareTo(o.protocol);
         if (cmp != 0) {
            return cmp;
         }
         return fileShareKey.compareTo(o.fileShareKey);
      }

      @Override
      public boolean equals (Object o) {
         if (this == o) {
            return true;
         }
         if (o == null || getClass() != o.getClass()) {
            return false;
         }

         ShareKey shareKey = (ShareKey) o;

         // Uses the same three fields as compareTo and hashCode, so these methods agree on which
         // keys are equal.
         if (!Objects.equals(fileShareKey, shareKey.fileShareKey)) {
            return false;
         }
         if (!Objects.equals(shareName, shareKey.shareName)) {
            return false;
         }
         return Objects.equals(protocol, shareKey.protocol);
      }

      @Override
      public int hashCode() {
         int result = shareName.hashCode();
         result = 31 * result + fileShareKey.hashCode();
         result = 31 * result + protocol.hashCode();
         return result;
      }

      @Override
      public String toString() {
         // Leaves out the file share key, so shares with the same name and protocol under
         // different file shares print alike.
         return shareName + ":" + protocol;
      }
   }
}

/*
 * Represents one initiator entry under a Share. Its identity is the initiator string alone, and
 * the permission is optional mutable data that is not part of the key. Marshalling writes the
 * Initiator and Permission attributes. The nested key orders, compares and hashes only by the
 * initiator, so two entries with the same initiator collide in a keyed collection even if their
 * permissions differ.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

/**
 * ShareInitiator class.
 */
public class ShareInitiator extends XMLNode<Share> {
   private final ShareInitiatorKey initiatorKey;
   private String permission;

   protected ShareInitiator (Share parent, String initiator)
         throws SchemaException {
      super(parent, "ShareInitiator");

      // Gives a SchemaException naming the node, instead of the NullPointerException that
      // ShareInitiatorKey would raise.
      if (initiator == null) {
         throw new SchemaException(getNodeName() + " Type requires non-null initiator.");
      }
      initiatorKey = new ShareInitiatorKey(initiator);
   }

   public String getInitiator () {
      return initiatorKey.getInitiator();
   }

   public String getPermission () {
      return permission;
   }

   public void setPermission (String permission) {
      this.permission = permission;
   }

   /**
    * Returns the Key associated with this share initiator.
    *
    * @return the key associated with this share initiator.
    */
   @Override
   public ShareInitiatorKey getKey () {
      return initiatorKey;
   }

   @Override
   protected void marshallAttributes (Writer writer) throws IOException {
      addAttribute(writer, "Initiator", getInitiator());
      addAttribute(writer, "Permission", permission);
   }

   public static final class ShareInitiatorKey implements Key<ShareInitiatorKey> {
      private final String initiator;

      public ShareInitiatorKey (String initiator) {
         this.initiator = Objects.requireNonNull (initiator);
      }

      public String getInitiator () {
         return initiator;
      }

      @Override
      public int compareTo (ShareInitiatorKey o) {
         // Uses case-sensitive String ordering, so "B" sorts before "a".
         return getInitiator().compareTo(o.getInitiator());
      }

      @Override
      public boolean equals (Object obj) {
         if (obj == this) {
            return true;
         }

         // Requires the exact same class, not a subclass, so equality stays symmetric.
         return (obj != null) && (obj.getClass() == getClass()) &&
                initiator.equals(((ShareInitiatorKey) obj).initiator);
      }

      @Override
      public int hashCode() {
         return initiator.hashCode();
      }
   }
}

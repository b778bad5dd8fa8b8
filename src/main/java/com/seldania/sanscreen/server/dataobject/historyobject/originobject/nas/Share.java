/*
 * Holds one file share as a history record. Its name, file share id and protocol form its identity
 * key, while its description and visible interface list may change between samples. Constructors
 * either take full history bookkeeping (change id, times, create and terminate flags) or only the
 * id and origin id, and the copy constructor routes through the full one. The update methods reset
 * the change flag, overwrite the mutable fields that differ and report whether anything changed,
 * so a freshly collected share can be compared against the stored one.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ShareKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObjectWithExtendedData;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.TechnologyType;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class Share extends OriginObjectWithExtendedData implements Serializable
{
   private static final long serialVersionUID = 1L;   
   /**
    * Splits on any run of commas and whitespace, so "a, b  c" yields a, b and c. A separator at
    * the very start leaves an empty first element, while trailing separators add nothing.
    */
   public static final Pattern COMMA_PATTERN = Pattern.compile("[,\\s]+");
   
   /** Name of the share. */
   private String name;    
   /** File share id. */
   private Long fileShareId;
   /** The protocol type. */
   private TechnologyType protocol;
   /** The separated list of ip addresses this share is visible on. */
   private String ipInterfaces;
   /** An admin provided description. */
   private String description;
  
   private Share()
   {      
   }
   
   /**
    * Used when a record's history fields are already known; each value is passed on unchanged.
    */
   public Share(Long id, Long originId,
                String name,  Long fileShareId, TechnologyType protocol, String ipInterfaces, String description,
                int changeId, long startTime, long endTime, long createTime,
                boolean isCreate, boolean isTerminate)    
   {
      super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
      
      this.name = name;
      this.fileShareId = fileShareId;
      this.protocol = protocol;
      this.ipInterfaces = ipInterfaces;
      this.description = description;
   }

   /**
    * Passes only the id and origin id to the parent, leaving the history fields as the parent sets
    * them.
    */
   public Share(Long id, Long originId,
                String name, Long fileShareId, TechnologyType protocol, String ipInterfaces, String description)    
   {
      super(id, originId);
      
      this.name = name;
      this.fileShareId = fileShareId;
      this.protocol = protocol;
      this.ipInterfaces = ipInterfaces;
      this.description = description;
   }
   
   /**
    * Copies every field, including the history flags, by delegating to the full constructor; the
    * strings and the enum are shared, which is harmless because they are immutable.
    */
   public Share(Share share)
   {
      this(share.getId(), share.getOriginId(),
           share.getName(), share.getFileShareId(), share.getProtocol(), share.getIpInterfaces(), share.getDescription(),
           share.getChangeId(), share.getStartTime(), share.getEndTime(), share.getCreateTime(),
           share.isCreateRecord(), share.isTerminateRecord());
   }
   
  
   @Override
   public boolean update(OriginObject newObject)
   {
      // Callers must pass a Share; any other OriginObject fails this cast with a
      // ClassCastException.
      Share share = (Share) newObject;
      return update(share.getDescription(), share.getIpInterfaces());
   }
   
   /**
    * Returns true when description or ipInterfaces differed from the given values. The current
    * values are compared null-safely, so either may be null here.
    */
   public boolean update(String description, String ipInterfaces)
   {
      // Clears the change flag first so the return value reflects only this comparison and not an
      // earlier update.
      setUnchanged();

      // Description
      if (this.description != null ? !this.description.equals(description) : description != null)
      {
         this.description = description;
         setUpdated();
      }
      
      // ipInterfaces
      if (this.ipInterfaces != null ? !this.ipInterfaces.equals(ipInterfaces) : ipInterfaces != null) 
      {
         this.ipInterfaces = ipInterfaces;
         setUpdated();
      }
      // Name, file share id and protocol are never touched here because they make up the key
      // returned by getKey.
      return isUpdate();
   }
   

   public String getName()
   {
      return name;   
   }   
   
   public void setName(String name)
   {
      this.name = name;
   }

   public Long getFileShareId()
   {
      return fileShareId;
   }

   public void setFileShareId(Long fileShareId)
   {
      this.fileShareId = fileShareId;
   }

   public TechnologyType getProtocol()
   {
      return protocol;
   }

   public void setProtocol(TechnologyType protocol)
   {
      this.protocol = protocol;
   }
   public String getIpInterfaces()
   {
      return ipInterfaces;
   }

   public void setIpInterfaces(String ipInterfaces)
   {
      this.ipInterfaces = ipInterfaces;
   }
   /**
    * Calls split directly on the stored string, so ipInterfaces must be non-null here; the
    * returned list is fixed-size, and elements cannot be added to it or removed from it.
    */
   public List<String> getIpInterfaceList()
   {
      return Arrays.asList(COMMA_PATTERN.split(getIpInterfaces()));
   }
   
   
   public String getDescription()
   {
      return description;   
   }
   
   public void setDescription(String description)
   {
      this.description = description;
   }
   

   @Override
   public Key getKey()
   {
      // Identity depends only on name, file share id and protocol, so two shares with the same
      // three values map to the same key even if their descriptions differ.
      return new ShareKey(name, fileShareId, protocol);
   }   

  
   @Override
   public boolean equals(Object o)
   {
      if (this == o) return true;
      // Using getClass rather than instanceof means an instance of a subclass never equals a
      // Share.
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      Share share = (Share) o;

      if (description != null ? !description.equals(share.description) : share.description != null) return false;
      if (fileShareId != null ? !fileShareId.equals(share.fileShareId) : share.fileShareId != null) return false;
      if (name != null ? !name.equals(share.name) : share.name != null) return false;
      // The protocol enum is compared by reference, which is sufficient for enum constants.
      if (protocol != share.protocol) return false;
      if (ipInterfaces != null ? !ipInterfaces.equals(share.ipInterfaces) : share.ipInterfaces != null) return false;

      return true;
   }

   @Override
   public int hashCode()
   {
      // Combines the same fields that equals checks, with null contributing 0, so equal shares
      // hash equally.
      int result = super.hashCode();
      result = 31 * result + (name != null ? name.hashCode() : 0);
      result = 31 * result + (fileShareId != null ? fileShareId.hashCode() : 0);
      result = 31 * result + (protocol != null ? protocol.hashCode() : 0);
      result = 31 * result + (ipInterfaces != null ? ipInterfaces.hashCode() : 0);
      result = 31 * result + (description != null ? description.hashCode() : 0);
      return result;
   }

   @Override
   public ObjectType getObjectType()
   {
      return ObjectType.SHARE;
   }
}

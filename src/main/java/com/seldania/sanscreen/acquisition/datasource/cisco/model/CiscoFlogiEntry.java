/*
 * Models one fabric login on a switch interface, identified within its parent's collection by VSAN
 * index and login index. Setters fill in the port and node WWNs, FCID and duplicate flag, and
 * checkIntegrity validates the keys and WWNs. getNameServerEntry goes from the interface to that
 * interface's own parent to find the VSAN. It then cross-checks the name server entry for the same
 * port WWN against this interface's WWN.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.common.Fcid;
import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable2;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import org.apache.commons.lang3.StringUtils;

public class CiscoFlogiEntry extends BaseModelChild<CiscoIf> implements Keyable2<Integer, Long> {

   private static final PrefixLogger logger = PrefixLogger.getLogger(CiscoFlogiEntry.class);

   private static final long serialVersionUID = 1L;

   @NodeAttribute
   private int vsanIndex = 0;
   @NodeAttribute 
   private Long nxLoginIndex;

   // WWN of the logged-in Nx_Port
   @NodeAttribute
   private String nxPortName = null;
   // node WWN of the logged-in Nx_Port
   @NodeAttribute
   private String nxPortNodeName = null;
   @NodeAttribute
   private Fcid nxPortFcid = null;
   // flag which indicates if this is a duplicate entry of another FLOGI entry
   @NodeAttribute
   private boolean duplicate = false;

   /**
    * Package-private, so entries are created only from this package; fields keep their defaults
    * (VSAN index 0, null login index) until set.
    */
   CiscoFlogiEntry(CiscoIf parent) {
      super(CiscoFlogiEntry.class.getSimpleName(), parent);
   }

   public int getVsanIndex() {
      return vsanIndex;
   }

   /**
    * The lookup uses the parent of the parent interface, and getNameServerEntry treats a null
    * result as no matching VSAN.
    */
   public CiscoVsan getVsan() {
      return getParent().getParent().getVsans().get(vsanIndex);
   }

   void setVsanIndex(int vsanIndex) {
      this.vsanIndex = vsanIndex;
   }

   /**
    * Returns the VSAN's name server entry for nxPortName only if it is valid and its fabric port
    * WWN equals the parent interface's WWN, otherwise null. A node WWN mismatch is only logged and
    * the entry is still returned. A missing VSAN is logged, while a missing or non-matching entry
    * returns null without logging.
    */
   public CiscoNameServerEntry getNameServerEntry() {

      CiscoVsan vsan = getVsan();
      if (vsan != null) {
         CiscoNameServerEntry nameServerEntry = vsan.getNameServerEntriesByPortWwn().get(nxPortName);
         if (nameServerEntry != null) {
            if (nameServerEntry.isValid()) {
               if (StringUtils.equals(
                  nameServerEntry.getFabricPortName(),
                  getParent().getWwn())) {
                  String nodeName = nameServerEntry.getServerNodeName();
                  if (!StringUtils.equals(nxPortNodeName, nodeName)) {
                     logger.warn("Mismatch between FLOGI node WWN "
                                 + nxPortNodeName
                                 + " and name server entry node WWN "
                                 + nodeName
                                 + " for FLOGI entry: "
                                 + this);
                  }
                  return nameServerEntry;
               }
            }
         }
      } else {
         logger.warn("No matching VSAN " + vsanIndex + " found for FLOGI entry " + this);
      }
      return null;
   }

   public void setNxLoginIndex(long nxLoginIndex) {
      this.nxLoginIndex = nxLoginIndex;
   }

   public Long getNxLoginIndex() {
      return nxLoginIndex;
   }

   public void setNxPortNodeName(String nxPortNodeName) {
      this.nxPortNodeName = nxPortNodeName;
   }

   public String getNxPortNodeName() {
      return nxPortNodeName;
   }

   public void setNxPortName(String nxPortName) {
      this.nxPortName = nxPortName;
   }

   public String getNxPortName() {
      return nxPortName;
   }

   public Fcid getNxPortFcid() {
      return nxPortFcid;
   }

   public void setNxPortFcid(Fcid nxPortFcid) {
      this.nxPortFcid = nxPortFcid;
   }

   public boolean isDuplicate() {
      return duplicate;
   }

   public void setDuplicate(boolean duplicate) {
      this.duplicate = duplicate;
   }

   @Override
   public final String toString() {
      // Used in the warnings logged by getNameServerEntry; unset WWNs print as null, for example
      // null@null.
      return nxPortName + '@' + nxPortNodeName;
   }

   /**
    * getKey1 and getKey2 give the VSAN index and login index that key this entry; getKey2 stays
    * null until setNxLoginIndex is called.
    */
   @Override
   public Integer getKey1() {
      return vsanIndex;
   }

   @Override
   public Long getKey2() {
      return nxLoginIndex;
   }

   @Override
   public void checkIntegrity() throws IntegrityException {
      // Checks run in order and stop at the first failure.
      if (!CiscoVsan.isValidVsanIndex(vsanIndex)) {
         throw new IntegrityException("Invalid VSAN index: " + vsanIndex);
      }

      // Must come before the range check, because the shift unboxes nxLoginIndex and would throw
      // NullPointerException on null.
      if (nxLoginIndex == null) {
         throw new IntegrityException("Undefined index");
      }
      // the index must fit into an unsigned 32-bit value
      if ((nxLoginIndex >>> 32) != 0) {
         // Reached when any bit above the lowest 32 is set: 4294967296 >>> 32 is 1, and any
         // negative value shifts to nonzero, so only 0 to 4294967295 pass.
         throw new IntegrityException("Invalid index value: " + nxLoginIndex);
      }

      if (!WwnUtil.isValidWWN(nxPortName, true, true)) {
         throw new IntegrityException("Invalid logged-in Nx_Port WWN: " + nxPortName);
      }

      if (!WwnUtil.isValidWWN(nxPortNodeName, true, true)) {
         throw new IntegrityException("Invalid remote port WWN: " + nxPortNodeName);
      }
   }
}

/*
 * Holds the VirtualVolume nodes of one 3PAR instance, keyed by VolumeKey, through the NodeMap base
 * class. It adds two things: a fixed block of explanatory text that maps CLI column headers to the
 * attribute and child names VirtualVolume writes, and a lookup from volume name to key built from
 * the stored volumes.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.datasource.inserv.model.VirtualVolume.VolumeKey;
import com.seldania.sanscreen.acquisition.schema.NodeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains the VirtualVolume objects of a 3PAR instance.
 */
public class VirtualVolumes extends NodeMap<InServ3PARInstance, VolumeKey, VirtualVolume> {

  /**
   * Each entry is one line of text; several CLI headers can feed the same attribute (for example
   * 'AdmMB' and 'Adm/Rsvd' both become saTotalMB), so changing an attribute name in
   * VirtualVolume's marshalling means updating the matching lines here.
   */
  private static final String[] comments = new String[] { "VirtualVolumes",
      "For clarity, some headers have different node names from the CLI output",
      "CLI header     ->  xml node name       description",
      "'Type'         -> 'rawType'            Indicates the copy type of virtual volume and can be one of the following",
      "'Prov'         -> 'rawProvisioning'    The provisioning for the VV.",
      "               -> 'type'               An enumerated type as determined by the raw type and raw provisioning",
      "'CopyOf'       -> 'baseVolumeId'       Displays the virtual volume from which the copy was made.",
      "               -> 'replicaIds'         ids of volumes that are copies of this volume, calculated by iterating over all virtual volumes",
      "'Rd'           -> 'rwMode'             Indicates whether the virtual volume is read/write (RW) or read-only (RO).",
      "'AdmMB'        -> 'saTotalMB'          The snapshot administration space in megabytes.",
      "'Adm/Rsvd'     -> 'saTotalMB'          (version 2.3.1+)",
      "'RAdmMB'       -> 'saRawMB'            The raw snapshot administration space in megabytes.",
      "'Adm/RawRsvd'  -> 'saRawMB'            (version 2.3.1+)",
      "'SnapMB'       -> 'sdTotalMB'          The snapshot data space in megabytes.",
      "'Snp/Rsvd'     -> 'saTotalMB'          (version 2.3.1+)",
      "'RSnapMB'      -> 'sdRawMB'            The raw snapshot dataspace in megabytes.",
      "'Snp/RawRsvd'  -> 'sdRawMB'            (version 2.3.1+)",
      "'userMB'       -> 'usrTotalMB'         The user space in megabytes.",
      "'Usr/Rsvd'     -> 'usrTotalMB'         (version 2.3.1+)",
      "'RuserMB'      -> 'usrRawMB'           The raw user space in megabytes.",
      "'Usr/RawRsvd'  -> 'usrRawMB'           (version 2.3.1+)",
      "",
      "",
      "<VirtualVolumes><LogicalDisks>",
      "   references to the logical disks on which the virtual volume sits and the MBs that are used in each type of space:",
      "       saMB    -> snapshot admin space",
      "       sdMB    -> snapshot data space",
      "       userMB  -> user data space",
      "",
      "",
      "<VirtualVolumes><PhysicalDisks>",
      "   references to the physical disks on which the virtual volume sits and the number of chunklets used in each type of space:",
      "       saChunklets     -> number of snapshot admin chunklets",
      "       sdChunklets     -> number of snapshot data chunklets",
      "       usrChunklets    -> number of user data chunklets", ""
  };

  /**
   * Protected, so only classes in this package or subclasses can create the collection for a given
   * parent instance.
   */
  protected VirtualVolumes(final InServ3PARInstance parent) {
    super(parent);
  }

  /**
   * @return A map of name to key for all of the virtual volumes.
   */
  public Map<String, VolumeKey> buildNameToKeyMap() {
    // A new map is built on every call, so editing the result does not change the stored volumes.
    final Map<String, VolumeKey> nameToKeyMap = new HashMap<String, VolumeKey>();
    // If two volumes share a name, the one reached later in iteration order overwrites the earlier
    // entry; for example, names "vol1" with ids 3 and 7 leave a single entry. A volume whose name
    // was never set is stored under a null key, which HashMap accepts.
    for (VirtualVolume vv : values()) {
      nameToKeyMap.put(vv.getName(), vv.getKey());
    }
    return nameToKeyMap;
  }

  public final String[] getComments() {
    return comments;
  }
}

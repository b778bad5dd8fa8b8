/*
 * Turns one Disk element of the SymCLI disk listing into a SymmetrixDisk on the model's Symmetrix
 * instance, and keeps that disk so the nested Hyper builder can link devices to it. startBuilder
 * builds the disk name from the da_number, interface and tid attributes. It then fills model,
 * spindle, failure flag, capacity, vendor, group and serial from the element's attributes. A disk
 * with neither a usable capacity nor a product string is instead handed to
 * DiskUtils.populateUnKnownDisk and gets nothing more.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DiskUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDisk;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

class SymDiskBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

  public final static ModelBuilderFactory<SymmetrixModelRoot> FACTORY
      = new ModelBuilderFactory<SymmetrixModelRoot> () {

    @Override
    public  ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
      return new SymDiskBuilder(parent, model, builders);
    }
  };

  /**
   * Maps nested element names to builder factories; Hyper is the only child handled, by
   * SymDiskHyperBuilder.
   */
  private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders
      = new HashMap<> ();

  static {
    subBuilders.put("Hyper", SymDiskHyperBuilder.FACTORY);
  }

  /**
   * Set in startBuilder and read by the child Hyper builder through getDisk; null until this
   * element has started.
   */
  private SymmetrixDisk disk;


  SymDiskBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
      Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
    super("Disk", model, parent, builders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
    return subBuilders;
  }

  public SymmetrixDisk getDisk() {
    return disk;
  }

  @Override
  public void startBuilder(String builderKey, Attributes atts)
      throws DataSourceErrorException, SchemaException {
    super.startBuilder(builderKey, atts);

    SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();

    String daNumber = atts.getValue("da_number");
    // The interface and tid attributes are hexadecimal, so "C" gives 12 and "1f" gives 31; a
    // missing or non-hex value throws NumberFormatException.
    int daInterface = Integer.parseInt(atts.getValue("interface"), 16);
    int diskScsiID = Integer.parseInt(atts.getValue("tid"), 16);
    String diskName = DiskUtils
        .formatDiskName(daNumber, daInterface, diskScsiID);
    disk = createDisk(symmetrix, diskName, atts);
  }

  private SymmetrixDisk createDisk(
      SymmetrixInstance symmetrix, String diskName, Attributes atts)
      throws SchemaException, DataSourceErrorException {

    String spindleId = atts.getValue("spindle_id");
    String isFailedDisk = atts.getValue("failed_disk");

    String productID = atts.getValue("product");
    if (productID != null) {
      productID = productID.trim();
    }

    SymmetrixDisk disk = symmetrix.getOrCreateDisk(diskName, false);
    disk.setModel(productID);
    disk.setSpindleId(spindleId);
    // Only a trimmed, case-insensitive "True" marks the disk failed; any other value, or no
    // attribute, leaves the failed flag as it was.
    if ((isFailedDisk != null) && ("True".equalsIgnoreCase(isFailedDisk.trim()))) {
      disk.setFailed(Boolean.TRUE);
    }

    // Null here can only mean the attribute was "0"; a missing, empty or non-numeric value has
    // already thrown.
    Long capacityMB = figureOutCapacity(atts, diskName);

    // Example: actual_megabytes="0" with product="  " trims to an empty product, so the disk is
    // populated as unknown and vendor, group and serial are never read.
    if ((capacityMB == null) && ((productID == null) || (productID.trim().length() == 0))) {

      // A disk that the SymCLI gives no information about other than
      // a valid ID.
      DiskUtils.populateUnKnownDisk(disk);
      return disk;
    }

    // Reached only when a product string is present, e.g. actual_megabytes="0" with
    // product="ST300" gives a 0 MB capacity.
    if (capacityMB == null) {
      // Disk whose size we don't know. Populate it with a valid value
      // so the capacity is never left unset.
      capacityMB = 0L;
    }

    Capacity capacity = Capacity.create(capacityMB, Capacity.Unit.MB_1024);
    disk.setCapacity(capacity);

    String vendor = atts.getValue("vendor");
    if (vendor != null) {
      disk.setVendor(vendor.trim());
    }
    String diskGroupId = atts.getValue("disk_group");
    if (diskGroupId != null) {
      // Parsed only to check that the group ID is hexadecimal; a bad value throws
      // NumberFormatException, and the original string, not the number, is stored.
      Integer.parseInt(diskGroupId, 16);
      disk.setGroup(diskGroupId);
    }
    String sn = atts.getValue("serial");
    disk.setSerialNumber(sn);

    return disk;
  }

  /**
   * Returns actual_megabytes as a long, or null when it is 0 so the caller treats the size as
   * unknown. A missing or empty value, or one Long.parseLong rejects, becomes a
   * DataSourceErrorException of type UNEXPECTED_DATA_FROM_DEVICE naming the disk. For example,
   * "512000" yields 512000, "0" yields null and "12.5" throws.
   */
  private Long figureOutCapacity(Attributes atts, String diskName)
      throws DataSourceErrorException {

    // Determine disk's capacity from the attributes.
    String diskCapacityInMB = atts.getValue("actual_megabytes");
    if (diskCapacityInMB == null || diskCapacityInMB.length() == 0) {
      throw new DataSourceErrorException(
          DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
          "Disk's capacity value missing for DiskId: [" + diskName + "]", null);
    }

    try {
      long diskCapInMB = Long.parseLong(diskCapacityInMB);
      // If the value from the SymCLI is 0, we treat it as if no value
      // was given.
      if (diskCapInMB == 0) {
        return null;
      }
      return diskCapInMB;
    } catch (NumberFormatException e) {
      throw new DataSourceErrorException(
          DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
          "Invalid disk's capacity value for DiskId: ["
              + diskName + "]", null, e);
    }
  }

}

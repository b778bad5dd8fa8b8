/*
 * Adds a per-instance extended attribute store to an origin record, filled through
 * putExtendedData. Each value is checked against the current tenant's search metadata for this
 * object's type. It is then converted to Boolean, Double or Long, or kept as a String, before
 * being stored. The store is marked loaded when handleStartElement runs or when it is cleared, and
 * both getters return the same store.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.soltevo.oci.common.data.ExtendedAttributeData;
import com.soltevo.oci.metadata.interfaces.SearchMetaDataRegistry;
import com.soltevo.oci.metadata.interfaces.data.SearchMetaData;
import com.soltevo.oci.metadata.interfaces.data.Type;
import com.soltevo.oci.platform.originator.OriginatorUpdateException;
import com.soltevo.oci.tenants.CurrentTenant;
import com.seldania.sanscreen.server.originatorupdate.OriginatorWorkingSetInterface;
import com.seldania.sanscreen.types.MetaDataObjectTypeConverter;

import org.apache.log4j.Logger;

/**
 * A base class for objects that support extended attributes.
 * Use the putExtendedData() method to store extended attributes.
 */
public abstract class OriginObjectWithExtendedData extends OriginObject {

  /**
   * Shared by all subclasses; only metadata errors are logged before throwing, while parse
   * failures are thrown without logging.
   */
  final static Logger logger = Logger.getLogger("com.seldania.sanscreen.server.dataobject.historyobject.originobject");

  final private ExtendedAttributeData extendedData = new ExtendedAttributeData();

  public OriginObjectWithExtendedData(Long id, Long originId, int changeId, long periodStartTime, long periodEndTime, long createTime, boolean updateBit, boolean removeBit) {
    super(id, originId, changeId, periodStartTime, periodEndTime, createTime, updateBit, removeBit);
  }

  public OriginObjectWithExtendedData(Long id, Long originId) {
    super(id, originId);
  }

  protected OriginObjectWithExtendedData() {
  }

  /**
   * Marks the extended data as loaded. Subclasses overriding this method should call super.
   */
  public void handleStartElement(OriginatorWorkingSetInterface originatorWorkingSet)
          throws OriginatorUpdateException {
    // Runs the parent hook first, then marks the store loaded even if no attribute is put
    // afterwards.
    super.handleStartElement(originatorWorkingSet);
    // Mark the extended data as loaded
    extendedData.setLoaded(true);
  }

  public void clearExtendedData() {
    extendedData.clear();
    // Clearing counts as loaded, so an empty store here still reads as loaded data.
    extendedData.setLoaded(true);
  }

  public boolean supportsExtendedData() {
    return true;
  }

  public ExtendedAttributeData getExtendedAttributeData() {
    return extendedData;
  }

  /**
   * Stores an extended attribute, converting the value to the type defined for it in the
   * metadata registry.
   */
  public void putExtendedData(String name, String value)
          throws OriginatorUpdateException {
    // Get the metadata for this extended attribute
    SearchMetaData metaData = SearchMetaDataRegistry.getInstance().get(CurrentTenant.getCurrentTenantId(),
            MetaDataObjectTypeConverter.toMetaDataObjectType(getObjectType()), name);

    // The lookup above needs getObjectType to be overridden, otherwise the inherited version
    // throws. An attribute missing from the registry for the current tenant and type is rejected.
    if (metaData == null) {
      String message = "ExtendedAttribute " + name + " is not defined for " + getObjectType();
      logger.error(message);
      throw new OriginatorUpdateException(message);
    }
    // The name must also be marked extended in the metadata, so a defined attribute that is not
    // extended is rejected too.
    if (!metaData.isExtended()) {
      String message = name + " is not an ExtendedAttribute for " + getObjectType();
      logger.error(message);
      throw new OriginatorUpdateException(message);
    }

    Type metaDataType = metaData.getType();
    switch (metaDataType) {
      case BOOLEAN:
        // Case-insensitive: "1", "yes" and "true" give true, a null value stays null, and anything
        // else, e.g. "on" or "Y", gives false.
        Boolean boolVal = convertBoolean(value);
        extendedData.putItem(name, boolVal);
        break;

      case FLOAT:
      case DOUBLE:
        try {
          // FLOAT is stored as Double too, e.g. "1e3" is stored as 1000.0.
          Double doubleVal = Double.valueOf(value);
          extendedData.putItem(name, doubleVal);
        } catch (NumberFormatException e) {
          throw new OriginatorUpdateException("ExtendedAttribute " + name + " is not " +
                  "correctly formatted as Double value " + getObjectType());
        }
        break;
      // It's a long
      case LONG:
      case INT:
        try {
          // INT is stored as Long as well; "12.5" or "12 " fails parsing and becomes an
          // OriginatorUpdateException naming the attribute.
          Long longVal = Long.valueOf(value);
          extendedData.putItem(name, longVal);
        } catch (NumberFormatException e) {
          throw new OriginatorUpdateException("ExtendedAttribute " + name + " is not " +
                  "correctly formatted as Long value " + getObjectType());
        }
        break;

      // Everything else is stored as a String
      default:
        // For every other metadata type the value is stored unchanged.
        extendedData.putItem(name, value);
        break;
    }
  }

  private Boolean convertBoolean(String value) {
    if (value == null) return null;
    value = value.toLowerCase();
    return value.equals("1") || value.equals("yes") || value.equals("true");
  }

  public ExtendedAttributeData getExtendedData() {
    return extendedData;
  }

}

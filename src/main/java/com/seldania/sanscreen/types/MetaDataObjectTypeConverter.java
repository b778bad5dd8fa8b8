/*
 * Keeps two lazily built maps between ObjectType and the library's MetaDataObjectType and answers
 * conversions in either direction from them. Most pairs join constants with the same name. GENERIC
 * pairs with UNKNOWN, and NPV_SWITCH maps to SWITCH only in the metadata-to-object direction. Null
 * input returns null, and a type that is absent from the maps also returns null.
 */
package com.seldania.sanscreen.types;

import com.soltevo.oci.core.interfaces.MetaDataObjectType;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts between our "ObjectType" and the "MetaDataObjectType" to be used
 * with MetaData related methods.
 */
public final class MetaDataObjectTypeConverter {

  private static Map<ObjectType, MetaDataObjectType> indexFromObject = null;
  private static Map<MetaDataObjectType, ObjectType> objectFromIndex = null;

  /**
   * Puts the pair into both maps so the two directions agree; it is only called while the maps are
   * being built.
   */
  private static void entry(ObjectType objectType, MetaDataObjectType metaDataObjectType) {
    indexFromObject.put(objectType, metaDataObjectType);
    objectFromIndex.put(metaDataObjectType, objectType);
  }

  private MetaDataObjectTypeConverter() {
  }

  /**
   * Synchronized so that one thread builds the maps; once indexFromObject is non-null, later calls
   * return at once.
   */
  private static synchronized void initConversionMaps() {
    if (indexFromObject == null) {
      indexFromObject = new HashMap<ObjectType, MetaDataObjectType>();
      objectFromIndex = new HashMap<MetaDataObjectType, ObjectType>();

      // ObjectType.valueOf throws if a MetaDataObjectType has no ObjectType of the same name.
      for (MetaDataObjectType metaDataObjectType : MetaDataObjectType.values()) {
        switch(metaDataObjectType) {
          case GENERIC:
            entry(ObjectType.UNKNOWN, metaDataObjectType);
            break;
          case NPV_SWITCH:
            // This one-way mapping means NPV_SWITCH is never returned by toMetaDataObjectType.
            objectFromIndex.put(metaDataObjectType, ObjectType.SWITCH);
            break;
          default:
            entry(ObjectType.valueOf(metaDataObjectType.name()), metaDataObjectType);
        }
      }
    }
  }

  public static MetaDataObjectType toMetaDataObjectType(ObjectType objectType) {
    if (objectType == null) {
      return null;
    }
    initConversionMaps();
    return indexFromObject.get(objectType);
  }

  public static ObjectType toObjectType(MetaDataObjectType metaDataObjectType) {
    if (metaDataObjectType == null) {
      return null;
    }
    initConversionMaps();
    return objectFromIndex.get(metaDataObjectType);
  }
}

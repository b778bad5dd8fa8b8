/*
 * Sorts CIM statistical-data instances by class name into one of four handlers, each of which
 * reads a key from a property of the instance and appends a sample to a collection owned by this
 * object. Callers feed instances one at a time through parseStatistics and read the accumulated
 * results through the getters afterwards. Null instances and class names matching none of the four
 * patterns are skipped without error. Volume names and disk IDs are normalized by static helpers
 * that throw INCONSISTENT_DATA on an unexpected format. The storage ID is set separately and only
 * used to build a storage key.
 */
package com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.parsers;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.soltevo.oci.platform.common.interfaces.data.performance.RawSample;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.RawSampleWrapper;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.SMISPerformanceCounters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.metricshub.wbem.javax.cim.CIMInstance;

public class StatisticsParser {
  public static final String VOLUME = "Volume";
  public static final String DISK = "Disk";
  public static final String LUN = "Lun";
  public static final String NODE = "Node";
  public static final String UNDEFINED = "undefined";

  private final List<RawSample<SMISPerformanceCounters>> volumeStats;
  /**
   * Hash keys with tree-set values: each disk ID's samples are kept in their natural order, and a
   * sample that compares equal to one already stored under that ID is not added again.
   */
  private final Multimap<String, RawSampleWrapper> diskStats;
  private final List<RawSample<SMISPerformanceCounters>> lunStats;
  private final List<RawSample<SMISPerformanceCounters>> nodeStats;
  /**
   * Stays null until setStorageID is called.
   */
  String storageID = null;
  /**
   * Filled once in the constructor; the keys must match the constants returned by getParserType or
   * those instances are silently dropped.
   */
  private final Map<String, BaseStatisticsParser> parsers;

  public StatisticsParser() throws DataSourceErrorException {
    this.volumeStats = new ArrayList<RawSample<SMISPerformanceCounters>>();
    this.diskStats = MultimapBuilder.hashKeys().treeSetValues().build();
    this.lunStats = new ArrayList<RawSample<SMISPerformanceCounters>>();
    this.nodeStats = new ArrayList<RawSample<SMISPerformanceCounters>>();
    this.parsers = new HashMap<String, BaseStatisticsParser>();

    // Each handler is a non-static inner instance, so it writes straight into this object's
    // collections.
    parsers.put(VOLUME, new VolumeStatisticsParser());
    parsers.put(DISK, new DiskStatisticsParser());
    parsers.put(LUN, new LunStatisticsParser());
    parsers.put(NODE, new NodeStatisticsParser());
  }

  /**
   * UNDEFINED has no entry in the map, so get returns null and the instance is ignored; a
   * handler's DataSourceErrorException propagates to the caller unchanged.
   */
  public void parseStatistics(CIMInstance cimInstance) throws DataSourceErrorException {
    String parserType = getParserType(cimInstance);
    BaseStatisticsParser parser = parsers.get(parserType);

    if (parser != null) {
      parser.parseAndHandleStatistics(cimInstance);
    }
  }

  /**
   * Substrings are tested in the order disk, volume, LUN, node, case sensitively, so a class name
   * containing two of the patterns goes to whichever is tested first.
   */
  private static String getParserType(CIMInstance instance) {
    if (instance == null) {
      return UNDEFINED;
    } else if (instance.getClassName().contains("DiskStatisticalData")) {
      return DISK;
    } else if (instance.getClassName().contains("VolumeStatisticalData")) {
      return VOLUME;
    } else if (instance.getClassName().contains("LUNStatisticalData")) {
      return LUN;
    } else if (instance.getClassName().contains("NodeStatisticalData")) {
      return NODE;
    } else {
      return UNDEFINED;
    }
  }

  /**
   * The getters hand out the internal collections themselves, so later parseStatistics calls show
   * up in them and any change a caller makes affects this parser.
   */
  public Collection<RawSample<SMISPerformanceCounters>> getVolumeStats() {
    return volumeStats;
  }

  public Multimap<String, RawSampleWrapper> getDiskStats() {
    return diskStats;
  }

  public List<RawSample<SMISPerformanceCounters>> getLunStats() {
    return lunStats;
  }

  public List<RawSample<SMISPerformanceCounters>> getNodeStats() {
    return nodeStats;
  }

  public String getStorageID() {
    return storageID;
  }

  public void setStorageID(String id) {
    this.storageID = id;
  }

  /**
   * Builds a new key from the current storageID each call, which is null if setStorageID was never
   * called.
   */
  public Storage.StorageKey get3parStorageID() {
    return new Storage.StorageKey(getStorageID());
  }

  /**
   * Non-static so that its subclasses can reach the outer object's result collections.
   */
  private abstract class BaseStatisticsParser {
    protected BaseStatisticsParser() throws DataSourceErrorException {
      // Nothing to do
    }

    /**
     * Parse CIM instances and store statistics
     *
     * @param instance CIM Instance
     * @throws DataSourceErrorException If unable to parse and handle CIM instance
     */
    protected abstract void parseAndHandleStatistics(CIMInstance instance) throws DataSourceErrorException;
  }

  private class VolumeStatisticsParser extends BaseStatisticsParser {
    private VolumeStatisticsParser() throws DataSourceErrorException {
    }

    @Override
    protected void parseAndHandleStatistics(CIMInstance instance) throws DataSourceErrorException {

      String elementName = instance.getProperty("ElementName").getValue().toString();
      // The stripped name becomes the sample key, so instances with the same name produce separate
      // list entries under one key.
      String volumeName = normalizeVolumeName(elementName);
      volumeStats.add(new RawSample<SMISPerformanceCounters>(volumeName, new SMISPerformanceCounters(instance)));
    }
  }

  /**
   * Trims, requires the prefix "Volume " and the suffix " Statistical Data", then cuts both off
   * and trims again. Example: " Volume vv01 Statistical Data " trims to "Volume vv01 Statistical
   * Data", substring(7, length - 17) gives "vv01". Null or any other shape throws
   * INCONSISTENT_DATA.
   */
  public static String normalizeVolumeName(String elementName) throws DataSourceErrorException {
    if (elementName != null) {
      elementName = elementName.trim();
    }
    if (elementName == null || !elementName.startsWith("Volume ") || !elementName.endsWith(" Statistical Data")) {
      String message = "Failed to parse CIM_VolumeStatisticalData ElementName: " + elementName;
      throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, message, message);
    }

    // Strip out the beginning & ending values
    elementName = elementName.substring("Volume ".length(), elementName.length() - " Statistical Data".length());
    return elementName.trim();
  }

  /**
   * The length check is made on the untrimmed value. Example: "3PAR:1634980-0-0-Stats" drops 5
   * leading and 6 trailing characters to "1634980-0-0", and the text after the last '-' gives "0".
   * With no '-' left, lastIndexOf returns -1 and the whole middle part is returned. Input matching
   * neither form throws INCONSISTENT_DATA.
   */
  public static String normalizeDiskName(String instanceID) throws DataSourceErrorException {
    if (instanceID != null && instanceID.length() > 6) {
      instanceID = instanceID.trim();

      String instanceIDInCIM = null;
      if (instanceID.startsWith("3PAR:") && instanceID.endsWith("-Stats")) {
        // InstanceID: 3PAR:1634980-0-0-Stats
        // We take: ^3PAR:(.+)-Stats$
        instanceIDInCIM = instanceID.substring(5, instanceID.length() - 6);
      } else if (instanceID.startsWith("HP_3PAR") && instanceID.endsWith("-Stats")) {
        // InstanceID: HP_3PAR::1634980-0-0-Stats
        // We take: ^HP_3PAR:(.+)-Stats$
        instanceIDInCIM = instanceID.substring(8, instanceID.length() - 6);
      }

      if (instanceIDInCIM != null) {
        // Disk ID is the part after the last '-'
        return instanceIDInCIM.substring(instanceIDInCIM.lastIndexOf("-") + 1);
      }
    }

    String message = "Failed to parse CIM_DiskStatisticalData InstanceID: " + instanceID;
    throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, message, message);
  }

  private class DiskStatisticsParser extends BaseStatisticsParser {
    private DiskStatisticsParser() throws DataSourceErrorException {
    }

    @Override
    public void parseAndHandleStatistics(CIMInstance instance) throws DataSourceErrorException {
      String instanceID = instance.getProperty("InstanceID").getValue().toString(); // 3PAR:1634980-0-0-Stats
      String diskID = normalizeDiskName(instanceID);
      // Samples for the same disk accumulate under one multimap key.
      diskStats.put(diskID, new RawSampleWrapper(diskID, instance));
    }
  }

  private class LunStatisticsParser extends BaseStatisticsParser {
    private LunStatisticsParser() throws DataSourceErrorException {
    }

    @Override
    protected void parseAndHandleStatistics(CIMInstance instance) throws DataSourceErrorException {
      // Unlike volumes and disks, the raw InstanceID is used as the key without normalization.
      String instanceID = instance.getProperty("InstanceID").getValue().toString();
      lunStats.add(new RawSample<SMISPerformanceCounters>(instanceID, new SMISPerformanceCounters(instance)));
    }
  }

  private class NodeStatisticsParser extends BaseStatisticsParser {
    private NodeStatisticsParser() throws DataSourceErrorException {
    }

    @Override
    protected void parseAndHandleStatistics(CIMInstance instance) throws DataSourceErrorException {
      String elementName = instance.getProperty("InstanceID").getValue().toString();
      // 3PAR:1634980-0-Stats_Node_0
      int start = elementName.indexOf(':');
      // Takes the text between the first ':' and the next '-': in "3PAR:1634980-0-Stats_Node_0"
      // start is 4 and end is 12, giving "1634980". Everything after that '-' is dropped, so
      // samples from different nodes of one system share the same key. Without a ':' the key
      // starts at index 0; without a following '-', end is -1 and substring throws
      // StringIndexOutOfBoundsException.
      int end = elementName.indexOf('-', start);
      elementName = elementName.substring(start + 1, end);
      // 1634980
      nodeStats.add(new RawSample<SMISPerformanceCounters>(elementName, new SMISPerformanceCounters(instance)));
    }
  }
}

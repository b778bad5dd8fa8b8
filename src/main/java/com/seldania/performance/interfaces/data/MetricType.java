/*
 * Catalogues performance metrics for switch ports, storage objects and hypervisor objects, with
 * each constant fixing the object type it is measured on, an optional counter name and the unit of
 * its values. When the class initializes, every constant is built first, and then a static map
 * indexes each constant that has a counter name under a private key made of object type and
 * counter name. valueOf(ObjectType, String) reads only that map, so measurement names coming in
 * from collectors resolve back to constants. The getters expose the three constructor values, and
 * getEnumPresentation turns a constant into a display name through the EnumPresentation defaults,
 * falling back to the constant name.
 */
package com.seldania.performance.interfaces.data;

import com.seldania.sanscreen.hvperformance.interfaces.data.HvPerformanceMeasurementType;
import com.seldania.sanscreen.storageperformance.interfaces.data.StoragePerformanceMeasurementType;
import com.seldania.sanscreen.switchperformance.interfaces.data.PortMeasurements;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.util.enumeration.EnumPresentation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Each constant ties a counter name to the kind of object it is measured on and to the unit its
 * values are expressed in. The pair of object type and counter name is what valueOf(ObjectType,
 * String) resolves. Declaration order matters beyond ordinal(), because when two constants share
 * that pair, the later one is what the counter lookup returns.
 */
public enum MetricType {
  /**
   * The counter name is whatever getName() on the port measurement type returns while this enum
   * initializes, so that string, not the constant name, is what a caller must pass to the counter
   * lookup.
   */
  TX_UTILIZATION                                  (ObjectType.PORT, PortMeasurements.PortMeasurementType.TRANSMIT_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  /**
   * Transmit and receive utilization get separate keys under PORT, and TOTAL_UTILIZATION below
   * takes a third one; all three share the PERCENTAGE unit.
   */
  RX_UTILIZATION                                  (ObjectType.PORT, PortMeasurements.PortMeasurementType.RECEIVED_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  TOTAL_UTILIZATION                               (ObjectType.PORT, PortMeasurements.PortMeasurementType.TOTAL_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  /**
   * A null counter name keeps this constant out of the counter lookup, so valueOf(ObjectType,
   * String) never returns it. The same holds for LINK_RESETS, TRAFFIC, TX_TRAFFIC, RX_TRAFFIC,
   * TRAFFIC_RATE and every constant ending in _MAX below. Those are reachable only through valueOf(String) or values().
   */
  UTILIZATION                                     (ObjectType.PORT, null, MetricUnit.PERCENTAGE),
  /**
   * From here the port error counters are plain counts; their unit is COUNT, not a rate, even
   * though each value comes from a measurement taken over a sampling interval.
   */
  LINK_FAILURE_COUNT                              (ObjectType.PORT, PortMeasurements.PortMeasurementType.LINK_FAILURE.getName(), MetricUnit.COUNT),
  CRC_ERROR_COUNT                                 (ObjectType.PORT, PortMeasurements.PortMeasurementType.CRC_ERROR.getName(), MetricUnit.COUNT),
  ERROR_TOTAL_COUNT                               (ObjectType.PORT, PortMeasurements.PortMeasurementType.ERROR_TOTAL.getName(), MetricUnit.COUNT),
  /**
   * SYNC_LOSS_COUNT and SIGNAL_LOSS_COUNT read the _DELTA measurement names, so the key string and
   * the constant name differ in their suffix; a lookup must use the measurement name.
   */
  SYNC_LOSS_COUNT                                 (ObjectType.PORT, PortMeasurements.PortMeasurementType.SYNC_LOSS_DELTA.getName(), MetricUnit.COUNT),
  SIGNAL_LOSS_COUNT                               (ObjectType.PORT, PortMeasurements.PortMeasurementType.SIGNAL_LOSS_DELTA.getName(), MetricUnit.COUNT),
  /**
   * Class 3 discards and the two frame length errors below follow the same pattern: PORT object
   * type, a named port measurement, COUNT unit.
   */
  CLASS_3_DISCARDS                                (ObjectType.PORT, PortMeasurements.PortMeasurementType.CLASS3_DISCARDS.getName(), MetricUnit.COUNT),
  FRAME_TOO_LONG                                  (ObjectType.PORT, PortMeasurements.PortMeasurementType.FRAME_TOO_LONG.getName(), MetricUnit.COUNT),
  FRAME_TOO_SHORT                                 (ObjectType.PORT, PortMeasurements.PortMeasurementType.FRAME_TOO_SHORT.getName(), MetricUnit.COUNT),
  /**
   * Only the TX_LINK_RESETS and RX_LINK_RESETS constants that follow can be reached from a counter
   * name; code that needs link resets from collected data resolves one of those two.
   */
  LINK_RESETS                                     (ObjectType.PORT, null, MetricUnit.COUNT),
  TX_LINK_RESETS                                  (ObjectType.PORT, PortMeasurements.PortMeasurementType.LINK_RESETSTX.getName(), MetricUnit.COUNT),
  RX_LINK_RESETS                                  (ObjectType.PORT, PortMeasurements.PortMeasurementType.LINK_RESETSRX.getName(), MetricUnit.COUNT),
  /**
   * Zero buffer credit counts come in transmit, receive and total forms, each with its own
   * measurement name and so its own key.
   */
  TX_ZERO_BB_CREDIT_COUNT                         (ObjectType.PORT, PortMeasurements.PortMeasurementType.TX_ZERO_BB_CREDIT.getName(), MetricUnit.COUNT),
  RX_ZERO_BB_CREDIT_COUNT                         (ObjectType.PORT, PortMeasurements.PortMeasurementType.RX_ZERO_BB_CREDIT.getName(), MetricUnit.COUNT),
  TOTAL_ZERO_BB_CREDIT_COUNT                      (ObjectType.PORT, PortMeasurements.PortMeasurementType.TOTAL_ZERO_BB_CREDIT.getName(), MetricUnit.COUNT),
  /**
   * The only port constant in MILLISECONDS, and the only zero-credit time metric; there are no
   * receive or total time variants here.
   */
  TX_ZERO_BB_CREDIT_TIME                          (ObjectType.PORT, PortMeasurements.PortMeasurementType.TX_ZERO_BB_CREDIT_MS.getName(), MetricUnit.MILLISECONDS),
  /**
   * Timeout discards on transmit use COUNT, like the other discard counters above.
   */
  TX_TIMEOUT_DISCARDS                             (ObjectType.PORT, PortMeasurements.PortMeasurementType.TX_TIMEOUT_DISCARDS.getName(), MetricUnit.COUNT),
  /**
   * TRAFFIC is in MB while the rate constants below are in MBS, so a volume figure and a rate
   * figure never share a unit here.
   */
  TRAFFIC                                         (ObjectType.PORT, null, MetricUnit.MB),
  /**
   * Ports have no traffic counter of their own, so TX_TRAFFIC and RX_TRAFFIC, like TRAFFIC, stay
   * out of the counter lookup, and the utilization counter names resolve to TX_UTILIZATION and
   * RX_UTILIZATION.
   */
  TX_TRAFFIC                                      (ObjectType.PORT, null, MetricUnit.MB),
  /**
   * RX_TRAFFIC mirrors TX_TRAFFIC: PORT, no counter name, MB.
   */
  RX_TRAFFIC                                      (ObjectType.PORT, null, MetricUnit.MB),
  /**
   * The rate family splits the same way as traffic: the aggregate TRAFFIC_RATE has no counter
   * name, while the three rate constants that follow each carry one.
   */
  TRAFFIC_RATE                                    (ObjectType.PORT, null, MetricUnit.MBS),
  /**
   * TX_RATE and RX_RATE resolve here, and the total rate resolves to TOTAL_TRAFFIC_RATE two lines
   * down, so all three port rates are reachable from collected data.
   */
  TX_TRAFFIC_RATE                                 (ObjectType.PORT, PortMeasurements.PortMeasurementType.TX_RATE.getName(), MetricUnit.MBS),
  RX_TRAFFIC_RATE                                 (ObjectType.PORT, PortMeasurements.PortMeasurementType.RX_RATE.getName(), MetricUnit.MBS),
  TOTAL_TRAFFIC_RATE                              (ObjectType.PORT, PortMeasurements.PortMeasurementType.TOTAL_RATE.getName(), MetricUnit.MBS),
  /**
   * Frame rates use FPS, a unit used by no other group in this enum.
   */
  TX_FRAME_RATE                                   (ObjectType.PORT, PortMeasurements.PortMeasurementType.TX_FRAME_RATE.getName(), MetricUnit.FPS),
  RX_FRAME_RATE                                   (ObjectType.PORT, PortMeasurements.PortMeasurementType.RX_FRAME_RATE.getName(), MetricUnit.FPS),
  TOTAL_FRAME_RATE                                (ObjectType.PORT, PortMeasurements.PortMeasurementType.TOTAL_FRAME_RATE.getName(), MetricUnit.FPS),
  /**
   * The frame size metrics read average frame size measurements and are expressed in BYTES; there
   * is no total frame size constant.
   */
  TX_FRAME_SIZE                                   (ObjectType.PORT, PortMeasurements.PortMeasurementType.TX_FRAME_SIZE_AVG.getName(), MetricUnit.BYTES),
  RX_FRAME_SIZE                                   (ObjectType.PORT, PortMeasurements.PortMeasurementType.RX_FRAME_SIZE_AVG.getName(), MetricUnit.BYTES),
  /**
   * Encoding errors in and out are kept as two separate counts with no combined constant.
   */
  ENC_IN_ERROR_COUNT                              (ObjectType.PORT, PortMeasurements.PortMeasurementType.ENC_IN_ERROR.getName(), MetricUnit.COUNT),
  ENC_OUT_ERROR_COUNT                             (ObjectType.PORT, PortMeasurements.PortMeasurementType.ENC_OUT_ERROR.getName(), MetricUnit.COUNT),
  /**
   * These storage measurement names repeat across DISK, VOLUME, STORAGE, STORAGE_POOL,
   * INTERNAL_VOLUME and STORAGE_NODE. They stay apart in the lookup only because the object type
   * is part of the key. A new constant that reuses an object type and counter name already taken
   * replaces the earlier one in the lookup.
   */
  AP_DISK_IOPS                                    (ObjectType.DISK, StoragePerformanceMeasurementType.TOTAL_IOPS.getName(), MetricUnit.IOS),
  /**
   * Each _MAX constant copies the unit of the metric it sits beside, so AP_DISK_IOPS_MAX and
   * AP_DISK_IOPS both report IOS and any code that matches them by unit sees the same value.
   */
  AP_DISK_IOPS_MAX                                (ObjectType.DISK, null, MetricUnit.IOS),
  /**
   * Read and write IOPS for disks come from StoragePerformanceMeasurementType, keyed under DISK,
   * so they do not clash with the same names under VOLUME or STORAGE.
   */
  AP_DISK_READ_IOPS                               (ObjectType.DISK, StoragePerformanceMeasurementType.READ_IOPS.getName(), MetricUnit.IOS),
  AP_DISK_WRITE_IOPS                              (ObjectType.DISK, StoragePerformanceMeasurementType.WRITE_IOPS.getName(), MetricUnit.IOS),
  AP_DISK_THROUGHPUT                              (ObjectType.DISK, StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_DISK_THROUGHPUT_MAX                          (ObjectType.DISK, null, MetricUnit.MBS),
  AP_DISK_READ_THROUGHPUT                         (ObjectType.DISK, StoragePerformanceMeasurementType.READ_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_DISK_WRITE_THROUGHPUT                        (ObjectType.DISK, StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName(), MetricUnit.MBS),
  /**
   * Disk utilization comes in percent, with total, maximum, read and write variants; of the
   * storage groups, only DISK and STORAGE_POOL split utilization into read and write.
   */
  AP_DISK_UTILIZATION                             (ObjectType.DISK, StoragePerformanceMeasurementType.TOTAL_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  AP_DISK_UTILIZATION_MAX                         (ObjectType.DISK, null, MetricUnit.PERCENTAGE),
  AP_DISK_READ_UTILIZATION                        (ObjectType.DISK, StoragePerformanceMeasurementType.READ_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  AP_DISK_WRITE_UTILIZATION                       (ObjectType.DISK, StoragePerformanceMeasurementType.WRITE_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  /**
   * The VOLUME group extends the disk set with response time, cache hit ratios, write pending and
   * capacity, all keyed under VOLUME.
   */
  AP_VOLUME_IOPS                                  (ObjectType.VOLUME, StoragePerformanceMeasurementType.TOTAL_IOPS.getName(), MetricUnit.IOS),
  AP_VOLUME_IOPS_MAX                              (ObjectType.VOLUME, null, MetricUnit.IOS),
  AP_VOLUME_READ_IOPS                             (ObjectType.VOLUME, StoragePerformanceMeasurementType.READ_IOPS.getName(), MetricUnit.IOS),
  AP_VOLUME_WRITE_IOPS                            (ObjectType.VOLUME, StoragePerformanceMeasurementType.WRITE_IOPS.getName(), MetricUnit.IOS),
  AP_VOLUME_THROUGHPUT                            (ObjectType.VOLUME, StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_VOLUME_THROUGHPUT_MAX                        (ObjectType.VOLUME, null, MetricUnit.MBS),
  AP_VOLUME_READ_THROUGHPUT                       (ObjectType.VOLUME, StoragePerformanceMeasurementType.READ_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_VOLUME_WRITE_THROUGHPUT                      (ObjectType.VOLUME, StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName(), MetricUnit.MBS),
  /**
   * Response times are in MILLISECONDS; the total value has a _MAX partner, and the read and write
   * values do not.
   */
  AP_VOLUME_RESPONSE_TIME                         (ObjectType.VOLUME, StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME.getName(), MetricUnit.MILLISECONDS),
  AP_VOLUME_RESPONSE_TIME_MAX                     (ObjectType.VOLUME, null, MetricUnit.MILLISECONDS),
  AP_VOLUME_READ_RESPONSE_TIME                    (ObjectType.VOLUME, StoragePerformanceMeasurementType.READ_RESPONSE_TIME.getName(), MetricUnit.MILLISECONDS),
  AP_VOLUME_WRITE_RESPONSE_TIME                   (ObjectType.VOLUME, StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME.getName(), MetricUnit.MILLISECONDS),
  /**
   * This constant reads the total cache hit ratio, and its maximum partner is named
   * AP_VOLUME_TOTAL_HIT_RATIO_MAX, so appending _MAX to this name and calling valueOf(String)
   * would throw IllegalArgumentException.
   */
  AP_VOLUME_READ_WRITE_HIT_RATIO                  (ObjectType.VOLUME, StoragePerformanceMeasurementType.TOTAL_CACHE_HIT_RATIO.getName(), MetricUnit.PERCENTAGE),
  AP_VOLUME_TOTAL_HIT_RATIO_MAX                   (ObjectType.VOLUME, null, MetricUnit.PERCENTAGE),
  AP_VOLUME_READ_HIT_RATIO                        (ObjectType.VOLUME, StoragePerformanceMeasurementType.READ_CACHE_HIT_RATIO.getName(), MetricUnit.PERCENTAGE),
  AP_VOLUME_WRITE_HIT_RATIO                       (ObjectType.VOLUME, StoragePerformanceMeasurementType.WRITE_CACHE_HIT_RATIO.getName(), MetricUnit.PERCENTAGE),
  /**
   * The partial blocks ratio is a percentage that only VOLUME and STORAGE carry.
   */
  AP_VOLUME_PARTIAL_BLOCKS_RATIO                  (ObjectType.VOLUME, StoragePerformanceMeasurementType.PARTIAL_BLOCKS_RATIO.getName(), MetricUnit.PERCENTAGE),
  /**
   * Write pending is a COUNT, unlike the surrounding ratios.
   */
  AP_VOLUME_WRITE_PENDING                         (ObjectType.VOLUME, StoragePerformanceMeasurementType.WRITE_PENDING.getName(), MetricUnit.COUNT),
  /**
   * Used, total and written capacity are sizes in MB, while the used capacity ratio on the next
   * line but two is a percentage.
   */
  AP_VOLUME_USED_CAPACITY                         (ObjectType.VOLUME, StoragePerformanceMeasurementType.USED_CAPACITY.getName(), MetricUnit.MB),
  AP_VOLUME_TOTAL_CAPACITY                        (ObjectType.VOLUME, StoragePerformanceMeasurementType.TOTAL_CAPACITY.getName(), MetricUnit.MB),
  AP_VOLUME_WRITTEN_CAPACITY                      (ObjectType.VOLUME, StoragePerformanceMeasurementType.WRITTEN_CAPACITY.getName(), MetricUnit.MB),
  AP_VOLUME_USED_CAPACITY_RATIO                   (ObjectType.VOLUME, StoragePerformanceMeasurementType.USED_CAPACITY_RATIO.getName(), MetricUnit.PERCENTAGE),
  /**
   * The STORAGE group has no _MAX constants at all, so for example
   * valueOf("AP_STORAGE_RESOURCE_IOPS_MAX") throws instead of returning a constant.
   */
  AP_STORAGE_RESOURCE_IOPS                        (ObjectType.STORAGE, StoragePerformanceMeasurementType.TOTAL_IOPS.getName(), MetricUnit.IOS),
  AP_STORAGE_RESOURCE_READ_IOPS                   (ObjectType.STORAGE, StoragePerformanceMeasurementType.READ_IOPS.getName(), MetricUnit.IOS),
  AP_STORAGE_RESOURCE_WRITE_IOPS                  (ObjectType.STORAGE, StoragePerformanceMeasurementType.WRITE_IOPS.getName(), MetricUnit.IOS),
  AP_STORAGE_RESOURCE_THROUGHPUT                  (ObjectType.STORAGE, StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_STORAGE_RESOURCE_READ_THROUGHPUT             (ObjectType.STORAGE, StoragePerformanceMeasurementType.READ_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_STORAGE_RESOURCE_WRITE_THROUGHPUT            (ObjectType.STORAGE, StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_STORAGE_RESOURCE_RESPONSE_TIME               (ObjectType.STORAGE, StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME.getName(), MetricUnit.MILLISECONDS),
  AP_STORAGE_RESOURCE_READ_RESPONSE_TIME          (ObjectType.STORAGE, StoragePerformanceMeasurementType.READ_RESPONSE_TIME.getName(), MetricUnit.MILLISECONDS),
  AP_STORAGE_RESOURCE_WRITE_RESPONSE_TIME         (ObjectType.STORAGE, StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME.getName(), MetricUnit.MILLISECONDS),
  /**
   * Total, read and write cache hit ratios for STORAGE mirror the VOLUME set, apart from their
   * object type.
   */
  AP_STORAGE_RESOURCE_READ_WRITE_HIT_RATIO        (ObjectType.STORAGE, StoragePerformanceMeasurementType.TOTAL_CACHE_HIT_RATIO.getName(), MetricUnit.PERCENTAGE),
  AP_STORAGE_RESOURCE_READ_HIT_RATIO              (ObjectType.STORAGE, StoragePerformanceMeasurementType.READ_CACHE_HIT_RATIO.getName(), MetricUnit.PERCENTAGE),
  AP_STORAGE_RESOURCE_WRITE_HIT_RATIO             (ObjectType.STORAGE, StoragePerformanceMeasurementType.WRITE_CACHE_HIT_RATIO.getName(), MetricUnit.PERCENTAGE),
  AP_STORAGE_RESOURCE_PARTIAL_BLOCKS_RATIO        (ObjectType.STORAGE, StoragePerformanceMeasurementType.PARTIAL_BLOCKS_RATIO.getName(), MetricUnit.PERCENTAGE),
  AP_STORAGE_RESOURCE_WRITE_PENDING               (ObjectType.STORAGE, StoragePerformanceMeasurementType.WRITE_PENDING.getName(), MetricUnit.COUNT),
  /**
   * Despite its name, this constant reads the TOTAL_UTILIZATION measurement, so a lookup of
   * STORAGE with that measurement name returns AP_STORAGE_RESOURCE_CACHE_UTILIZATION.
   */
  AP_STORAGE_RESOURCE_CACHE_UTILIZATION           (ObjectType.STORAGE, StoragePerformanceMeasurementType.TOTAL_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  /**
   * The DISK in these names does not change the key: the object type is STORAGE_POOL, and a lookup
   * must pass STORAGE_POOL to reach them.
   */
  AP_STORAGE_POOL_DISK_IOPS                       (ObjectType.STORAGE_POOL, StoragePerformanceMeasurementType.TOTAL_IOPS.getName(), MetricUnit.IOS),
  AP_STORAGE_POOL_DISK_IOPS_MAX                   (ObjectType.STORAGE_POOL, null, MetricUnit.IOS),
  AP_STORAGE_POOL_DISK_READ_IOPS                  (ObjectType.STORAGE_POOL, StoragePerformanceMeasurementType.READ_IOPS.getName(), MetricUnit.IOS),
  AP_STORAGE_POOL_DISK_WRITE_IOPS                 (ObjectType.STORAGE_POOL, StoragePerformanceMeasurementType.WRITE_IOPS.getName(), MetricUnit.IOS),
  AP_STORAGE_POOL_DISK_THROUGHPUT                 (ObjectType.STORAGE_POOL, StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_STORAGE_POOL_DISK_THROUGHPUT_MAX             (ObjectType.STORAGE_POOL, null, MetricUnit.MBS),
  AP_STORAGE_POOL_DISK_READ_THROUGHPUT            (ObjectType.STORAGE_POOL, StoragePerformanceMeasurementType.READ_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_STORAGE_POOL_DISK_WRITE_THROUGHPUT           (ObjectType.STORAGE_POOL, StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_STORAGE_POOL_DISK_UTILIZATION                (ObjectType.STORAGE_POOL, StoragePerformanceMeasurementType.TOTAL_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  AP_STORAGE_POOL_DISK_UTILIZATION_MAX            (ObjectType.STORAGE_POOL, null, MetricUnit.PERCENTAGE),
  AP_STORAGE_POOL_DISK_READ_UTILIZATION           (ObjectType.STORAGE_POOL, StoragePerformanceMeasurementType.READ_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  AP_STORAGE_POOL_DISK_WRITE_UTILIZATION          (ObjectType.STORAGE_POOL, StoragePerformanceMeasurementType.WRITE_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  /**
   * The pool capacity constants report sizes in MB, plus a used ratio in percent.
   */
  AP_STORAGE_POOL_DISK_USED_CAPACITY              (ObjectType.STORAGE_POOL, StoragePerformanceMeasurementType.USED_CAPACITY.getName(), MetricUnit.MB),
  AP_STORAGE_POOL_DISK_TOTAL_CAPACITY             (ObjectType.STORAGE_POOL, StoragePerformanceMeasurementType.TOTAL_CAPACITY.getName(), MetricUnit.MB),
  AP_STORAGE_POOL_DISK_USED_CAPACITY_RATIO        (ObjectType.STORAGE_POOL, StoragePerformanceMeasurementType.USED_CAPACITY_RATIO.getName(), MetricUnit.PERCENTAGE),
  /**
   * Snapshot reserved and used capacity occur only in the STORAGE_POOL and INTERNAL_VOLUME groups.
   */
  AP_STORAGE_POOL_DISK_SNAPSHOT_RESERVED_CAPACITY (ObjectType.STORAGE_POOL, StoragePerformanceMeasurementType.SNAPSHOT_RESERVED_CAPACITY.getName(), MetricUnit.MB),
  AP_STORAGE_POOL_DISK_SNAPSHOT_USED_CAPACITY     (ObjectType.STORAGE_POOL, StoragePerformanceMeasurementType.SNAPSHOT_USED_CAPACITY.getName(), MetricUnit.MB),
  /**
   * The INTERNAL_VOLUME group combines the volume IOPS, throughput and response time set with the
   * pool capacity and snapshot set, but it has no cache hit ratios.
   */
  AP_INTERNAL_VOLUME_IOPS                         (ObjectType.INTERNAL_VOLUME, StoragePerformanceMeasurementType.TOTAL_IOPS.getName(), MetricUnit.IOS),
  AP_INTERNAL_VOLUME_IOPS_MAX                     (ObjectType.INTERNAL_VOLUME, null, MetricUnit.IOS),
  AP_INTERNAL_VOLUME_READ_IOPS                    (ObjectType.INTERNAL_VOLUME, StoragePerformanceMeasurementType.READ_IOPS.getName(), MetricUnit.IOS),
  AP_INTERNAL_VOLUME_WRITE_IOPS                   (ObjectType.INTERNAL_VOLUME, StoragePerformanceMeasurementType.WRITE_IOPS.getName(), MetricUnit.IOS),
  AP_INTERNAL_VOLUME_THROUGHPUT                   (ObjectType.INTERNAL_VOLUME, StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_INTERNAL_VOLUME_THROUGHPUT_MAX               (ObjectType.INTERNAL_VOLUME, null, MetricUnit.MBS),
  AP_INTERNAL_VOLUME_READ_THROUGHPUT              (ObjectType.INTERNAL_VOLUME, StoragePerformanceMeasurementType.READ_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_INTERNAL_VOLUME_WRITE_THROUGHPUT             (ObjectType.INTERNAL_VOLUME, StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_INTERNAL_VOLUME_RESPONSE_TIME                (ObjectType.INTERNAL_VOLUME, StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME.getName(), MetricUnit.MILLISECONDS),
  AP_INTERNAL_VOLUME_RESPONSE_TIME_MAX            (ObjectType.INTERNAL_VOLUME, null, MetricUnit.MILLISECONDS),
  AP_INTERNAL_VOLUME_READ_RESPONSE_TIME           (ObjectType.INTERNAL_VOLUME, StoragePerformanceMeasurementType.READ_RESPONSE_TIME.getName(), MetricUnit.MILLISECONDS),
  AP_INTERNAL_VOLUME_WRITE_RESPONSE_TIME          (ObjectType.INTERNAL_VOLUME, StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME.getName(), MetricUnit.MILLISECONDS),
  /**
   * Write pending for internal volumes is a COUNT, as it is for VOLUME and STORAGE.
   */
  AP_INTERNAL_VOLUME_WRITE_PENDING                (ObjectType.INTERNAL_VOLUME, StoragePerformanceMeasurementType.WRITE_PENDING.getName(), MetricUnit.COUNT),
  AP_INTERNAL_VOLUME_USED_CAPACITY                (ObjectType.INTERNAL_VOLUME, StoragePerformanceMeasurementType.USED_CAPACITY.getName(), MetricUnit.MB),
  AP_INTERNAL_VOLUME_TOTAL_CAPACITY               (ObjectType.INTERNAL_VOLUME, StoragePerformanceMeasurementType.TOTAL_CAPACITY.getName(), MetricUnit.MB),
  AP_INTERNAL_VOLUME_USED_CAPACITY_RATIO          (ObjectType.INTERNAL_VOLUME, StoragePerformanceMeasurementType.USED_CAPACITY_RATIO.getName(), MetricUnit.PERCENTAGE),
  AP_INTERNAL_VOLUME_SNAPSHOT_RESERVED_CAPACITY   (ObjectType.INTERNAL_VOLUME, StoragePerformanceMeasurementType.SNAPSHOT_RESERVED_CAPACITY.getName(), MetricUnit.MB),
  AP_INTERNAL_VOLUME_SNAPSHOT_USED_CAPACITY       (ObjectType.INTERNAL_VOLUME, StoragePerformanceMeasurementType.SNAPSHOT_USED_CAPACITY.getName(), MetricUnit.MB),

  /**
   * The STORAGE_NODE group adds node-specific counters (disk reads replaced and port figures) to
   * the usual IOPS, throughput, response time and utilization set.
   */
  AP_STORAGE_NODE_IOPS                            (ObjectType.STORAGE_NODE, StoragePerformanceMeasurementType.TOTAL_IOPS.getName(), MetricUnit.IOS),
  AP_STORAGE_NODE_IOPS_MAX                        (ObjectType.STORAGE_NODE, null, MetricUnit.IOS),
  AP_STORAGE_NODE_READ_IOPS                       (ObjectType.STORAGE_NODE, StoragePerformanceMeasurementType.READ_IOPS.getName(), MetricUnit.IOS),
  AP_STORAGE_NODE_WRITE_IOPS                      (ObjectType.STORAGE_NODE, StoragePerformanceMeasurementType.WRITE_IOPS.getName(), MetricUnit.IOS),
  /**
   * Disk reads replaced is expressed in IOS, the same unit as the IOPS constants, and has no read
   * or write split.
   */
  AP_STORAGE_NODE_DISK_READS_REPLACED             (ObjectType.STORAGE_NODE, StoragePerformanceMeasurementType.DISK_READS_REPLACED.getName(), MetricUnit.IOS),
  AP_STORAGE_NODE_THROUGHPUT                      (ObjectType.STORAGE_NODE, StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_STORAGE_NODE_THROUGHPUT_MAX                  (ObjectType.STORAGE_NODE, null, MetricUnit.MBS),
  AP_STORAGE_NODE_READ_THROUGHPUT                 (ObjectType.STORAGE_NODE, StoragePerformanceMeasurementType.READ_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_STORAGE_NODE_WRITE_THROUGHPUT                (ObjectType.STORAGE_NODE, StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName(), MetricUnit.MBS),
  AP_STORAGE_NODE_RESPONSE_TIME                   (ObjectType.STORAGE_NODE, StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME.getName(), MetricUnit.MILLISECONDS),
  AP_STORAGE_NODE_RESPONSE_TIME_MAX               (ObjectType.STORAGE_NODE, null, MetricUnit.MILLISECONDS),
  AP_STORAGE_NODE_READ_RESPONSE_TIME              (ObjectType.STORAGE_NODE, StoragePerformanceMeasurementType.READ_RESPONSE_TIME.getName(), MetricUnit.MILLISECONDS),
  AP_STORAGE_NODE_WRITE_RESPONSE_TIME             (ObjectType.STORAGE_NODE, StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME.getName(), MetricUnit.MILLISECONDS),
  AP_STORAGE_NODE_UTILIZATION                     (ObjectType.STORAGE_NODE, StoragePerformanceMeasurementType.TOTAL_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  AP_STORAGE_NODE_UTILIZATION_MAX                 (ObjectType.STORAGE_NODE, null, MetricUnit.PERCENTAGE),
  /**
   * Only a total cache hit ratio exists for nodes; there are no read or write hit ratio constants
   * in this group.
   */
  AP_STORAGE_NODE_CACHE_HIT_RATIO                 (ObjectType.STORAGE_NODE, StoragePerformanceMeasurementType.TOTAL_CACHE_HIT_RATIO.getName(), MetricUnit.PERCENTAGE),
  /**
   * The node port metrics are keyed under STORAGE_NODE, so they never collide with the PORT
   * constants at the top even where the wording is similar.
   */
  AP_STORAGE_NODE_PORT_UTILIZATION                (ObjectType.STORAGE_NODE, StoragePerformanceMeasurementType.PORT_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  AP_STORAGE_NODE_PORT_ERRORS                     (ObjectType.STORAGE_NODE, StoragePerformanceMeasurementType.PORT_ERRORS.getName(), MetricUnit.COUNT),
  /**
   * Node port traffic is in MBS, a rate, whereas the port TRAFFIC constant is in MB.
   */
  AP_STORAGE_NODE_PORT_TRAFFIC                    (ObjectType.STORAGE_NODE, StoragePerformanceMeasurementType.PORT_TRAFFIC.getName(), MetricUnit.MBS),

  /**
   * Virtual disks and data stores use the plain IOPS, throughput and latency counters, while
   * virtual machines and hypervisors use the DISK_ prefixed ones. Any names these groups share are
   * still kept apart by their different object types.
   */
  HV_VIRTUAL_MACHINE_DISK_IOPS                    (ObjectType.HV_VIRTUAL_DISK, HvPerformanceMeasurementType.TOTAL_IOPS.getName(), MetricUnit.IOS),
  /**
   * These constants are keyed under HV_VIRTUAL_DISK even though their names say
   * VIRTUAL_MACHINE_DISK, so a lookup must pass HV_VIRTUAL_DISK.
   */
  HV_VIRTUAL_MACHINE_DISK_READ_IOPS               (ObjectType.HV_VIRTUAL_DISK, HvPerformanceMeasurementType.READ_IOPS.getName(), MetricUnit.IOS),
  HV_VIRTUAL_MACHINE_DISK_WRITE_IOPS              (ObjectType.HV_VIRTUAL_DISK, HvPerformanceMeasurementType.WRITE_IOPS.getName(), MetricUnit.IOS),
  /**
   * In the hypervisor groups each _MAX constant follows its read and write variants, whereas the
   * storage groups put it right after the total; anything that relies on ordinal positions has to
   * allow for both layouts.
   */
  HV_VIRTUAL_MACHINE_DISK_IOPS_MAX                (ObjectType.HV_VIRTUAL_DISK, null, MetricUnit.IOS),
  HV_VIRTUAL_MACHINE_DISK_THROUGHPUT              (ObjectType.HV_VIRTUAL_DISK, HvPerformanceMeasurementType.TOTAL_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_VIRTUAL_MACHINE_DISK_READ_THROUGHPUT         (ObjectType.HV_VIRTUAL_DISK, HvPerformanceMeasurementType.READ_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_VIRTUAL_MACHINE_DISK_WRITE_THROUGHPUT        (ObjectType.HV_VIRTUAL_DISK, HvPerformanceMeasurementType.WRITE_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_VIRTUAL_MACHINE_DISK_THROUGHPUT_MAX          (ObjectType.HV_VIRTUAL_DISK, null, MetricUnit.MBS),
  /**
   * Latency is the hypervisor counterpart of storage response time, also in MILLISECONDS.
   */
  HV_VIRTUAL_MACHINE_DISK_LATENCY                 (ObjectType.HV_VIRTUAL_DISK, HvPerformanceMeasurementType.TOTAL_LATENCY.getName(), MetricUnit.MILLISECONDS),
  HV_VIRTUAL_MACHINE_DISK_READ_LATENCY            (ObjectType.HV_VIRTUAL_DISK, HvPerformanceMeasurementType.READ_LATENCY.getName(), MetricUnit.MILLISECONDS),
  HV_VIRTUAL_MACHINE_DISK_WRITE_LATENCY           (ObjectType.HV_VIRTUAL_DISK, HvPerformanceMeasurementType.WRITE_LATENCY.getName(), MetricUnit.MILLISECONDS),
  HV_VIRTUAL_MACHINE_DISK_LATENCY_MAX             (ObjectType.HV_VIRTUAL_DISK, null, MetricUnit.MILLISECONDS),
  /**
   * Virtual disk capacity is in MB, with a used ratio in percent; there is no provisioned capacity
   * here.
   */
  HV_VIRTUAL_MACHINE_DISK_USED_CAPACITY           (ObjectType.HV_VIRTUAL_DISK, HvPerformanceMeasurementType.USED_CAPACITY.getName(), MetricUnit.MB),
  HV_VIRTUAL_MACHINE_DISK_TOTAL_CAPACITY          (ObjectType.HV_VIRTUAL_DISK, HvPerformanceMeasurementType.TOTAL_CAPACITY.getName(), MetricUnit.MB),
  HV_VIRTUAL_MACHINE_DISK_USED_CAPACITY_RATIO     (ObjectType.HV_VIRTUAL_DISK, HvPerformanceMeasurementType.USED_CAPACITY_RATIO.getName(), MetricUnit.PERCENTAGE),

  /**
   * The HV_VIRTUAL_MACHINE group reads the DISK_ prefixed IOPS, throughput and latency names, the
   * same names the HOST group below uses; the different object types keep the two groups apart in
   * the map.
   */
  HV_VIRTUAL_MACHINE_IOPS                         (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.DISK_TOTAL_IOPS.getName(), MetricUnit.IOS),
  HV_VIRTUAL_MACHINE_READ_IOPS                    (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.DISK_READ_IOPS.getName(), MetricUnit.IOS),
  HV_VIRTUAL_MACHINE_WRITE_IOPS                   (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.DISK_WRITE_IOPS.getName(), MetricUnit.IOS),
  HV_VIRTUAL_MACHINE_IOPS_MAX                     (ObjectType.HV_VIRTUAL_MACHINE, null, MetricUnit.IOS),
  HV_VIRTUAL_MACHINE_THROUGHPUT                   (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.DISK_TOTAL_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_VIRTUAL_MACHINE_READ_THROUGHPUT              (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.DISK_READ_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_VIRTUAL_MACHINE_WRITE_THROUGHPUT             (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.DISK_WRITE_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_VIRTUAL_MACHINE_THROUGHPUT_MAX               (ObjectType.HV_VIRTUAL_MACHINE, null, MetricUnit.MBS),
  HV_VIRTUAL_MACHINE_LATENCY                      (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.DISK_TOTAL_LATENCY.getName(), MetricUnit.MILLISECONDS),
  HV_VIRTUAL_MACHINE_READ_LATENCY                 (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.DISK_READ_LATENCY.getName(), MetricUnit.MILLISECONDS),
  HV_VIRTUAL_MACHINE_WRITE_LATENCY                (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.DISK_WRITE_LATENCY.getName(), MetricUnit.MILLISECONDS),
  HV_VIRTUAL_MACHINE_LATENCY_MAX                  (ObjectType.HV_VIRTUAL_MACHINE, null, MetricUnit.MILLISECONDS),
  /**
   * IP throughput (total, receive and transmit) appears only for virtual machines and hypervisors,
   * in MBS.
   */
  HV_VIRTUAL_MACHINE_IP_THROUGHPUT                (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.IP_TOTAL_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_VIRTUAL_MACHINE_IP_RECEIVE_THROUGHPUT        (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.IP_RECEIVE_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_VIRTUAL_MACHINE_IP_TRANSMIT_THROUGHPUT       (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.IP_TRANSMIT_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_VIRTUAL_MACHINE_IP_THROUGHPUT_MAX            (ObjectType.HV_VIRTUAL_MACHINE, null, MetricUnit.MBS),
  /**
   * CPU and memory utilization are plain percentages, with no _MAX partners.
   */
  HV_VIRTUAL_MACHINE_CPU_UTILIZATION              (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.CPU_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  HV_VIRTUAL_MACHINE_MEMORY_UTILIZATION           (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.MEMORY_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  /**
   * The swap rates are the only constants in KBS; they occur in this group and in the HOST group,
   * each with a _MAX partner.
   */
  HV_VIRTUAL_MACHINE_SWAP_RATE                    (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.SWAP_TOTAL_RATE.getName(), MetricUnit.KBS),
  HV_VIRTUAL_MACHINE_SWAP_IN_RATE                 (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.SWAP_IN_RATE.getName(), MetricUnit.KBS),
  HV_VIRTUAL_MACHINE_SWAP_OUT_RATE                (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.SWAP_OUT_RATE.getName(), MetricUnit.KBS),
  HV_VIRTUAL_MACHINE_SWAP_RATE_MAX                (ObjectType.HV_VIRTUAL_MACHINE, null, MetricUnit.KBS),
  /**
   * Virtual machines carry capacity metrics, while the HOST group below has none.
   */
  HV_VIRTUAL_MACHINE_USED_CAPACITY                (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.USED_CAPACITY.getName(), MetricUnit.MB),
  HV_VIRTUAL_MACHINE_TOTAL_CAPACITY               (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.TOTAL_CAPACITY.getName(), MetricUnit.MB),
  HV_VIRTUAL_MACHINE_USED_CAPACITY_RATIO          (ObjectType.HV_VIRTUAL_MACHINE, HvPerformanceMeasurementType.USED_CAPACITY_RATIO.getName(), MetricUnit.PERCENTAGE),

  /**
   * Hypervisor metrics are keyed under ObjectType.HOST, so a counter lookup for them must pass
   * HOST.
   */
  HV_HYPERVISOR_DISK_IOPS                         (ObjectType.HOST, HvPerformanceMeasurementType.DISK_TOTAL_IOPS.getName(), MetricUnit.IOS),
  /**
   * Each HV_HYPERVISOR constant mirrors a virtual machine constant above by counter name and unit,
   * differing only in object type.
   */
  HV_HYPERVISOR_DISK_READ_IOPS                    (ObjectType.HOST, HvPerformanceMeasurementType.DISK_READ_IOPS.getName(), MetricUnit.IOS),
  HV_HYPERVISOR_DISK_WRITE_IOPS                   (ObjectType.HOST, HvPerformanceMeasurementType.DISK_WRITE_IOPS.getName(), MetricUnit.IOS),
  HV_HYPERVISOR_DISK_IOPS_MAX                     (ObjectType.HOST, null, MetricUnit.IOS),
  HV_HYPERVISOR_DISK_THROUGHPUT                   (ObjectType.HOST, HvPerformanceMeasurementType.DISK_TOTAL_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_HYPERVISOR_DISK_READ_THROUGHPUT              (ObjectType.HOST, HvPerformanceMeasurementType.DISK_READ_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_HYPERVISOR_DISK_WRITE_THROUGHPUT             (ObjectType.HOST, HvPerformanceMeasurementType.DISK_WRITE_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_HYPERVISOR_DISK_THROUGHPUT_MAX               (ObjectType.HOST, null, MetricUnit.MBS),
  /**
   * Hypervisor latency comes from the DISK_ prefixed names, like virtual machine latency, and not
   * from the plain latency names used by data stores.
   */
  HV_HYPERVISOR_DISK_LATENCY                      (ObjectType.HOST, HvPerformanceMeasurementType.DISK_TOTAL_LATENCY.getName(), MetricUnit.MILLISECONDS),
  HV_HYPERVISOR_DISK_READ_LATENCY                 (ObjectType.HOST, HvPerformanceMeasurementType.DISK_READ_LATENCY.getName(), MetricUnit.MILLISECONDS),
  HV_HYPERVISOR_DISK_WRITE_LATENCY                (ObjectType.HOST, HvPerformanceMeasurementType.DISK_WRITE_LATENCY.getName(), MetricUnit.MILLISECONDS),
  HV_HYPERVISOR_DISK_LATENCY_MAX                  (ObjectType.HOST, null, MetricUnit.MILLISECONDS),
  HV_HYPERVISOR_IP_THROUGHPUT                     (ObjectType.HOST, HvPerformanceMeasurementType.IP_TOTAL_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_HYPERVISOR_IP_RECEIVE_THROUGHPUT             (ObjectType.HOST, HvPerformanceMeasurementType.IP_RECEIVE_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_HYPERVISOR_IP_TRANSMIT_THROUGHPUT            (ObjectType.HOST, HvPerformanceMeasurementType.IP_TRANSMIT_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_HYPERVISOR_IP_THROUGHPUT_MAX                 (ObjectType.HOST, null, MetricUnit.MBS),
  /**
   * Hypervisor CPU and memory utilization, both in percent and with no _MAX partners, as for
   * virtual machines.
   */
  HV_HYPERVISOR_CPU_UTILIZATION                   (ObjectType.HOST, HvPerformanceMeasurementType.CPU_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  HV_HYPERVISOR_MEMORY_UTILIZATION                (ObjectType.HOST, HvPerformanceMeasurementType.MEMORY_UTILIZATION.getName(), MetricUnit.PERCENTAGE),
  /**
   * Hypervisor swap rates in KBS end the HOST group; there are no capacity constants for it.
   */
  HV_HYPERVISOR_SWAP_RATE                         (ObjectType.HOST, HvPerformanceMeasurementType.SWAP_TOTAL_RATE.getName(), MetricUnit.KBS),
  HV_HYPERVISOR_SWAP_IN_RATE                      (ObjectType.HOST, HvPerformanceMeasurementType.SWAP_IN_RATE.getName(), MetricUnit.KBS),
  HV_HYPERVISOR_SWAP_OUT_RATE                     (ObjectType.HOST, HvPerformanceMeasurementType.SWAP_OUT_RATE.getName(), MetricUnit.KBS),
  HV_HYPERVISOR_SWAP_RATE_MAX                     (ObjectType.HOST, null, MetricUnit.KBS),

  /**
   * The HV_DATA_STORE group uses the plain IOPS, throughput and latency names, as the virtual disk
   * group does, and stays apart from it in the map only by object type.
   */
  HV_DATA_STORE_IOPS                              (ObjectType.HV_DATA_STORE, HvPerformanceMeasurementType.TOTAL_IOPS.getName(), MetricUnit.IOS),
  HV_DATA_STORE_READ_IOPS                         (ObjectType.HV_DATA_STORE, HvPerformanceMeasurementType.READ_IOPS.getName(), MetricUnit.IOS),
  HV_DATA_STORE_WRITE_IOPS                        (ObjectType.HV_DATA_STORE, HvPerformanceMeasurementType.WRITE_IOPS.getName(), MetricUnit.IOS),
  HV_DATA_STORE_IOPS_MAX                          (ObjectType.HV_DATA_STORE, null, MetricUnit.IOS),
  HV_DATA_STORE_THROUGHPUT                        (ObjectType.HV_DATA_STORE, HvPerformanceMeasurementType.TOTAL_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_DATA_STORE_READ_THROUGHPUT                   (ObjectType.HV_DATA_STORE, HvPerformanceMeasurementType.READ_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_DATA_STORE_WRITE_THROUGHPUT                  (ObjectType.HV_DATA_STORE, HvPerformanceMeasurementType.WRITE_THROUGHPUT.getName(), MetricUnit.MBS),
  HV_DATA_STORE_THROUGHPUT_MAX                    (ObjectType.HV_DATA_STORE, null, MetricUnit.MBS),
  HV_DATA_STORE_LATENCY                           (ObjectType.HV_DATA_STORE, HvPerformanceMeasurementType.TOTAL_LATENCY.getName(), MetricUnit.MILLISECONDS),
  HV_DATA_STORE_READ_LATENCY                      (ObjectType.HV_DATA_STORE, HvPerformanceMeasurementType.READ_LATENCY.getName(), MetricUnit.MILLISECONDS),
  HV_DATA_STORE_WRITE_LATENCY                     (ObjectType.HV_DATA_STORE, HvPerformanceMeasurementType.WRITE_LATENCY.getName(), MetricUnit.MILLISECONDS),
  HV_DATA_STORE_LATENCY_MAX                       (ObjectType.HV_DATA_STORE, null, MetricUnit.MILLISECONDS),
  /**
   * Data store capacity follows the virtual disk pattern of used, total and ratio.
   */
  HV_DATA_STORE_USED_CAPACITY                     (ObjectType.HV_DATA_STORE, HvPerformanceMeasurementType.USED_CAPACITY.getName(), MetricUnit.MB),
  HV_DATA_STORE_TOTAL_CAPACITY                    (ObjectType.HV_DATA_STORE, HvPerformanceMeasurementType.TOTAL_CAPACITY.getName(), MetricUnit.MB),
  HV_DATA_STORE_USED_CAPACITY_RATIO               (ObjectType.HV_DATA_STORE, HvPerformanceMeasurementType.USED_CAPACITY_RATIO.getName(), MetricUnit.PERCENTAGE),
  /**
   * Provisioned capacity exists only for data stores. The semicolon closes the constant list, so
   * any new constant must go before it.
   */
  HV_DATA_STORE_PROVISIONED_CAPACITY              (ObjectType.HV_DATA_STORE, HvPerformanceMeasurementType.PROVISIONED_CAPACITY.getName(), MetricUnit.MB);

  /**
   * Assigned only by the constructor. counterName is null for the constants left out of the
   * counter lookup.
   */
  private MetricUnit unit;
  /**
   * Second half of the lookup key; a null here is what keeps a constant out of the map.
   */
  private String counterName;
  /**
   * First half of the lookup key; the key compares it by reference, not with equals.
   */
  private ObjectType objectType;

  // Lookup of metric types by object type and counter name; types without a counter name are not indexed
  private static final Map<ObjectTypeCounterNameKey, MetricType> keyToMetricType
          = new HashMap<ObjectTypeCounterNameKey, MetricType>() {
      // HashMap is Serializable, so this anonymous subclass declares its own serialVersionUID.
      private static final long serialVersionUID = -9058115285052099785L;

      {
          // Enum constants are initialized before any other static field of the enum, so values()
          // already holds every constant when this initializer runs. For the same reason the
          // constructor cannot use this map, which is still null while the constants are being
          // built.
          for (MetricType metricType : MetricType.values()) {
              // The private field is read directly, which is allowed because the anonymous map
              // class is nested inside this enum.
              String counterName = metricType.counterName;

              // Skipping nulls is needed, not only a choice: building a key with a null counter
              // name and putting it would call hashCode, which throws, and that would fail the
              // whole class initialization.
              if (counterName != null) {
                  // put silently replaces any constant already stored under an equal key, so for a
                  // duplicated pair of object type and counter name the constant declared last
                  // wins.
                  put(new ObjectTypeCounterNameKey(metricType.objectType, counterName),
                          metricType);
              }
          }
      }
  };

  /**
   * The counter name may be null; that only removes the constant from the counter lookup and does
   * not affect getUnit or getObjectType.
   */
  MetricType(ObjectType objectType, String counterName, MetricUnit unit) {
    // Nothing is validated. A null object type combined with a non-null counter name would make
    // the map initializer throw while hashing the key.
    this.unit = unit;
    this.counterName = counterName;
    this.objectType = objectType;
  }

  /**
   * Each constant passes a MetricUnit, so this is never null for the constants declared here.
   */
  public MetricUnit getUnit() {
    return unit;
  }

  /**
   * Display name from the EnumPresentation defaults, keyed by this class's name and the constant
   * name. The constant name itself is returned when no attributes are registered.
   */
  public String getEnumPresentation() {
    // getClass() is MetricType itself only as long as no constant has a body. Giving a constant a
    // body makes getClass() return an anonymous subclass, which changes the class name used as the
    // key for this lookup.
    EnumPresentation.Attributes attributes = EnumPresentation.getDefaults().getAttributes(this.getClass().getName(), this.name());
    // The attributes' name is returned as stored, even if it is null; the fallback to name()
    // applies only when no attributes object is found.
    if (attributes != null)
      return attributes.name;
    return name();
  }

  /**
   * Paired with getCounterName, this gives the arguments for a round trip:
   * valueOf(AP_DISK_IOPS.getObjectType(), AP_DISK_IOPS.getCounterName()) returns AP_DISK_IOPS,
   * unless a later constant shares that pair.
   */
  public ObjectType getObjectType() {
    return objectType;
  }

  /**
   * Null for constants built without a counter name, such as the _MAX ones.
   */
  public String getCounterName() {
    // A caller can test this for null to know whether valueOf(ObjectType, String) can ever return
    // this constant.
    return counterName;
  }

  /**
   * Unlike the built-in valueOf(String), this returns null instead of throwing when nothing
   * matches. That includes every constant whose counter name is null. Both arguments must be
   * non-null, because the map computes the key's hash code and that dereferences the object type
   * and the counter name; a null throws NullPointerException. When several constants share the
   * pair, the one declared last is returned.
   */
  public static MetricType valueOf(ObjectType objectType, String counterName) {
        // Each call builds a throwaway key. The map is filled only during class initialization and
        // is only read afterwards, and class initialization makes it visible to all threads, so
        // concurrent lookups need no locking.
        return keyToMetricType.get(new ObjectTypeCounterNameKey(objectType,
                counterName));
    }

    /**
     * Map key pairing an object type with a counter name. hashCode dereferences both fields and
     * equals dereferences the counter name, so neither may be null.
     */
    private static class ObjectTypeCounterNameKey implements Serializable {
        /**
         * The key class is Serializable, so a serialized copy of the map can carry its keys.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Both fields are final and set once, so a key's hash cannot change while it sits in the
         * map.
         */
        private final ObjectType objectType;
        private final String counterName;

        /**
         * The constructor is private, so only code inside MetricType can create keys; the map
         * initializer and valueOf are the two places that do.
         */
        private ObjectTypeCounterNameKey(ObjectType objectType, String counterName) {
            this.objectType = objectType;
            this.counterName = counterName;
        }

        /**
         * Together with hashCode below, this decides which stored constant a lookup key finds.
         */
        @Override
        public boolean equals(Object o) {
            // The identity check is a shortcut only; HashMap lookups always pass freshly built
            // keys, so they go on to the field comparison.
            if (this == o) return true;
            // The exact-class test keeps equality symmetric. A key never equals an instance of
            // another class, even one with the same fields.
            if (o == null || getClass() != o.getClass()) return false;

            // The cast cannot fail, because the class test above has already confirmed the exact
            // type.
            ObjectTypeCounterNameKey that = (ObjectTypeCounterNameKey) o;

            // The object type is compared by reference. A lookup therefore has to pass the same
            // ObjectType instance the constant was built with, since an equal but distinct
            // instance would not match.
            return counterName.equals(that.counterName) &&
                    objectType == that.objectType;
        }

        /**
         * Must stay consistent with equals: both fields feed the hash, and both fields are
         * compared there.
         */
        @Override
        public int hashCode() {
            // Standard 31-multiplier combination. With an object-type hash of 7 and a counter-name
            // hash of 100, the result is 31 * 7 + 100 = 317. Int overflow wraps around and still
            // gives a usable hash. Keys that are equal under equals share the same object type
            // instance and an equal counter name, so they get the same value.
            int result = objectType.hashCode();
            // Multiplying before adding makes the order of the fields matter, so swapping object
            // type and counter name between two keys does not usually yield the same hash.
            result = 31 * result + counterName.hashCode();
            // HashMap spreads this value further itself, so a plain int is enough here.
            return result;
        }
    }
}

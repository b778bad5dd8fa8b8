/*
 * Static helpers for building change records: they decide whether an old and a new value differ
 * enough to report, and they add port and device attributes to a Change under fixed names such as
 * srcPort, srcMainDevice and destSecDevice. Each setter returns without touching the change when
 * given a null port or device; addVirtualServerAttributeIfNeeded instead dereferences its device.
 * Device names come from getDeviceName, which asks ChangesHelper for fabric properties at the
 * change's time, so that fabric names carry VSAN and principal switch details.
 */
package com.seldania.sanscreen.server.changes;

import com.seldania.sanscreen.query.TaskQueries;
import com.seldania.sanscreen.query.encoders.EncoderHelper;
import com.seldania.sanscreen.server.changes.helper.ChangesHelper;
import com.seldania.sanscreen.server.changes.helper.DeviceChangesRepository.DeviceData;
import com.seldania.sanscreen.server.changes.helper.FabricPropertiesChangesRepository.FabricProperties;
import com.seldania.sanscreen.server.changes.helper.PortChangesRepository;
import com.seldania.sanscreen.server.changes.helper.PortChangesRepository.PortData;
import com.seldania.sanscreen.task.interfaces.data.params.PortParam;
import com.seldania.sanscreen.types.ObjectType;

import java.text.NumberFormat;

public class ChangeUtils
{
   /**
    * String form of Integer.MIN_VALUE; valuesNotEqualOrDefault treats it as a value that never
    * triggers a report.
    */
   private static final String INTEGER_MIN_VALUE = String.valueOf(Integer.MIN_VALUE);
   /**
    * A -1 constant offered to callers; when it is passed as defaultValue to the three-argument
    * shouldBeReported, a -1 on either side suppresses the report.
    */
   public static final Long    DEFAULT_VALUE     = -1L;

   public static boolean valuesNotEqualOrDefault(final String oldValue,
                                                 final String newValue)
   {
      // Any null, empty or MIN_VALUE side means no report, and values that differ only in letter
      // case count as equal; e.g. "abc" against "ABC" gives false, while "10" against "20" gives
      // true.
      if (oldValue == null
          || newValue == null
          || oldValue.length() <= 0
          || newValue.length() <= 0
          || INTEGER_MIN_VALUE.equals(oldValue)
          || INTEGER_MIN_VALUE.equals(newValue)
          || oldValue.equalsIgnoreCase(newValue))
      {
         return false;
      }
      return true;
   }

   public static boolean equal(final Object oldValue,
                               final Object newValue)
   {
      // Null-safe equality: two nulls are equal, and a null is never equal to a non-null value.
      return oldValue != null ? oldValue.equals(newValue) : newValue == null;
   }
   
   /**
    * @return Return true if oldValue and newValue is different and both are not 0.
    */
   public static boolean shouldBeReported(final long oldValue, final long newValue)
   {
      // A zero on either side suppresses the report: (0,5) gives false, while (3,5) gives true.
      return ((oldValue != 0) && (newValue != 0) && (oldValue != newValue));
   }

   /**
    * @return Return true if oldValue and newValue is different and neither is defaultValue.
    */
   public static boolean shouldBeReported(final long oldValue,
                                          final long newValue,
                                          final long defaultValue)
   {
      return ((oldValue != defaultValue) && (newValue != defaultValue) && (oldValue != newValue));
   }

   /**
    * Returns true only if the values, in GB with at most two fraction digits, differ.
    */
   public static boolean shouldBeReportedVolume(final long oldValue, final long newValue)
   {
      // A new formatter is made on each call, so callers share no formatter state. It uses the
      // default locale, and both values go through the same instance, so the comparison stays
      // consistent.
      final NumberFormat nf = NumberFormat.getNumberInstance();
      nf.setMaximumFractionDigits(2);
      final double oldDouble = EncoderHelper.toGB(oldValue);
      final double newDouble = EncoderHelper.toGB(newValue);
      // Two different byte values but same GB-value, then report as they are equals.
      return !nf.format(oldDouble).equals(nf.format(newDouble));
   }

   public static void setSrcPort(final Change change,
                                 final PortData port,
                                 final DeviceData rootDevice)
   {
      setPort(port, rootDevice, change, "srcPort");
   }

   public static void setDestPort(final Change change,
                                  final PortData port,
                                  final DeviceData rootDevice)
   {
      setPort(port, rootDevice, change, "destPort");
   }

   private static void setPort(final PortChangesRepository.PortData port,
                               final DeviceData rootDevice,
                               final Change change,
                               final String attributeName)
   {
      // With no port, no attribute is added and the change is left as it was.
      if (port == null)
      {
         return;
      }
      final String description = getPortDescription(port, rootDevice);
      // Stores the description together with the port id under the given attribute name.
      change.addAttribute(attributeName, description, port.getId(), "port");
   }
   
   public static String getPortDescription(final PortChangesRepository.PortData port, final DeviceData rootDevice)
   {
      // A null root device passes a null object type to PortParam.getDescription.
      return PortParam.getDescription(TaskQueries.resources, port.getWwn(), port.getName(), -1, -1, rootDevice != null ? rootDevice.getObjectType() : null, true);
   }

   public static void setSrcPrimary(final ChangesHelper changesHelper,
                                    final Change change,
                                    final DeviceData sourceDevice,
                                    final String deviceMeaningfulName,
                                    final String deviceTypeMeaningfulName,
                                    final String deviceIPMeaningfulName)
   {
      setPrimary(changesHelper, sourceDevice, change, deviceMeaningfulName, deviceTypeMeaningfulName, deviceIPMeaningfulName, "srcMainDevice");
   }

   public static void setDestPrimary(final ChangesHelper changesHelper,
                                     final Change change,
                                     final DeviceData device,
                                     final String deviceMeaningfulName,
                                     final String deviceTypeMeaningfulName)
   {
      setPrimary(changesHelper, device, change, deviceMeaningfulName, deviceTypeMeaningfulName, null, "destMainDevice");
   }

   private static void setPrimary(final ChangesHelper changesHelper,
                                  final DeviceData device,
                                  final Change change,
                                  final String deviceMeaningfulName,
                                  final String deviceTypeMeaningfulName,
                                  final String deviceIPMeaningfulName,
                                  final String deviceAttributeName)
   {
      if (device == null)
      {
         return;
      }
      // The name is built with the change's own time, so fabric properties are looked up for that
      // moment.
      change.addAttribute(deviceAttributeName,
                          ChangeUtils.getDeviceName(device, changesHelper, change.getTime()),
                          device.getId(),
                          deviceMeaningfulName);
      change.addAttribute(deviceAttributeName + ".deviceType",
                          device.getObjectType(),
                          deviceTypeMeaningfulName);
      final String ip = device.getIp();
      // The IP is added only when the caller supplies a name for it and the device has a non-empty
      // IP; setDestPrimary passes null, so destination devices never get an IP attribute.
      if (deviceIPMeaningfulName != null && ip != null && ip.length() > 0)
      {
         change.addAttribute(deviceAttributeName + ".IP", ip, deviceIPMeaningfulName);
      }
   }

   public static void setSrcSecondary(final Change change,
                                      final DeviceData sourceDevice)
   {
      if (sourceDevice == null)
      {
         return;
      }
      // Secondary devices use the plain alias rather than getDeviceName, so fabric details are not
      // added here.
      change.addAttribute("srcSecDevice", sourceDevice.getAlias(), sourceDevice.getId(), "node");
      change.addAttribute("srcSecDevice.deviceType", sourceDevice.getObjectType(), "nodeType");
   }

   public static void addSrcNodeAttributes(final Change change,
                                           final DeviceData node)
   {
      if (node != null)
      {
         setSrcSecondary(change, node);
         final String wwn = node.getWwn();
         // The WWN attribute is skipped when the node has none, while the alias and type are still
         // set.
         if (wwn != null)
         {
            change.addAttribute("nodeWwn", wwn, null);
         }
      }
   }

   public static void setDestSecondary(final Change change,
                                       final DeviceData node)
   {
      if (node == null)
      {
         return;
      }
      change.addAttribute("destSecDevice", node.getAlias(), node.getId(), "connectedNode");
      change.addAttribute("destSecDevice.deviceType",
                          node.getObjectType(),
                          "connectedNodeType");
   }

   public static String getDeviceName(final DeviceData device,
                                      final ChangesHelper changesHelper,
                                      final long time)
   {
      // Fabrics get extra detail: alias "fab1" with VSAN enabled, VSAN id 10 and principal "sw1"
      // yields "fab1(10) on principal sw1". When no properties are found, the fabric name is just
      // its alias.
      if (ObjectType.FABRIC.equals(device.getObjectType()))
      {
         final StringBuilder primaryName = new StringBuilder();
         primaryName.append(device.getAlias());
         final FabricProperties fabricProperties = changesHelper.getFabricProperties(device.getId(),
                                                                                     time);
         if (fabricProperties != null && fabricProperties.isVsanEnabled())
         {
            primaryName.append("(").append(String.valueOf(fabricProperties.getVsanId())).append(")");
         }
         if (fabricProperties != null && fabricProperties.getPrincipalSwitchAlias() != null)
         {
            primaryName.append(" on principal ").append(fabricProperties.getPrincipalSwitchAlias());
         }
         return primaryName.toString();
      }
      else
      {
         return device.getAlias();
      }
   }

   public static String getDeviceAlias(final ChangesHelper changesHelper,
                                       final long time, final String ip)
   {
      // Falls back to the IP itself when no device is found for it at that time.
      final DeviceData device = changesHelper.getDeviceDataByIp(ip, time);
      if (device != null)
      {
         return device.getAlias();
      }
      return ip;
   }


   public static void addVirtualServerAttributeIfNeeded(final DeviceData rootDevice,
                                                        final ChangesHelper changesHelper, Change change)
   {
      // rootDevice must be non-null; the helper lookup runs only for hosts, because the &&
      // short-circuits.
      if (ObjectType.HOST.equals(rootDevice.getObjectType())
          && changesHelper.isVirtualServer(rootDevice.getId()))
      {
         change.addAttribute("virtualServer", "true", "");
      }
   }
}

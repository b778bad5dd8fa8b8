/*
 * Queries flash-device-get-iter and records each returned flash device as a ZapiFlashDevice on the
 * cluster, with node, serial number, integer capacity and status. update builds one device per
 * record from getVal. filterDsee decides which query errors this builder treats as expected: a
 * reply saying there are no cards, a failed connection to a node, or a loop reported in the flash
 * device table all return true, and any other message returns false.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFlashDevice;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class FlashDeviceBuilder extends ZapiIterBase<ZapiCluster> {
  private static final Logger LOG = Logger.getLogger(FlashDeviceBuilder.class);
  public static final String FLASH_DEVICE_GET_ITER = "flash-device-get-iter";

  protected FlashDeviceBuilder(ZapiCluster parent, ZapiClient zapiClient) {
    super(parent, zapiClient, RequestBuilder.requestBuilder(FLASH_DEVICE_GET_ITER, zapiClient.getIteratorMaxRecords())
            .desiredAttrs("flash-device-info", "node", "serial-number", "capacity", "status"));
  }
  
  
  
  /***********
   * FILTERS *
   ***********/
  

  protected static final String LOOP_DETECTED = "Loop detected in next() for table flash_device_view";


  /** {@inheritDoc} */
  @Override
  protected boolean filterDsee(DataSourceErrorException dsee) {
    String errorMessage = dsee.getMessage();

    // A no-cards reply returns true at once, with no warning logged.
    if (StringUtils.containsIgnoreCase(errorMessage, "No cards in the system"))
      return true;
    if (StringUtils.containsIgnoreCase(errorMessage, "RPC: Couldn't make connection [from mgwd on node") ||
        StringUtils.containsIgnoreCase(errorMessage, LOOP_DETECTED) ||
        StringUtils.containsIgnoreCase(errorMessage, "No cards in the system")) {
      // RPC: Couldn't make connection [from mgwd on node "<NODE-NAME>]
      // Loop detected in next() for table flash_device_view
      LOG.warn("Failed to query "+FLASH_DEVICE_GET_ITER+": " + errorMessage);
      return true;
    }

    // Any other message returns false, including a null one, because
    // StringUtils.containsIgnoreCase returns false for a null string.
    return false;
  }
  
  
  
  /*************
   * UPDATE FN *
   *************/

  /** {@inheritDoc} */
  @Override
  void update() {
    ZapiFlashDevice flashDev = parent.newFlashDev();
    flashDev.setNode(getVal("node"));
    flashDev.setSerialNumber(getVal("serial-number"));
    // Capacity is the one field parsed as an Integer; the other fields are stored as returned
    // strings.
    flashDev.setCapacity(ParseUtils.parseInteger(getVal("capacity")));
    flashDev.setStatus(getVal("status"));
    parent.getFlashDevs().addUnique(flashDev);
  }
}

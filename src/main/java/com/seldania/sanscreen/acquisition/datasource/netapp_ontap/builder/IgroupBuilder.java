/*
 * Reads igroup-get-iter and records each initiator group on the cluster as a ZapiIgroup with uuid,
 * name, type, vserver and a comma-separated list of its initiators. Initiator names sit in nested
 * initiator-info elements, so endElement gathers them into a list as each one closes. update then
 * joins that list into the group's initiator names. Each initiator-info element must therefore
 * close before its group's update runs.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIgroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class IgroupBuilder extends ZapiIterBase<ZapiCluster> {
  static final String IGROUP_GET_ITER = "igroup-get-iter";
  /**
   * Holds the initiator names seen since the last update. It is shared state between endElement
   * and update and must be emptied between groups, or one group's initiators would carry into the
   * next.
   */
  private final List<String> initiatorNames = new ArrayList<>();
  
  
  
  /***************
   * CONSTRUCTOR *
   ***************/

  IgroupBuilder(ZapiCluster parent, ZapiClient client) {
    // The second desiredAttrs call asks for the nested initiator-name under each initiator-info,
    // which is what endElement reads back.
    super(parent, client, RequestBuilder.requestBuilder(IGROUP_GET_ITER, client.getIteratorMaxRecords())
            .desiredAttrs("initiator-group-info", "initiator-group-alua-enabled", "initiator-group-name", "initiator-group-os-type",
                          "initiator-group-type", "initiator-group-use-partner", "initiator-group-uuid", "initiator-group-vsa-enabled", "vserver")
            .desiredAttrs("initiator-group-info.initiators.initiator-info", "initiator-name"));
  }
  
  
  
  /*************
   * UPDATE FN *
   *************/

  /** {@inheritDoc} */
  @Override
  void update() {
    // Scalar fields come straight from getVal. The initiator list is passed to listToCsvAndClear,
    // so a group with two initiators gets both names joined into one string.
    ZapiIgroup iGroup = parent.newIgroup();

    // add attributes collected at this level
    iGroup.setUuid(getVal("initiator-group-uuid"));
    iGroup.setIGroup(getVal("initiator-group-name"));
    iGroup.setType(getVal("initiator-group-type"));
    iGroup.setVServer(getVal("vserver"));
    // add the initiator names saved from lower levels
    iGroup.setInitiatorNames(listToCsvAndClear(initiatorNames));

    // insert the object if it does not already exist
    parent.getIgroups().addUnique(iGroup);
  }

  /** {@inheritDoc} */
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);
    // The super call runs first, so the base class handles the closing tag before the name is
    // read. The path is relative to initiator-group-info and matches the nested desiredAttrs.
    if ("initiator-info".equals(qName)) {
      initiatorNames.add(getVal("initiators.initiator-info.initiator-name"));
    }
  }
}

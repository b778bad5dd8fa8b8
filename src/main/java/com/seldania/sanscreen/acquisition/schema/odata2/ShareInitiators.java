/*
 * Keyed collection of one Share's initiators, keyed by the initiator string.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ShareInitiators extends NodeMap<Share, ShareInitiator.ShareInitiatorKey, ShareInitiator> {
   ShareInitiators (Share parent) {
      super(parent);
   }
}

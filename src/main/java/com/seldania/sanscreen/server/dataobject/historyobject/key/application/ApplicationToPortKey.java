/*
 * Key for an application-to-port link. It compares and hashes on the application id and the source
 * object id through ApplicationToObjectKey.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key.application;

import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToPort;

/**
 * Key for Application to Port entity.
 */
public class ApplicationToPortKey extends ApplicationToObjectKey<ApplicationToPort> {
   private static final long serialVersionUID = 1L;

   /**
    * The port id is the source object id and is passed before the application id.
    */
   public ApplicationToPortKey(Long sourceObjectId, Long applicationId) {
      super(ApplicationToPort.class, sourceObjectId, applicationId);
   }
}

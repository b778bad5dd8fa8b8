/*
 * Key for an application-to-switch link. Equality and hashing come from ApplicationToObjectKey and
 * use exact class plus both ids.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key.application;

import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToSwitch;

/**
 * Key for Application to Switch entity.
 */
public class ApplicationToSwitchKey extends ApplicationToObjectKey<ApplicationToSwitch> {
   private static final long serialVersionUID = 1L;

   /**
    * The switch id is passed as the source object id, ahead of the application id.
    */
   public ApplicationToSwitchKey(Long sourceObjectId, Long applicationId) {
      super(ApplicationToSwitch.class, sourceObjectId, applicationId);
   }
}

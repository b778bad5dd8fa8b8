/*
 * Key for an application-to-VM link. It shares its comparison and hashing on the two ids with the
 * other application link keys.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key.application;

import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToVm;

/**
 * Key for Application to VM entity.
 */
public class ApplicationToVmKey extends ApplicationToObjectKey<ApplicationToVm> {
   private static final long serialVersionUID = 1L;

   /**
    * The VM id is the source object id and precedes the application id.
    */
   public ApplicationToVmKey(Long sourceObjectId, Long applicationId) {
      super(ApplicationToVm.class, sourceObjectId, applicationId);
   }
}

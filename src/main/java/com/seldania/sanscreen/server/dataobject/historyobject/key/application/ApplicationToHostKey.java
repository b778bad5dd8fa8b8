/*
 * Key for an application-to-host link. Equality, hashing and ordering on application id then
 * source object id all come from ApplicationToObjectKey.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key.application;

import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToHost;

/**
 * Key for Application to host entity.
 */
public class ApplicationToHostKey extends ApplicationToObjectKey<ApplicationToHost> {
   private static final long serialVersionUID = 1L;

   /**
    * The source object id is passed first and the application id second, the same order the
    * superclass expects.
    */
   public ApplicationToHostKey(Long sourceObjectId, Long applicationId) {
      super(ApplicationToHost.class, sourceObjectId, applicationId);
   }
}

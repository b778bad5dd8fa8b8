/*
 * Key for an application-to-share link. It is equal only to another ApplicationToShareKey with
 * matching application and source object ids.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key.application;

import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToShare;

/**
 * Key for Application to share entity.
 */
public class ApplicationToShareKey extends ApplicationToObjectKey<ApplicationToShare> {
   private static final long serialVersionUID = 1L;

   /**
    * The share id is the first argument and the application id is the second.
    */
   public ApplicationToShareKey(Long sourceObjectId, Long applicationId) {
      super(ApplicationToShare.class, sourceObjectId, applicationId);
   }
}

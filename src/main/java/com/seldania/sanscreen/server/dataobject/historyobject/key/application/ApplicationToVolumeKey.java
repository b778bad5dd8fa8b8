/*
 * Key for an application-to-volume link. A key with the same ids but another link class, such as a
 * Qtree key, is not equal to it.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key.application;

import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToVolume;

/**
 * Key for Application to volume entity.
 */
public class ApplicationToVolumeKey extends ApplicationToObjectKey<ApplicationToVolume> {
   private static final long serialVersionUID = 1L;

   /**
    * The volume id comes first as the source object id, then the application id.
    */
   public ApplicationToVolumeKey(Long sourceObjectId, Long applicationId) {
      super(ApplicationToVolume.class, sourceObjectId, applicationId);
   }
}

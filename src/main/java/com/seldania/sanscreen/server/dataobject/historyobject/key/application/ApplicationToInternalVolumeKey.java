/*
 * Key for an application-to-internal-volume link. Because the base equals compares exact classes,
 * it never equals another link key type with the same ids.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key.application;

import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToInternalVolume;

/**
 * Key for Application to internal volume entity.
 */
public class ApplicationToInternalVolumeKey extends ApplicationToObjectKey<ApplicationToInternalVolume> {
   private static final long serialVersionUID = 1L;

   /**
    * The host-side id comes first. Swapping two different ids produces an unequal key.
    */
   public ApplicationToInternalVolumeKey(Long sourceObjectId, Long applicationId) {
      super(ApplicationToInternalVolume.class, sourceObjectId, applicationId);
   }
}

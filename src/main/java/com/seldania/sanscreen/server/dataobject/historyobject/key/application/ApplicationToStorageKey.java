/*
 * Key for an application-to-storage link. Its ids drive equality, hashing, and ordering by
 * application id and then by storage id.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key.application;

import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToStorage;

/**
 * Key for Application to Storage entity.
 */
public class ApplicationToStorageKey extends ApplicationToObjectKey<ApplicationToStorage> {
   private static final long serialVersionUID = 1L;

   /**
    * The storage id goes first as the source object id, followed by the application id.
    */
   public ApplicationToStorageKey(Long sourceObjectId, Long applicationId) {
      super(ApplicationToStorage.class, sourceObjectId, applicationId);
   }
}

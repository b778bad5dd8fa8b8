/*
 * Key for an application-to-Qtree link. It inherits equality, hashing and ordering on the two ids
 * from ApplicationToObjectKey.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key.application;

import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToQtree;

/**
 * Key for Application to Qtree entity.
 */
public class ApplicationToQtreeKey extends ApplicationToObjectKey<ApplicationToQtree> {
   private static final long serialVersionUID = 1L;

   /**
    * The Qtree id is the source object id and comes before the application id in both
    * constructors.
    */
   public ApplicationToQtreeKey(Long sourceObjectId, Long applicationId) {
      super(ApplicationToQtree.class, sourceObjectId, applicationId);
   }
}

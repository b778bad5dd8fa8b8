package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * The array controllers class.
 *
 * @see Controller
 */
public class StorageControllers extends NodeMap<Storage, Controller.ControllerKey, Controller> {
   /**
    * Constructor which takes the parent Storage.
    *
    * @param parent the parent storage of these controllers.
    */
   StorageControllers (Storage parent) {
      // The controllers of one storage, keyed by ControllerKey.
      super(parent);
   }
}

/*
 * Holds a storage's efficiency entries, keyed by efficiency key. update merges an incoming entry
 * into an existing one with the same key instead of replacing it, so repeated reports for one key
 * accumulate.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class StorageEfficiencies extends NodeMap<Storage, StorageEfficiency.StorageEfficiencyKey, StorageEfficiency> {
   StorageEfficiencies(Storage parent) {
      super(parent);
   }

   public void update(StorageEfficiency storageEfficiency) {
      StorageEfficiency metric = get(storageEfficiency.getKey());

      // On the first entry for a key, the incoming object itself is handed to add. Later updates
      // then change that object's values in place.
      if (metric == null) {
         add(storageEfficiency);
      } else {
         // if already present, add the new values to the existing ones
         metric.getGainLossMB().add(storageEfficiency.getGainLossMB());
         metric.getPotentialGainLossMB().add(storageEfficiency.getPotentialGainLossMB());
      }
   }
}

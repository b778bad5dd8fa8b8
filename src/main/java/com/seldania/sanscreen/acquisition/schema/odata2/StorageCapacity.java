package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.util.Capacity;

import java.io.Serializable;

/**
 * Capacity information.
 */
public class StorageCapacity implements Serializable {
   /**
    * Each value starts as Capacity.create(), so the getters never return null before a setter
    * runs.
    */
   private Capacity rawCapacity = Capacity.create();
   private Capacity spareRaw = Capacity.create();
   private Capacity failedRaw = Capacity.create();


   protected StorageCapacity () {
   }

   /**
    * Returns the raw capacity object.
    *
    * @return a non-null object that represents the calculated raw capacity of this storage
    */
   public Capacity getRawCapacity () {
      return rawCapacity;
   }

   public void setRawCapacity (Capacity rawCapacity) {
      // Stores Capacity.create(rawCapacity), not the argument itself; the other setters do the
      // same.
      this.rawCapacity = Capacity.create(rawCapacity);
   }

   public Capacity getSpareRaw() {
      return spareRaw;
   }

   public void setSpareRaw(Capacity spareRaw) {
      this.spareRaw = Capacity.create(spareRaw);
   }

   public Capacity getFailedRaw() {
      return failedRaw;
   }

   public void setFailedRaw(Capacity failedRaw) {
      this.failedRaw = Capacity.create(failedRaw);
   }
}

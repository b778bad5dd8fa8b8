/*
 * Value object describing a disk model with its seek time in milliseconds, speed and potential
 * transfer rate. equals and hashCode cover all four fields, so instances can serve as keys in
 * hash-based collections.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource.context;

import java.io.Serializable;

public class DiskSpecification implements Serializable
{
   private static final long serialVersionUID = 1L;

   private String model;
   private float seekTime;
   private int speed;
   private long potentialTransferRate;

   public DiskSpecification(String model, float seekTime, int speed, long potentialTransferRate)
   {
      this.model = model;
      this.seekTime = seekTime;   //seek time  in ms
      this.speed = speed;
      this.potentialTransferRate = potentialTransferRate;
   }

   public String getModel()
   {
      return model;
   }

   public void setModel(String model)
   {
      this.model = model;
   }

   public float getSeekTimeMs()
   {
      return seekTime;
   }

   public void setSeekTime(float seekTime)
   {
      this.seekTime = seekTime;
   }

   public int getSpeed()
   {
      return speed;
   }

   public void setSpeed(int speed)
   {
      this.speed = speed;
   }

   public long getPotentialTransferRate()
   {
      return potentialTransferRate;
   }

   public void setPotentialTransferRate(long potentialTransferRate)
   {
      this.potentialTransferRate = potentialTransferRate;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o) { return true; }
      // Comparing exact classes means an instance of a subclass is never equal to a base instance
      // with the same fields.
      if (o == null || getClass() != o.getClass()) { return false; }

      DiskSpecification that = (DiskSpecification) o;

      if (potentialTransferRate != that.potentialTransferRate) { return false; }
      // Primitive float comparison treats 0.0 and -0.0 as equal, while a NaN seek time never
      // equals another instance's NaN.
      if (seekTime != that.seekTime) { return false; }
      if (speed != that.speed) { return false; }
      if (model != null ? !model.equals(that.model) : that.model != null) { return false; }

      return true;
   }

   @Override
   public int hashCode()
   {
      int result = model != null ? model.hashCode() : 0;
      // Both 0.0 and -0.0 pass the != 0 test as false and hash to 0, which keeps hashCode
      // consistent with equals even though floatToIntBits gives the two zeros different bits.
      result = 31 * result + (seekTime != 0 ? Float.floatToIntBits(seekTime) : 0);
      result = 31 * result + speed;
      // Folds the high 32 bits of the long into the low 32 so both halves affect the hash.
      result = 31 * result + (int) (potentialTransferRate ^ (potentialTransferRate >>> 32));
      return result;
   }

   @SuppressWarnings("nls")
   @Override
   public String toString()
   {
      return "DiskSpecification{" +
            "model='" + model + '\'' +
            ", seekTime=" + seekTime +
            ", speed=" + speed +
            ", potentialTransferRate=" + potentialTransferRate +
            '}';
   }
}

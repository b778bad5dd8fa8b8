/*
 * Implements the foundation data report as a holder of a payload and its performance data, both
 * fixed at construction. The originator key, changed flag and performance id resolver are supplied
 * afterwards through setters. Until the setters are called, getOriginatorKey and getIdResolver
 * return null and isChanged returns false.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource.context;

import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.samples.server.PerformanceData;

import java.io.Serializable;

public class FoundationDataWrapper<T> implements FoundationDataReport<T>, Serializable
{
   private static final long serialVersionUID = -7584325279114728238L;
   private final T data;
   private final PerformanceData performanceData;
   private String originatorKey;
   private boolean changed;
   private PerformanceIdResolver idResolver;

   /**
    * Only the payload and performance data are set here; callers set the originator key, changed
    * flag and id resolver separately before handing the report on.
    */
   public FoundationDataWrapper(T data, PerformanceData performanceData)
   {
      this.data = data;
      this.performanceData = performanceData;
   }

   public void setIdResolver(PerformanceIdResolver idResolver)
   {
      this.idResolver = idResolver;
   }

   public void setOriginatorKey(String originatorKey)
   {
      this.originatorKey = originatorKey;
   }

   public void setChanged(boolean changed)
   {
      this.changed = changed;
   }

   @Override
   public T getData()
   {
      return data;
   }

   @Override
   public PerformanceData getPerformanceData()
   {
      return performanceData;
   }

   @Override
   public PerformanceIdResolver getIdResolver()
   {
      return idResolver;
   }

   @Override
   public String getOriginatorKey()
   {
      return originatorKey;
   }

   @Override
   public boolean isChanged()
   {
      return changed;
   }
}

/*
 * Contract for cache objects that expose a long time value that can be read and set.
 */
package com.seldania.sanscreen.server.cache;

public interface TimeCacheObject
{
   long getTime();

   void setTime(long time);
}

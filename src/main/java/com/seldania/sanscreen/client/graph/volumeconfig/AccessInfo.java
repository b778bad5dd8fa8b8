/*
 * Serializable record of one access from a host to a volume of a storage. The three objects are
 * fixed at construction and exposed only through getters.
 */
package com.seldania.sanscreen.client.graph.volumeconfig;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;

import java.io.Serializable;

/**
 * The access of a host to a volume of a storage, as the volume configuration view shows it.
 */
public class AccessInfo implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * host and storage share the Device type, so only the position of the constructor argument
    * tells them apart. The constructor does not check any of them for null.
    */
   private Device host;
   private Device storage;
   private Volume volume;

   public AccessInfo(Device host, Device storage, Volume volume)
   {
      this.host = host;
      this.storage = storage;
      this.volume = volume;
   }

   public Device getHost()
   {
      return host;
   }

   public Device getStorage()
   {
      return storage;
   }

   public Volume getVolume()
   {
      return volume;
   }
}

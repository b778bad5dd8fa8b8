package com.seldania.sanscreen.client.graph.virtualization.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.inventory.Disk;
import com.seldania.sanscreen.server.interfaces.data.inventory.InternalVolume;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;
import com.seldania.sanscreen.server.interfaces.data.inventory.Volume;

/**
 * Container for storage virtualization.
 * Describes one path between virtual volume and its backend volume.
 *  - A virtualization path = localVolume --> virtualDisk --> backendVolume
 *  - In some cases, each device may not use virtual disk so virtualDisk is null.
 */
public interface VirtualVolumeInfo {
   /**
    * @return storage that will access virtual volume through this virtualization path.
    */
   Storage getFrontendStorage();

   /**
    * @return virtual volume
    */
   Volume getVirtualVolume();
   
   /**
    * @return internal volume of virtual volume
    */
   InternalVolume getVirtualInternalVolume();

   /**
    * @return virtual disk that associates to internal volume
    */
   Disk getVirtualDisk();
   
   /**
    * @return storage that has backend volume.
    */
   Storage getBackendStorage();
   
   /**
    * @return backend volume
    */
   Volume getBackendVolume();
   
   /**
    * @return internal volume of backend volume
    */
   InternalVolume getBackendInternalVolume();
}

/*
 * Represents one front-end mapping of a device (a LUN presented through a director and port,
 * optionally within a map group) as a "FrontEndMap" XML child of the device node. All identifying
 * values live in the immutable key. Only tid can change, and it stays 0 until setTid is called.
 * Keys sort by director, port, LUN, map group, then device key.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.ObjectUtils;

public class SymmetrixDeviceFrontEndMap extends XMLNode<SymmetrixDevice>
{
    private final SymKey key;
    private int tid;

    SymmetrixDeviceFrontEndMap(SymmetrixDevice parent, int lun, SymDirectorKey directorRef, int port, String mapGroup) {
        super(parent, "FrontEndMap");
        // Building the key from the parent's key means the same arguments on the same device give
        // an equal key. SymmetrixDevice.getOrCreateMap relies on this to find an existing map.
        this.key = new SymKey(parent.getKey(), lun, directorRef, port, mapGroup);
    }

    public int getLun() {
        return key.getLun();
    }

    public String getMapGroup() {
        return key.getMapGroup();
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getPort() {
        return key.getPort();
    }

    public SymDirectorKey getDirectorRef() {
        return key.getDirectorRef();
    }

    @Override
    public SymKey getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // Attributes are written in the order lun, directorRef as its canonical id, port, optional
        // mapGroup, tid. tid is written even if it was never set, as 0.
        addAttribute(writer, "lun", getLun());
        addAttribute(writer, "directorRef", getDirectorRef().getCanonicalId());
        addAttribute(writer, "port", getPort());
        // A null map group leaves the attribute out entirely rather than writing an empty value.
        if (this.getMapGroup() != null){
        	addAttribute(writer, "mapGroup", getMapGroup());
        }
        addAttribute(writer, "tid", tid);
    }

    public final static class SymKey implements Key<SymKey> {
        
        private final SymmetrixDevice.SymKey symmetrixDeviceKey;
        private final int lun;
        private final SymDirectorKey directorRef;
        private final String mapGroup;
        private final int port;
        
        public SymKey(SymmetrixDevice.SymKey symmetrixDeviceKey, int lun, SymDirectorKey directorRef, int port, String mapGroup) {
            this.symmetrixDeviceKey = symmetrixDeviceKey;
            this.lun = lun;
            this.directorRef = directorRef;
            this.mapGroup = mapGroup;
            this.port = port;
        }

        public SymmetrixDevice.SymKey getSymmetrixDeviceKey() {
            return symmetrixDeviceKey;
        }

        public int getLun() {
            return lun;
        }

        public SymDirectorKey getDirectorRef() {
            return directorRef;
        }

        public String getMapGroup() {
            return mapGroup;
        }

        public int getPort() {
            return port;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            
            if (!(o instanceof SymKey))
                return false;

            SymKey symKey = (SymKey) o;

            if (!ObjectUtils.equals(directorRef, symKey.directorRef))
        	return false;
            if (lun != symKey.lun)
        	return false;
            if (!ObjectUtils.equals(mapGroup, symKey.mapGroup))
        	return false;
            if (!ObjectUtils.equals(symmetrixDeviceKey, symKey.symmetrixDeviceKey))
        	return false;
            if (port != symKey.port)
        	return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier hash over the same five fields equals compares. The ints are
            // added directly and null references count as 0.
            int result = symmetrixDeviceKey != null ? symmetrixDeviceKey.hashCode() : 0;
            result = 31 * result + lun;
            result = 31 * result + (directorRef != null ? directorRef.hashCode() : 0);
            result = 31 * result + (mapGroup != null ? mapGroup.hashCode() : 0);
            result = 31 * result + port;
            return result;
        }


        @Override
        public int compareTo(SymKey otherKey) {
	    // Director comes first, so port and LUN only decide between maps on the same director. For
	    // example, with equal directors, port 1 sorts before port 2 whatever the LUNs are.
	    // Explicit -1 and 1 returns avoid the overflow that subtracting extreme int values could
	    // cause.
	    int i = directorRef.compareTo(otherKey.directorRef);
	    if (i != 0)
		return i;

	    if (port != otherKey.port)
		return port < otherKey.port ? -1 : 1;

	    if (lun != otherKey.lun)
		return lun < otherKey.lun ? -1 : 1;

	    // A null map group sorts before any non-null one.
	    i = ObjectUtils.compare(mapGroup, otherKey.mapGroup);
	    if (i != 0)
		return i;

            return symmetrixDeviceKey.compareTo(otherKey.symmetrixDeviceKey);
        }

        @Override
        public String toString() {
            // The format is device:director:port:lun, with port before lun, followed by ":" and
            // the map group only when it is non-null. For example, port 0 and lun 5 end in ":0:5".
            String toString = symmetrixDeviceKey.toString() + ":" + directorRef + ":" + port + ":" + lun;
            if (mapGroup != null)
            	toString += ":" + mapGroup;
            return toString;
        }
    }
}

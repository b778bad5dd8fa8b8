/*
 * Device key whose equality rests on one derived id string, built from an IP or a WWN plus the
 * object type. The constructor tries the IP form first, falls back to the WWN form, and throws
 * IllegalArgumentException when neither applies. The raw value that was used is kept as
 * identifier.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.types.ObjectType;

public class DeviceKey extends Key<Device> {

	private static final long serialVersionUID = 1L;
	private String identifier = null;
	private String id = null;
    private ObjectType objectType = null;

    /**
     * Passes the one value as both ip and wwn, so for HOST, STORAGE and TAPE a non-empty value
     * takes the IP form.
     */
    public DeviceKey(String identifier, ObjectType objectType) {
        this(identifier, identifier, objectType);
    }

    public DeviceKey(String ip, String wwn, ObjectType objectType) {
		super(Device.class);
        this.objectType = objectType;
        // For HOST, STORAGE and TAPE the IP form is taken unless ip is empty and a wwn is given.
        id = getIdFromIp(ip, wwn, objectType);
        if (id == null) {
            id = getIdFromWwn(wwn, objectType);
        }
        if (id == null) {
            throw new IllegalArgumentException("Failed to create DeviceKey for " + objectType
                    + ", Bad XML ip and wwn are empty");
        }
    }

	public String getIdentifier() {
		return identifier;
	}

    /**
     * Sets identifier as a side effect when it returns an id. Example: SWITCH with wwn "w" gives
     * the type name followed by "w", while HOST with empty ip and wwn "w" gives "WWN:w".
     */
    private String getIdFromWwn(String wwn, ObjectType objectType) {
        if (wwn != null && wwn.length() > 0) {
            identifier = wwn;

            if (ObjectType.FABRIC.equals(objectType) || ObjectType.SWITCH.equals(objectType) || ObjectType.LOGICAL_SWITCH.equals(objectType)) {
                return objectType.getName() + wwn;
            }
            return "WWN:" + wwn;
        }
        return null;
    }

    private String getIdFromIp(String ip, String wwn, ObjectType objectType) {
        if ((ObjectType.HOST.equals(objectType) || ObjectType.STORAGE.equals(objectType) || ObjectType.TAPE.equals(objectType))
                && (ip != null && ip.length() > 0 || wwn == null || wwn.length() == 0)) {
            identifier = ip;
            return "IP:" + ip;
        }
        return null;
    }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DeviceKey)) {
			return false;
		}

		DeviceKey other = (DeviceKey) o;

        // Only id is compared, so objectType matters only through the id's prefix. id cannot be
        // null here because the constructor throws first.
        return id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

    @Override
    public ObjectType getObjectType() {
        return objectType;
    }

    @Override
    public String toString() {
        return "DeviceKey{" + "id='" + id + '\'' + '}';
    }
}

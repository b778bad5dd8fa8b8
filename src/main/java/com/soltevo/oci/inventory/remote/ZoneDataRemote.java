/*
 * Remote EJB contract for reading zones and zone members in bulk. Each method takes a collection
 * of ids and returns either objects or maps from an id to its data or related objects. The bean is
 * found under JNDI_NAME.
 */
package com.soltevo.oci.inventory.remote;

import com.soltevo.oci.inventory.ZoneMemberObject;
import com.soltevo.oci.inventory.ZoneObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.Remote;

@Remote
public interface ZoneDataRemote {
    public static final String JNDI_NAME = "java:global/compose/ZoneDataBean" + '!' + "com.soltevo.oci.inventory.remote.ZoneDataRemote";

    /**
     * Returns each zone's attributes as a name-to-value map, keyed by zone id.
     */
    Map<Long, Map<String, Object>> getAllZoneObjectsData(Collection<Long> ids) throws Exception;

    List<ZoneObject> getAllZoneObjects(List<Long> ids) throws Exception;

    Map<Long, List<ZoneObject>> getAllZoneObjectsByFabricIds(List<Long> fabricIds) throws Exception;

    /**
     * Groups zones under each device id given.
     */
    Map<Long, List<ZoneObject>> getAllZonesByDeviceIds(List<Long> deviceIds) throws Exception;

    Map<Long, List<ZoneObject>> getAllZonesBySwitchIds(List<Long> ids) throws Exception;

    Map<Long, Map<String, Object>> getAllZoneMemberObjectsData(Collection<Long> ids) throws Exception;

    List<ZoneMemberObject> getAllZoneMemberObjects(List<Long> ids) throws Exception;

    /**
     * Groups zone members under the zone id they belong to.
     */
    Map<Long, List<ZoneMemberObject>> getAllZonesMembersByZoneIds(List<Long> zoneIds) throws Exception;
}

/*
 * Stores zones, each known only by name, as indexed Action parameters such as "ZONE_0_NAME", with
 * their number under "ZONE_COUNT". Setting a name updates the field and its key together, and a
 * null name removes the key. The static toActionParams overloads pass the "ZONE_" prefix to
 * removeActionParameters, write the count and then each entry by index, and getZoneParamArray
 * reads the count and rebuilds entries in the same order. The attached FabricParam lives only on
 * the object and is never written to the action.
 */
package com.seldania.sanscreen.task.interfaces.data.params;

import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.inventory.Zone;

import java.io.Serializable;

public class ZoneParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String prefix;
    private FabricParam fabricParam;

    public static final transient String PARAM_PREFIX = "ZONE_";
    public static final transient String PARAM_DEVICE_COUNT = "ZONE_COUNT";
    public static final transient String PARAM_NAME = "NAME";

    public static final transient String PARAM_ZONE_NAME = "ZONE_NAME";

    public ZoneParam(String prefix) {
        this.prefix = ZoneParam.PARAM_PREFIX + prefix;
    }


    /**
     * Copies prefix and name; the fabric reference is left null.
     */
    public ZoneParam(ZoneParam other) {
        this.prefix = other.prefix;
        this.name = other.name;
    }
    
    /**
     * The full prefix is "ZONE_" plus the caller's index, so passing "1_" reads "ZONE_1_NAME".
     */
    public ZoneParam(String prefix, Action action) {
        this.prefix = ZoneParam.PARAM_PREFIX + prefix;
        name = action.getActionParameter(this.prefix + PARAM_NAME);
    }
    
    
    private void setParamter(Action action, String key, String value) {
        if (value!=null) {
            action.setActionParameter(key, value);
        } else {
            action.removeActionParameter(key);
        }
    }
    
    
    public String getName() {
        return name;
    }
    public void setName(Action action, String name) {
       this.name   = name;
       setParamter(action, prefix+PARAM_NAME, name);
    }
    
    public void toActionParams(Action action) {
        setName(action, name);
    }
    
    /**
     * A null array is treated as empty; each element's prefix is reassigned to its position before
     * writing, so element i lands on "ZONE_i_NAME" whatever prefix it had.
     */
    public static void toActionParams(Action action, ZoneParam[] deviceParams) {
        assert (action!=null ):"params is null";

        if (deviceParams==null) {
            deviceParams = new ZoneParam[]{};
        }
        
        action.removeActionParameters(PARAM_PREFIX);

        setDeviceCount(action, deviceParams.length);
        
        for (int i=0; i<deviceParams.length;i++) {
            String indexPrefix = String.valueOf(i)+'_';
            deviceParams[i].prefix  =  ZoneParam.PARAM_PREFIX+ indexPrefix;
            deviceParams[i].toActionParams(action);
        }
    }

    /**
     * A null zone keeps its index in the count but has its name key removed.
     */
    public static ZoneParam[] toActionParams(Action action, Zone[] zones) {
        assert (action!=null ):"action is null";

        if (zones==null) {
            zones = new Zone[]{};
        }
        
        action.removeActionParameters(PARAM_PREFIX);

        setDeviceCount(action, zones.length);
        
        ZoneParam[] zonesParams = new ZoneParam[zones.length];
        for (int i=0; i<zones.length;i++) {
            String indexPrefix = String.valueOf(i)+'_';
            zonesParams[i]= new ZoneParam(indexPrefix);
            zonesParams[i].setZoneParam(action, zones[i]);
        }
        return zonesParams;

    }
    
  /**
   * For names only: entry i gets "ZONE_i_NAME" set to the i-th name, or removed when that name is
   * null.
   */
  public static ZoneParam[] toActionParams(Action action, String[] zoneNames) {
        assert (action!=null ):"action is null";

        if (zoneNames==null) {
            zoneNames = new String[]{};
        }
        
        action.removeActionParameters(PARAM_PREFIX);

        setDeviceCount(action, zoneNames.length);
        
        ZoneParam[] zoneParams = new ZoneParam[zoneNames.length];
        for (int i=0; i<zoneNames.length;i++) {
            String indexPrefix = String.valueOf(i)+'_';
            zoneParams[i]= new ZoneParam(indexPrefix);
            zoneParams[i].setName(action, zoneNames[i]);
        }
        return zoneParams;
    }


    public static ZoneParam getZoneParam(Action action, String prefix) {
        assert (action!=null ):"action is null";
        return new ZoneParam(prefix, action);
    }

    /**
     * A missing count gives an empty array; a count of 3 reads "ZONE_0_", "ZONE_1_" and "ZONE_2_".
     */
    public static ZoneParam[] getZoneParamArray(Action action) {
        assert (action!=null ):"action is null";
        
        int portCount = action.getActionParameter(PARAM_DEVICE_COUNT, 0);
        ZoneParam[] zonesParam = new ZoneParam[portCount];
        
        for (int i=0; i<zonesParam.length;i++) {
            String indexPrefix = String.valueOf(i)+'_';
            zonesParam[i] = getZoneParam(action, indexPrefix);
        }
        return zonesParam;
    }
    
    
    /**
     * A zero count is not stored; the count key goes to removeActionParameters instead, and
     * readers default a missing count to 0.
     */
    private static void setDeviceCount(Action action, int count) {
        if (count>0) {
            action.setActionParameter(PARAM_DEVICE_COUNT, count);
        } else {
            action.removeActionParameters(PARAM_DEVICE_COUNT);
        }
    }

    public FabricParam getFabricParam() {
        return fabricParam;
    }

    public void setFabricParam(FabricParam fabricParam) {
        this.fabricParam = fabricParam;
    }
    


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeviceParam{");
        sb.append("name:").append(name);
        sb.append("}");
        return sb.toString();
    }

    public void setZoneParam(Action action, Zone zone) {
        if (zone == null) {
            setName (action, null);
        } else {
            setName(action, zone.getName());
        }
    }
    /**
     * Equality and hashCode depend on the name alone; prefix and fabric are ignored, and two zones
     * with null names are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ZoneParam)) return false;

        ZoneParam zoneParam = (ZoneParam) o;

        if (name != null ? !name.equals(zoneParam.name) : zoneParam.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }


    /**
     * Copies only the other zone's name into this entry's key; its prefix and fabric are not
     * carried over.
     */
    public void setZoneParam(Action action, ZoneParam other) {
        if (other == null) {
            setName (action, null);
        } else {
            setName(action, other.getName());
        }
    }
}

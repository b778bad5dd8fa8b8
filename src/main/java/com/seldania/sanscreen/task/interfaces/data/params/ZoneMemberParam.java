/*
 * Stores zone members, each a WWN and a ZoneMemberType, as indexed Action parameters such as
 * "ZONE_MEMBER_0_WWN" and "ZONE_MEMBER_0_TYPE", with their number under "ZONE_MEMBER_COUNT".
 * Setters change the field and its key together. The static toActionParams overloads pass the
 * shared prefix to removeActionParameters and rewrite every entry by index, and
 * getZoneMemberParamArray reads the count and rebuilds the entries in the same order.
 */
package com.seldania.sanscreen.task.interfaces.data.params;

import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneMember;
import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneMemberType;

import java.io.Serializable;

public class ZoneMemberParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String wwn = null;
    /**
     * Package-private, so code in this package can change it without touching the action; the key
     * changes only through setType or toActionParams.
     */
    ZoneMemberType type= null;
    private String prefix = null;

    public static final transient String PARAM_PREFIX = "ZONE_MEMBER_";
    public static final transient String PARAM_DEVICE_COUNT = "ZONE_MEMBER_COUNT";
    public static final transient String PARAM_WWN = "WWN";
    public static final transient String PARAM_TYPE = "TYPE";

    public ZoneMemberParam(String prefix) {
        this.prefix = PARAM_PREFIX + prefix;
    }
    
    /**
     * A missing type key falls back to UNDEFINED_WWN; a stored name that matches no ZoneMemberType
     * constant makes Enum.valueOf throw IllegalArgumentException.
     */
    public ZoneMemberParam(String prefix, Action action) {
        this.prefix = PARAM_PREFIX + prefix;
        wwn  = action.getActionParameter(this.prefix+ PARAM_WWN);
        type = ZoneMemberType.valueOf(action.getActionParameter(this.prefix+PARAM_TYPE, ZoneMemberType.UNDEFINED_WWN.name()));
    }
    
    public String getWwn() {
        return wwn;
    }
    
    /**
     * Upper-cases the WWN before storing it in field and key, so "aa:bb" and "AA:BB" are stored
     * alike; null removes the key.
     */
    public void setWwn(Action action, String wwn) {
       
        if (wwn!=null) {
            wwn = wwn.toUpperCase();
        }
        
        this.wwn  = wwn;
        if (wwn!=null) {
            action.setActionParameter(prefix+PARAM_WWN, wwn);
        } else {
            action.removeActionParameter(prefix+PARAM_WWN);
        }
    }
    

    public ZoneMemberType getType() {
        return type;
    }
    /**
     * Stores the constant's name(), the same form the reading constructor passes to valueOf.
     */
    public void setType(Action action, ZoneMemberType type) {
       
        this.type = type;
        if (type!=null) {
            action.setActionParameter(prefix+PARAM_TYPE, type.name());
        } else {
            action.removeActionParameter(prefix+PARAM_TYPE);
        }
    }

    
    public void toActionParams(Action action) {
        setWwn(action, wwn);
        setType(action, type);
    }
    
    public static void toActionParams(Action action, ZoneMemberParam[] deviceParams) {
        assert (action!=null ):"params is null";

        if (deviceParams==null) {
            deviceParams = new ZoneMemberParam[]{};
        }
        
        action.removeActionParameters(PARAM_PREFIX);

        setDeviceCount(action, deviceParams.length);
        
        for (int i=0; i<deviceParams.length;i++) {
            String indexPrefix = String.valueOf(i)+'_';
            // Reassigns each element's prefix to its position, so element i is written under
            // "ZONE_MEMBER_i_" whatever prefix it had.
            deviceParams[i].prefix  =  PARAM_PREFIX+ indexPrefix;
            deviceParams[i].toActionParams(action);
        }
    }

    /**
     * A null zone member keeps its index and its place in the count but has its WWN and type keys
     * removed.
     */
    public static ZoneMemberParam[] toActionParams(Action action, ZoneMember[] zoneMembers) {
        assert (action!=null ):"action is null";

        if (zoneMembers==null) {
            zoneMembers = new ZoneMember[]{};
        }
        
        action.removeActionParameters(PARAM_PREFIX);

        setDeviceCount(action, zoneMembers.length);
        
        ZoneMemberParam[] zoneMemeberParams = new ZoneMemberParam[zoneMembers.length];
        for (int i=0; i<zoneMembers.length;i++) {
            String indexPrefix = String.valueOf(i)+'_';
            zoneMemeberParams[i]= new ZoneMemberParam(indexPrefix);
            zoneMemeberParams[i].setZoneMemberParam(action, zoneMembers[i]);
        }
        return zoneMemeberParams;

    }


    public static ZoneMemberParam getZoneMemberParam(Action action, String prefix) {
        assert (action!=null ):"action is null";
        return new ZoneMemberParam(prefix, action);
    }

    public static ZoneMemberParam[] getZoneMemberParamArray(Action action) {
        assert (action!=null ):"action is null";
        
        // A missing count gives an empty array; a count of 2 reads entries from "ZONE_MEMBER_0_"
        // and "ZONE_MEMBER_1_".
        int portCount = action.getActionParameter(PARAM_DEVICE_COUNT, 0);
        ZoneMemberParam[] zoneMembersParam = new ZoneMemberParam[portCount];
        
        for (int i=0; i<zoneMembersParam.length;i++) {
            String indexPrefix = String.valueOf(i)+'_';
            zoneMembersParam[i] = getZoneMemberParam(action, indexPrefix);
        }
        return zoneMembersParam;
    }
    
    
    private static void setDeviceCount(Action action, int count) {
        if (count>0) {
            action.setActionParameter(PARAM_DEVICE_COUNT, count);
        } else {
            action.removeActionParameters(PARAM_DEVICE_COUNT);
        }
    }

    @Override
    public String toString() {
        return "ZoneMemberParam{" +
                "wwn:" + wwn +
                " type:" + type +
                '}';
    }

    
    public void setZoneMemberParam(Action action, ZoneMember zoneMember) {
        if (zoneMember == null) {
            setWwn(action, null);
            setType(action, null);
        } else {
            setWwn(action, zoneMember.getWwn());
            setType(action, zoneMember.getType());
        }
    }
    
    
    public void setZoneMemberParam(Action action, ZoneMemberParam other) {
        if (other == null) {
            setWwn(action, null);
            setType(action, null);
        } else {
            setWwn(action, other.getWwn());
            setType(action, other.getType());
        }
    }
    
    /**
     * True for every type except SWITCH_PORT, a null type included.
     */
    public boolean isWwnType() {
        return !ZoneMemberType.SWITCH_PORT.equals(type) ;
    }
    
    /**
     * Returns 1 for SWITCH_PORT or PORT_WWN and 0 for anything else, null included, as an int
     * rather than a boolean.
     */
    public int isPortType() {
        if (ZoneMemberType.SWITCH_PORT.equals(type) ||ZoneMemberType.PORT_WWN.equals(type)) {
            return 1;
        }
        return 0;
    }

}

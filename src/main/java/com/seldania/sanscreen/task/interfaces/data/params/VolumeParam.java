/*
 * Maps volume descriptions, each a name and a capacity, to and from the flat parameters of an
 * Action, so that a list of volumes can travel inside one action. Each instance holds a key prefix
 * such as "VOLUME_0_", and each setter updates both its field and the matching key, e.g.
 * "VOLUME_0_NAME" and "VOLUME_0_CAPACITY". The static toActionParams overloads pass the shared
 * prefix to removeActionParameters, write the count under "VOLUME_COUNT" and then write each entry
 * at its index. getVolumeParamArray reads them back with the same "index_" scheme, so writer and
 * reader must agree on it.
 */
package com.seldania.sanscreen.task.interfaces.data.params;

import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.inventory.Volume;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

public class VolumeParam implements Serializable {
    private static final long serialVersionUID = 1L;

    protected static final String VOLUME_PREFIX = "VOLUME_";
    private String name;
    private long capacity;
    /**
     * Full key prefix including "VOLUME_", set by the constructors and reassigned by the array
     * writer; setters append PARAM_NAME or PARAM_CAPACITY to it.
     */
    private String prefix;
    /**
     * Held only on the object; no method here writes it to or reads it from an Action.
     */
    private DeviceParam storage;

    public static final transient String PARAM_PREFIX = "VOLUME_";
    public static final transient String PARAM_DEVICE_COUNT = "VOLUME_COUNT";
    public static final transient String PARAM_NAME = "NAME";
    public static final transient String PARAM_CAPACITY = "CAPACITY";

    public static final transient String PARAM_VOLUME_NAME = "VOLUME_NAME";

    /**
     * The caller's prefix is usually an index such as "2_", giving keys like "VOLUME_2_NAME"; name
     * and capacity stay null and 0 until set.
     */
    public VolumeParam(String prefix) {
        this.prefix = VolumeParam.VOLUME_PREFIX + prefix;
    }


    public VolumeParam(String name, long capacity) {
        this.prefix = VolumeParam.VOLUME_PREFIX + prefix;
        this.capacity = capacity;
        this.name = name;
    }


    public VolumeParam(VolumeParam other) {
        this.prefix = other.prefix;
        this.capacity = other.capacity;
        this.name = other.name;
    }
    
    
    
    public VolumeParam(String prefix, Action action) {
        this.prefix = VolumeParam.VOLUME_PREFIX + prefix;
        name = action.getActionParameter(this.prefix + PARAM_NAME);
        capacity = action.getActionParameter(this.prefix + PARAM_CAPACITY, 0);
    }
    
    
    /**
     * Writes a non-null value and removes the key on null, so an absent key stands for a null
     * field.
     */
    private void setParamter(Action action, String key, String value) {
        if (value!=null) {
            action.setActionParameter(key, value);
        } else {
            action.removeActionParameter(key);
        }
    }
    
    public long getCapacity() {
        return capacity;
    }
    
    /**
     * Only a positive capacity is stored; 0 or a negative value removes the key, which the reading
     * constructor then reads back as 0, though the field keeps the value passed in.
     */
    public void setCapcaity(Action action, long capacity) {
       this.capacity = capacity;
       if (capacity>0) {
           action.setActionParameter(prefix+PARAM_CAPACITY, capacity);
       } else {
           action.removeActionParameter(prefix+PARAM_CAPACITY);
       }
    }
    
    public String getName() {
        return name;
    }
    public void setName(Action action, String name) {
       this.name   = name;
       setParamter(action, prefix+PARAM_NAME, name);
    }
    
    /**
     * Rewrites both keys from the current fields under the current prefix, which is how the array
     * writer flushes an entry after reassigning its prefix.
     */
    public void toActionParams(Action action) {
        setName(action, name);
        setCapcaity(action, capacity);
    }
    
    
    public static void toActionParams(Action action, VolumeParam[] deviceParams) {
        assert (action!=null ):"params is null";

        if (deviceParams==null) {
            deviceParams = new VolumeParam[]{};
        }
        
        // Called with the shared prefix before anything is written; the count key and every
        // indexed key written below also start with "VOLUME_".
        action.removeActionParameters(PARAM_PREFIX);

        setDeviceCount(action, deviceParams.length);
        
        for (int i=0; i<deviceParams.length;i++) {
            String indexPrefix = String.valueOf(i)+'_';
            // Reassigns each element's prefix to its position, so an entry built with any other
            // prefix is written at index i, e.g. the third element under "VOLUME_2_".
            deviceParams[i].prefix  =  VolumeParam.VOLUME_PREFIX+ indexPrefix;
            deviceParams[i].toActionParams(action);
        }
    }

    /**
     * Builds and returns one entry per Volume, each already written to the action; a null volume
     * keeps its slot in the count but has its name and capacity keys removed.
     */
    public static VolumeParam[] toActionParams(Action action, Volume[] volumes) {
        assert (action!=null ):"action is null";

        if (volumes==null) {
            volumes = new Volume[]{};
        }
        
        action.removeActionParameters(PARAM_PREFIX);

        setDeviceCount(action, volumes.length);
        
        VolumeParam[] volumeParams = new VolumeParam[volumes.length];
        for (int i=0; i<volumes.length;i++) {
            String indexPrefix = String.valueOf(i)+'_';
            volumeParams[i]= new VolumeParam(indexPrefix);
            volumeParams[i].setVolumeParam(action, volumes[i]);
        }
        return volumeParams;

    }
    
  public static VolumeParam[] toActionParams(Action action, String[] volumeNames) {
        assert (action!=null ):"action is null";

        if (volumeNames==null) {
            volumeNames= new String[]{};
        }
        
        action.removeActionParameters(PARAM_PREFIX);

        setDeviceCount(action, volumeNames.length);
        
        VolumeParam[] volumeParams = new VolumeParam[volumeNames.length];
        for (int i=0; i<volumeNames.length;i++) {
            String indexPrefix = String.valueOf(i)+'_';
            volumeParams[i]= new VolumeParam(indexPrefix);
            // Capacity 0 removes the capacity key, so every name-only entry reads back with
            // capacity 0.
            volumeParams[i].setCapcaity(action, 0);
            volumeParams[i].setName(action, volumeNames[i]);
        }
        return volumeParams;
    }


    public static VolumeParam getVolumeParam(Action action, String prefix) {
        assert (action!=null ):"action is null";
        return new VolumeParam(prefix, action);
    }

    /**
     * Reads "VOLUME_COUNT", 0 when absent, and rebuilds entries from "VOLUME_0_" up to count minus
     * one; a count of 3 yields three entries read by the prefix constructor.
     */
    public static VolumeParam[] getVolumeParamArray(Action action) {
        assert (action!=null ):"action is null";
        
        int portCount = action.getActionParameter(PARAM_DEVICE_COUNT, 0);
        VolumeParam[] volumesParam = new VolumeParam[portCount];
        
        for (int i=0; i<volumesParam.length;i++) {
            String indexPrefix = String.valueOf(i)+'_';
            volumesParam[i] = getVolumeParam(action, indexPrefix);
        }
        return volumesParam;
    }
    
    
    private static void setDeviceCount(Action action, int count) {
        if (count>0) {
            action.setActionParameter(PARAM_DEVICE_COUNT, count);
        } else {
            action.removeActionParameters(PARAM_DEVICE_COUNT);
        }
    }

    public DeviceParam getStorage() {
        return storage;
    }

    public void setStorage(DeviceParam storage) {
        this.storage = storage;
    }
    
    /**
     * Compares capacity and name only; prefix and storage are ignored, so the same volume stored
     * at two indexes is equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VolumeParam)) return false;

        VolumeParam volumeParam = (VolumeParam) o;

        return capacity == volumeParam.capacity && !(name != null ? !name
                .equals(volumeParam.name) : volumeParam.name != null);

    }
    
    /**
     * Consistent with equals: 29 times the name hash plus the two 32-bit halves of capacity XORed,
     * e.g. a null name with capacity 5 gives 29*0 + (5 ^ 0) = 5.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 29 * result + (int) (capacity ^ (capacity >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "VolumeName{" +
                ",name:" + name +
                ",capacity:" + capacity +
                '}';
    }
    
    public void setVolumeParam(Action action,long capcaity, String name) {
        setCapcaity(action, capcaity);
        setName(action, name);
    }

    public void setVolumeParam(Action action,Volume volume) {
        if (volume == null) {
            setVolumeParam(action, 0, null);
        } else {
            setVolumeParam(action, volume.getCapacity(), volume.getName());
        }
    }
    
    public void setVolumeParam(Action action,VolumeParam other) {
        if (other == null) {
            setCapcaity(action, 0);
            setName(action, null);
        } else {
            setCapcaity(action, other.getCapacity());
            setName(action,other.getName());
        }
    }
    
    public static String[] getVolumes(VolumeParam[] volumes) {
        return getVolumes(Arrays.asList(volumes));
    }
    
    /**
     * Returns names in iteration order; null names stay in the result as null entries, and a null
     * iterable gives an empty array.
     */
    public static String[] getVolumes(Iterable<VolumeParam> volumes) {
        if (volumes == null) return new String[]{};

        List<String> names = new LinkedList<String>();
        for (VolumeParam volume: volumes) {
            names.add(volume.getName());
        }
        return names.toArray(new String[names.size()]);
    }


    public static String getDescription(VolumeParam[] volumes,
                                        ResourceBundle resources,
                                        String prefix) {

        return getDescription(Arrays.asList(volumes), resources, prefix);
    }

    /**
     * Joins non-null names with the bundle's "<prefix>.separator" text and formats the result as
     * argument {0} of the "<prefix>.details" pattern; a missing key makes ResourceBundle.getString
     * throw MissingResourceException.
     */
    public static String getDescription(Iterable<VolumeParam> volumes,
                                        ResourceBundle resources,
                                        String prefix) {

        String separator = resources.getString(prefix + ".separator");
        StringBuilder volumesStr = new StringBuilder();
        int i=0;
        for (VolumeParam volume: volumes) {
            String volumeName = volume.getName();
            // Skipped names do not advance i, so the separator goes only between names actually
            // appended: "a", null, "b" with ", " gives "a, b".
            if (volumeName == null) continue;
            if (i>0) volumesStr.append(separator);
            volumesStr.append(volumeName);
            i++;
        }

        Object[] args = {volumesStr.toString()};
        MessageFormat formatter =
                new MessageFormat(resources.getString(prefix + ".details"));
        return formatter.format(args);

    }
}

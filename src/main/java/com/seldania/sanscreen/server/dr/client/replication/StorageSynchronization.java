/*
 * Serializable description of one volume-to-volume synchronization: volume names, storage aliases,
 * where it is configured, and the source and target mode names. One constructor takes these values
 * directly, and the other derives them from a ConfiguredSync. getMode and isValid combine the two
 * mode names into one label and a consistency check.
 */
package com.seldania.sanscreen.server.dr.client.replication;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dr.Replica.ConfiguredSync;
import com.seldania.sanscreen.types.StorageSynchronizationModeType;

import java.io.Serializable;

public class StorageSynchronization  implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sourceVolume;
    private String sourceStorageName;
    private String targetVolume;
    private String targetStorageName;
    private ConfiguredIn configuredIn;
    private String  sourceMode;
    private String  targetMode;

    /**
     * Storage names stay null here, and a null mode type leaves the matching mode name null.
     */
    public StorageSynchronization(String sourceVolume, String targetVolume,StorageSynchronizationModeType sourceMode,StorageSynchronizationModeType targetMode, ConfiguredIn configuredIn) {
        this.sourceVolume =sourceVolume;
        this.targetVolume =targetVolume;
        this.configuredIn =configuredIn;
        if(sourceMode!=null) {
            this.sourceMode = sourceMode.getName();
        }
        if(targetMode!=null) {
            this.targetMode = targetMode.getName();
        }
    }

    /**
     * configuredIn starts as BOTH. For a remote sync, a missing target-side record makes it LOCAL
     * and a missing source-side record makes it REMOTE. A local sync stays BOTH and reads modes
     * only when a target-side record exists.
     */
    public StorageSynchronization(ConfiguredSync configuredSync)
    {
        sourceVolume =configuredSync.getSourceVolume().getName();
        sourceStorageName = name(configuredSync.getSourceStorage());

        targetVolume =configuredSync.getTargetVolume().getName();
        targetStorageName = name(configuredSync.getTargetStorage());

        configuredIn=ConfiguredIn.BOTH;

        if(!configuredSync.isLocal())
        {
            if(configuredSync.getTargetStorageSync()==null) {
                configuredIn=ConfiguredIn.LOCAL;
            } else {
                targetMode = configuredSync.getTargetStorageSync().getModeType().getName();
            }
            // This check runs after the target-side one, so a remote sync missing both records
            // ends as REMOTE.
            if(configuredSync.getSourceStorageSync()==null) {
                configuredIn=ConfiguredIn.REMOTE;
            } else {
                sourceMode = configuredSync.getSourceStorageSync().getModeType().getName();
            }
        }
        else
        {
            if(configuredSync.getTargetStorageSync()!=null)
            {
                sourceMode = configuredSync.getSourceStorageSync().getModeType().getName();
                targetMode = configuredSync.getTargetStorageSync().getModeType().getName();
            }

        }
    }

    /**
     * A missing storage gives a null name instead of failing.
     */
    private String name(Device storage)
    {
        return   storage!=null? storage.getAlias(): null;
    }

    public String getSourceVolume() {
        return sourceVolume;
    }

    public String getTargetVolume() {
        return targetVolume;
    }

    public String getSourceStorageName() {
        return sourceStorageName;
    }

    public String getTargetStorageName() {
        return targetStorageName;
    }

    /**
     * Null when there is no source mode. Equal modes give one name, and different ones give
     * "source/target". A missing target mode gives "source/null" through string concatenation.
     */
    public String getMode() {
        if(sourceMode==null) {
            return null;
        }

        if(sourceMode.equals(targetMode)) {
            return sourceMode;
        }

        return sourceMode+'/'+targetMode;
    }

    public ConfiguredIn getConfiguredIn() {
        return configuredIn ;
    }

    /**
     * False when the sync is not configured on both sides, or when getMode returned a combined
     * name containing '/'. A null mode counts as valid.
     */
    public boolean isValid() {
        if(!ConfiguredIn.BOTH.equals(configuredIn)) {
            return false;
        }
        String mode = getMode();
        if(mode!=null) {
            return mode.indexOf('/')==-1;
        }
        return true;
    }

}

/*
 * Enumerates the object kinds of the REST api, each with the name used in request paths and the
 * name of the array in list responses, and offers lookup by request name.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

public enum XtremioType
{
    BRICKS("bricks"),
    CLUSTERS("clusters"),
    DATA_PROTECTION_GROUPS("data-protection-groups"),
    /**
     * Both folder kinds share the list array name folders, so that name alone cannot tell them
     * apart.
     */
    IG_FOLDERS("ig-folders", "folders"),
    INITIATOR_GROUPS("initiator-groups"),
    INITIATORS("initiators"),
    ISCSI_PORTALS("iscsi-portals"),
    ISCSI_ROUTES("iscsi-routes"),
    LUN_MAPS("lun-maps"),
    SNAPSHOTS("snapshots"),
    SSDS("ssds"),
    STORAGE_CONTROLLERS("storage-controllers"),
    TARGET_GROUPS("target-groups"),
    TARGETS("targets"),
    VOLUME_FOLDERS("volume-folders", "folders"),
    VOLUMES("volumes"),
    XENVS("xenvs"),
    XMS("xms", "xmss");

    /**
     * The name used in REST api operations.
     */
    private final String name;
    /**
     * The name used as the name of the array in a list operation
     */
    private final String listArrayName;

    private XtremioType(final String name){
        this(name, name);
    }

    private XtremioType(final String name, final String listArrayName){
        this.name = name;
        this.listArrayName = listArrayName;
    }

    /**
     * A linear scan that compares against the request name, not the list array name; null or an
     * unknown name gives null, so "folders" gives null while "ig-folders" gives IG_FOLDERS.
     */
    public static XtremioType forName(final String name){
        if(name != null){
            for(final XtremioType type: values()){
                if(name.equals(type.getName())){
                    return type;
                }
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getListArrayName() {
        return listArrayName;
    }
}

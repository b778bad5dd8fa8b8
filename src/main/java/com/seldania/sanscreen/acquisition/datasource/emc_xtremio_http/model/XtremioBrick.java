/*
 * Models one brick of a cluster: its identifiers, its SSD slot count, an optional data protection
 * group, and collections of the controllers and SSDs it owns.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;

public class XtremioBrick extends XtremioBase<XtremioCluster>
{
    @NodeAttribute
    private String objectGuid = null;
    @NodeAttribute
    private String physicalGuid = null;
    @NodeAttribute
    private int ssdSlotCount = 0;
    
    @NodeChild
    private XtremioDpg dpg = null;
    
    /**
     * Both collections are created with the brick as parent as soon as the brick exists, so their
     * getters never return null.
     */
    @NodeChild
    private final XtremioControllers controllers = new XtremioControllers(this);
    @NodeChild
    private final XtremioSsds ssds = new XtremioSsds(this);

    /**
     * The constructor is package-private, and XtremioCluster.createBrick uses it and then sets the
     * id.
     */
    XtremioBrick(final XtremioCluster parent)
    {
        super(XtremioBrick.class.getSimpleName(), parent);
    }

    public XtremioCluster getCluster()
    {
        return getParent();
    }

    public String getObjectGuid()
    {
        return objectGuid;
    }

    public void setObjectGuid(String objectGuid)
    {
        this.objectGuid = objectGuid;
    }

    public String getPhysicalGuid()
    {
        return physicalGuid;
    }

    public void setPhysicalGuid(String physicalGuid)
    {
        this.physicalGuid = physicalGuid;
    }

    public int getSsdSlotCount()
    {
        return ssdSlotCount;
    }

    public void setSsdSlotCount(int ssdSlotCount)
    {
        this.ssdSlotCount = ssdSlotCount;
    }

    public XtremioDpg getDpg()
    {
        return dpg;
    }

    public void setDpg(final XtremioDpg dpg)
    {
        this.dpg = dpg;
    }
    
    /**
     * Builds a group parented to this brick with the given id; this method does not store it in
     * dpg, so getDpg stays unchanged until the caller passes it to setDpg.
     */
    public XtremioDpg createDpg(final long id)
    {
        final XtremioDpg dpg = new XtremioDpg(this);
        dpg.setId(id);
        
        return dpg;
    }
    
    public XtremioControllers getControllers()
    {
        return controllers;
    }
    
    /**
     * Like createDpg, the new controller, or the SSD in createSsd, is parented here, but this
     * method does not place it in controllers or ssds.
     */
    public XtremioController createController(final long id)
    {
        final XtremioController controller = new XtremioController(this);
        controller.setId(id);

        return controller;
    }
    
    public XtremioSsds getSsds()
    {
        return ssds;
    }
    
    public XtremioSsd createSsd(final long id)
    {
        final XtremioSsd ssd = new XtremioSsd(this);
        ssd.setId(id);

        return ssd;
    }
}

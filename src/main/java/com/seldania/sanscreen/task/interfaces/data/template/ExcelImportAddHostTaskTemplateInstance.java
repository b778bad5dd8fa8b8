/*
 * Extends the add-host instance with a map from storage-port WWN to switch-port WWN, filled one
 * pair at a time. It also holds two flags that are set only by the constructor and read back
 * unchanged.
 */
package com.seldania.sanscreen.task.interfaces.data.template;

import java.util.HashMap;
import java.util.Map;

public class ExcelImportAddHostTaskTemplateInstance
    extends AddHostTaskTemplateInstance
{

    private static final long serialVersionUID = 1l;

    protected final Map<String, String> storagePortToSwitchPort = new HashMap<String, String>();

    private boolean addHost;

    private boolean isTape;

    public ExcelImportAddHostTaskTemplateInstance( AddHostTemplate addHostTaskTemplate, boolean addHost, boolean isTape )
    {
        super( addHostTaskTemplate );

        this.addHost = addHost;
        this.isTape = isTape;
    }


    /**
     * A second call with the same storage port replaces its earlier switch port, since the map
     * holds one value per key.
     */
    public void setConnectedPort( String storagePortWwn, String switchPortWwn )
    {

        this.storagePortToSwitchPort.put( storagePortWwn, switchPortWwn );

    }


    public Map<String, String> getStoragePortToSwitchPort()
    {

        return this.storagePortToSwitchPort;

    }


    public boolean isAddHost()
    {
        return addHost;
    }


    public boolean isTape()
    {
        return isTape;
    }
}

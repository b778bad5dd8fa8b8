/*
 * Binds a task instance to a ShutdownHostTemplate and stores a host IP and a host name as string
 * parameters in the inherited parameter map. The first constructor creates its task from the
 * template's id. The other wraps the task data and parameters it is given. setDependedTaskId
 * writes straight into that task object.
 */
package com.seldania.sanscreen.task.interfaces.data.template;

import com.seldania.sanscreen.server.dataobject.task.TaskData;

import java.util.Map;

public class ShutdownHostTaskTemplateInstance
    extends TaskTemplateInstance
{
    private static final long serialVersionUID = 1l;

    private ShutdownHostTemplate template;

    public ShutdownHostTaskTemplateInstance( ShutdownHostTemplate template )
    {
        super( template.getId() );

        this.template = template;
    }


    /**
     * Casts the given template, so passing any template that is not a ShutdownHostTemplate fails
     * here with a ClassCastException.
     */
    public ShutdownHostTaskTemplateInstance( TaskTemplate template, TaskData task, Map params )
    {
        super( params, task );

        this.template = (ShutdownHostTemplate) template;
    }


    @Override
    public TaskTemplate getTemplate()
    {
        return template;
    }


    public void setDependedTaskId( long dependedId )
    {
        task.setDependedId( dependedId );
    }

    // ----------------------------------------------------------------------------------------

    /**
     * Host IP address parameter
     */
    public static final String HOST_IP = "HOST_IP";

    /**
     * Host Name parameter
     */
    public static final String HOST_NAME = "HOST_NAME";

    // ----------------------------------------------------------------------------------------

    /**
     * Set host ip
     */
    public void setHostIp( String hostIp )
    {
        setParam( HOST_IP, hostIp );
    }


    /**
     * @return Host ip
     */
    public String getHostIp()
    {
        // Returns null when the host IP was never set.
        return getParam( HOST_IP, (String) null );
    }


    /**
     * Set host name
     */
    public void setHostName( String hostName )
    {
        setParam( HOST_NAME, hostName );
    }


    /**
     * @return Host name
     */
    public String getHostName()
    {
        return getParam( HOST_NAME, (String) null );
    }
}

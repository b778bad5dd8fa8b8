/*
 * Template for the shutdown-host task type. The public name constructor fixes SHUTDOWN_HOST, while
 * the protected one lets subclasses choose another type. Stored data plus parameters can rebuild
 * either.
 */
package com.seldania.sanscreen.task.interfaces.data.template;

import com.seldania.sanscreen.server.dataobject.task.TaskTemplateData;

import java.util.Map;

/**
 * Template for shutdown host task type
 * 
 */
public class ShutdownHostTemplate extends TaskTemplate
{
    private static final long serialVersionUID = 1l;

    protected ShutdownHostTemplate( String name, TemplateType templateType )
    {
        super( name, templateType );
    }

    public ShutdownHostTemplate( String name )
    {
        super( name, TemplateType.SHUTDOWN_HOST );
    }


    public ShutdownHostTemplate( TaskTemplateData templateData, Map<String, String> params )
    {
        super( templateData, params );
    }
}

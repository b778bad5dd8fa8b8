/*
 * Holds a task template as a TaskTemplateData record plus a map of string parameters, and offers
 * typed accessors over that map. Numbers and booleans are kept as strings: ints and longs via
 * String.valueOf, booleans as "1" or "0". Name, owner, id and type are read from or written to the
 * record itself. Lists are spread over indexed keys with a separate count key.
 */
package com.seldania.sanscreen.task.interfaces.data.template;

import com.seldania.sanscreen.server.dataobject.task.TaskTemplateData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all tasks templates
 *
 */
public class TaskTemplate
    implements Serializable
{
    private static final long serialVersionUID = 1l;

    private TaskTemplateData templateData;

    private Map<String, String> params;


    public TaskTemplate( TaskTemplateData templateData, Map<String, String> params )
    {
        this.templateData = templateData;
        this.params = params;
    }


    /**
     * A new template starts with an empty parameter map and id -1, with its type stored as the
     * numeric id of the given TemplateType.
     */
    public TaskTemplate( String name, TemplateType templateType )
    {
        params = new HashMap<String, String>();

        templateData = new TaskTemplateData( -1L, name, null, templateType.getTypeId() );
    }


    public TaskTemplateData getTemplateData()
    {
        return templateData;
    }


    public Map<String, String> getParams()
    {
        return params;
    }


    /**
     * Maps the stored numeric type back to the enum; an id with no matching constant gives null.
     */
    public TemplateType getType()
    {
        return TemplateType.getById( templateData.getType() );
    }


    public TemplateType setType()
    {
        return TemplateType.getById( templateData.getType() );
    }


    /*
     * Name accessors
     */
    public String getName()
    {
        return templateData.getName();
    }


    public void setName( String name )
    {
        templateData.setName( name );
    }


    /*
    * Owner accessors
    */
    public String getOwner()
    {
        return templateData.getOwner();
    }


    public void setOwner( String owner )
    {
        templateData.setOwner( owner );
    }


    public long getId()
    {
        return templateData.getId();
    }


    public int getParam( String name, int defaultVal )
    {
        String val = params.get( name );

        if ( val == null )
            return defaultVal;

        // Throws NumberFormatException when the stored text is not a valid int.
        return Integer.parseInt( val );
    }


    public void setParam( String name, int value )
    {
        params.put( name, String.valueOf( value ) );
    }


    public long getParam( String name, long defaultVal )
    {
        String val = params.get( name );

        if ( val == null )
            return defaultVal;

        return Long.parseLong( val );
    }


    public void setParam( String name, long value )
    {
        params.put( name, String.valueOf( value ) );
    }


    public boolean getParam( String name, boolean defaultVal )
    {
        String val = params.get( name );

        if ( val == null )
            return defaultVal;

        // Only the exact text "1" reads as true; "0" or any other stored text reads as false.
        return "1".equals( val );
    }


    public void setParam( String name, boolean value )
    {
        if ( value )
            params.put( name, "1" );
        else
            params.put( name, "0" );
    }


    public String getParam( String name, String defaultVal )
    {
        String val = params.get( name );

        if ( val == null )
            return defaultVal;

        return val;
    }


    public void setParam( String name, String value )
    {
        params.put( name, value );
    }


    /**
     * Get list of parameters
     *
     * @param name Parameter base name
     * @return List of parameter values
     */
    public String[] getParams( String name )
    {
        String[] values;

        // The count key is the base name plus "_COUNT". For base "HOST" with HOST_COUNT=2, the
        // result is the values of HOST_0 and HOST_1, with null for a missing index.
        int count = getParam( name + "_COUNT", 0 );

        if ( count <= 0 )
            return new String[0];

        values = new String[count];

        for ( int i = 0; i < count; i++ )
        {
            values[i] = getParam( name + "_" + i, (String) null );
        }

        return values;
    }


    /**
     * Set list of parameters
     *
     * @param name Parameter base name
     * @param value List of parameter values
     */
    public void setParams( String name, String[] value )
    {
        // Clearing removes only the count key. The indexed keys stay in the map, but getParams no
        // longer reaches them because it reads the count first.
        if ( value == null || value.length == 0 )
        {
            params.remove( name + "_COUNT" );

            return;
        }

        // Writing a shorter list overwrites indices from zero and lowers the count, so older
        // entries beyond the new count remain stored but are not read.
        setParam( name + "_COUNT", value.length );

        for ( int i = 0; i < value.length; i++ )
        {
            setParam( name + "_" + i, value[i] );
        }
    }


    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append( templateData ).append( "\n" );
        sb.append( params );

        return sb.toString();
    }
}

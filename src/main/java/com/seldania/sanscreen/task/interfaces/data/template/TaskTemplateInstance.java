/*
 * Base for one concrete task made from a template: it pairs a TaskData record with a map of named
 * parameters whose values are read back as strings. Typed get/set pairs encode ints, longs and
 * booleans as text. List and map helpers spread a collection over numbered keys plus a count key.
 * Subclasses supply the template through getTemplate. Equality and hash code depend on the
 * parameters and the task together, so changing either after placing an instance in a hash-based
 * collection changes its hash.
 */
package com.seldania.sanscreen.task.interfaces.data.template;

import com.seldania.sanscreen.server.dataobject.task.TaskData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class for instances of task templates
 *
 */
public abstract class TaskTemplateInstance
    implements Serializable
{
    private static final long serialVersionUID = 1l;

    private Map<String, Object> params;

    protected TaskData task;

    /**
     * Creates a fresh task for the given template id, with depended id -1 and both start and end
     * time set to the same fixed value until other code changes them.
     */
    public TaskTemplateInstance( long id )
    {
        params = new HashMap<>();

        task = new TaskData();
        task.setTemplateId( id );
        task.setDependedId( -1L );
        task.setStartTime( 5000000000000l );
        task.setEndTime( 5000000000000l );
    }


    /**
     * Keeps the caller's map and task object as they are, so later changes through either
     * reference are shared.
     */
    public TaskTemplateInstance( Map<String, Object> params, TaskData taskData )
    {
        this.params = params;
        task = taskData;
    }

    public Map<String, Object> getParams()
    {
        return params;
    }

    public TaskData getTask(){return task;}

    public int getParam( String name, int defaultVal )
    {
        // The stored value is cast to String, so a parameter holding any other object type fails
        // here with ClassCastException.
        String val = (String) params.get( name );

        if ( val == null )
            return defaultVal;

        return Integer.parseInt( val );
    }


    public void setParam( String name, int value )
    {
        params.put( name, String.valueOf( value ) );
    }


    public long getParam( String name, long defaultVal )
    {
        String val = (String) params.get( name );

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
        String val = (String) params.get( name );

        if ( val == null )
            return defaultVal;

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
        String val = (String) params.get( name );

        if ( val == null )
            return defaultVal;

        return val;
    }


    public void setParam( String name, String value )
    {
        params.put( name, value );
    }


    /**
     * Removes every key that starts with the prefix, including unrelated parameters whose names
     * share it. Removal goes through the iterator so the key set can be changed while it is being
     * walked.
     */
    public void removeParam( String prefix )
    {
        for ( Iterator<String> iter = params.keySet().iterator(); iter.hasNext(); )
        {
            String key = iter.next();

            if ( key.startsWith( prefix ) )
            {
                iter.remove();
            }
        }
    }


    public abstract TaskTemplate getTemplate();


    /**
     * Get list of parameters
     *
     * @param name Parameter base name
     * @return List of parameter values
     */
    public String[] getParams( String name )
    {
        String[] values;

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
        // Old entries are removed first: for name "PORT", every key beginning with "PORT_" goes,
        // then ["a","b"] writes PORT_COUNT=2, PORT_0=a and PORT_1=b.
        String name_ = name + "_";

        params.remove( name_ + "COUNT" );

        for ( Iterator<String> paramItr = params.keySet().iterator(); paramItr.hasNext(); )
        {
            String param = paramItr.next();

            if ( param != null )
            {
                // indexOf returning zero means the key begins with name_, the same test as
                // startsWith.
                if ( param.indexOf( name_ ) == 0 )
                {
                    paramItr.remove();
                }
            }
        }

        if ( value == null || value.length <= 0 )
        {
            // Parameter was cleared
            return;
        }

        // Set new values
        setParam( name_ + "COUNT", value.length );

        for ( int i = 0; i < value.length; i++ )
        {
            setParam( name_ + i, value[i] );
        }
    }


    public static final String COUNT_SUFFIX = "COUNT";

    public static final String KEY_SUFFIX = "KEY";

    public static final String VALUE_SUFFIX = "VALUE";


    /**
     * Get list of strings from parameters
     *
     * @param prefix List parameter prefix
     * @return List of strings
     */
    public final List<String> getParamList( String prefix )
    {
        // Here the prefix is joined to COUNT and to the index with nothing between, so the
        // caller's prefix must carry any separator. A negative count is clamped to zero.
        int stringCount = Math.max( getParam( prefix + COUNT_SUFFIX, 0 ), 0 );
        List<String> strings = new ArrayList<String>( stringCount );

        for ( int i = 0; i < stringCount; i++ )
        {
            final String paramName = prefix + i;
            final String s;

            s = getParam( paramName, (String) null );

            // Null or empty entries are skipped, so the list may be shorter than the stored count.
            if ( s == null || s.length() < 1 )
            {
                continue;
            }

            strings.add( s );
        }

        return strings;
    }


    /**
     * Get map of strings from parameters
     *
     * @param prefix Map parameter prefix
     * @return Map of strings
     */
    public final Map<String, String> getParamMap( String prefix )
    {
        final Map<String, String> map = new HashMap<String, String>();
        final String countParam = prefix + COUNT_SUFFIX;
        // For prefix "M_" and M_COUNT=2, this reads M_0_KEY/M_0_VALUE and M_1_KEY/M_1_VALUE. An
        // absent key or value is put in the map as null, and a repeated key keeps the last value.
        final int entryCount = getParam( countParam, 0 );

        for ( int i = 0; i < entryCount; i++ )
        {
            final String entryPrefix = prefix + i + "_";
            final String key = getParam( entryPrefix + KEY_SUFFIX, (String) null );
            final String value = getParam( entryPrefix + VALUE_SUFFIX, (String) null );

            map.put( key, value );
        }

        return map;
    }


    /**
     * Set map of parameters
     *
     * @param prefix Map parameter name prefix
     * @param map Map of strings
     */
    public final void setParamMap( String prefix, Map<String, String> map )
    {
        // Clear old value
        removeParam( prefix );

        if ( map == null || map.isEmpty() )
        {
            // Nothing to add
            return;
        }

        // Entries are numbered in the map's iteration order, and the count is written last, after
        // all pairs.
        int entryCount = 0;

        for ( Map.Entry<String, String> entry : map.entrySet() )
        {
            final String entryPrefix = prefix + (entryCount++) + "_";

            setParam( entryPrefix + KEY_SUFFIX, entry.getKey() );
            setParam( entryPrefix + VALUE_SUFFIX, entry.getValue() );
        }

        final String countParam = prefix + COUNT_SUFFIX;

        setParam( countParam, entryCount );
    }


    /**
     * Set list of parameters
     *
     * @param prefix List parameter name prefix
     * @param strings List of strings
     */
    public final void setParamList( String prefix, List<String> strings )
    {
        // Clear old value
        removeParam( prefix );

        if ( strings == null || strings.isEmpty() )
        {
            // Nothing to add
            return;
        }

        // stringCount advances only for written entries, so ["a","","b"] under prefix "P_" becomes
        // P_0=a, P_1=b and P_COUNT=2 with no gap.
        int stringCount = 0;

        for ( String s : strings )
        {
            if ( s == null || s.length() < 1 )
            {
                continue;
            }

            final String paramName = prefix + stringCount;

            setParam( paramName, s );
            stringCount++;
        }

        // When every entry was null or empty, nothing is written. After the earlier removal no
        // count key remains, so getParamList returns an empty list.
        if ( stringCount < 1 )
        {
            return;
        }

        setParam( prefix + COUNT_SUFFIX, stringCount );
    }


    @Override
    public String toString()
    {
        return task.toString() + " :" + params.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TaskTemplateInstance that = (TaskTemplateInstance) o;

        // Instances are equal only when both have the same concrete class and equal parameter maps
        // and tasks, with null matching null.
        if (params != null ? !params.equals(that.params) : that.params != null) return false;
        if (task != null ? !task.equals(that.task) : that.task != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal instances get equal hash codes.
        int result = params != null ? params.hashCode() : 0;
        result = 29 * result + (task != null ? task.hashCode() : 0);
        return result;
    }
}

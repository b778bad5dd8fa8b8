package com.seldania.sanscreen.task.interfaces.data.template;

import com.seldania.sanscreen.server.dataobject.task.TaskTemplateData;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Template for "Add Storage To Host" task type parameter storage
 *
 */
public class AddStorageToHostTemplate
    extends AddHostTemplate
{
    static final Logger logger = Logger.getLogger(AddStorageToHostTemplate.class);

    private static final long serialVersionUID = 1l;

    // ----------------------------------- MaskingType enum -----------------------------------

    public enum MaskingType
    {
        /** Include storage ports */
        HOST_PORT,
        /** Include storage nodes */
        HOST_NODE
    }

    // ------------------------------------- Parameters -----------------------------------

    /**
     * Controls if host is masked for by storage ports or nodes
     */
    public static final String STORAGE_MASKED_BY = "MASKED_BY";

    // ---------------------------------------- Constructors  ------------------------------

    public AddStorageToHostTemplate( String name )
    {
        super( name, TemplateType.ADD_STORAGE_TO_HOST );
    }


    public AddStorageToHostTemplate( TaskTemplateData templateData, Map<String, String> params )
    {
        super( templateData, params );
    }


    // ----------------------------------- Storage Tab ------------------------------------------

    /**
     * @return Type of masking
     */
    public final MaskingType getStorageMaskedBy()
    {
        // The parameter holds a MaskingType constant name, as written by setStorageMaskedBy.
        // valueOf is case-sensitive, so "host_port" does not match.
        final String pValue = getParam( STORAGE_MASKED_BY, (String) null );

        if ( pValue == null ) return null;

        MaskingType maskedBy = null;
        try
        {
            maskedBy = MaskingType.valueOf( pValue );
        }
        catch ( Exception e )
        {
            // A value that names no constant is logged as a warning, and the method then returns
            // null, the same as when the parameter is unset.
            logger.warn( null, e );
        }

        return maskedBy;
    }


    /**
     * Set type of masking
     */
    public final void setStorageMaskedBy( MaskingType maskedBy )
    {
        // Null is stored under the key rather than removed, and getStorageMaskedBy then returns
        // null.
        final String pValue = maskedBy != null ? maskedBy.name() : null;

        setParam( STORAGE_MASKED_BY, pValue );
    }
}

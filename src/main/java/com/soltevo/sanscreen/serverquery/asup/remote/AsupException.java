/*
 * Checked exception for ASUP remote calls, carrying a message and optionally a cause through
 * NestedStackTraceException.
 */
package com.soltevo.sanscreen.serverquery.asup.remote;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

public class AsupException extends NestedStackTraceException
{
    private static final long serialVersionUID = 1L;

    public AsupException( String message )
    {
        super( message );
    }

    public AsupException( String message, Throwable cause )
    {
        super( message, cause );
    }

    /**
     * Private, so code outside the class must supply a message.
     */
    @SuppressWarnings("unused")
    private AsupException()
    {
        super();
    }
}

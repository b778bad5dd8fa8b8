package com.seldania.sanscreen.acquisition.utils.symmetrix;

/**
 * Simple exception just for symmetrix
 * Extends Exception to allow the customer to only catch in where
 * they need.
 *
 */
public class NotSymmetrixException extends Exception
{
    /**
     * Thrown for a serial of the wrong length, or a WWN without the pre-VMAX prefix.
     */
    public NotSymmetrixException()
    {
    }

    public NotSymmetrixException( String msg )
    {
        super( msg );
    }


}

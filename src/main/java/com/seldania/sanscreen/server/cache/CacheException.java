/*
 * Internal server exception for cache failures, built from a message and a cause; the
 * ApplicationException annotation makes the EJB container roll back the transaction when it is
 * thrown.
 */
package com.seldania.sanscreen.server.cache;

import com.soltevo.oci.platform.common.InternalServerException;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class CacheException extends InternalServerException
{

   private static final long serialVersionUID = 1L;

   public CacheException(final String message,
                         final Throwable cause)
   {
      super(message, cause);
   }

}

/*
 * Checked exception for backend virtualization failures; the EJB ApplicationException annotation
 * with rollback true makes the container roll back the current transaction when it is thrown.
 */
package com.seldania.sanscreen.server.backendvirtualization;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class BackendVirtualizationException extends Exception
{

   private static final long serialVersionUID = 1L;

   public BackendVirtualizationException(final String message)
   {
      super(message);
   }

   public BackendVirtualizationException(final String message,
                                         final Throwable cause)
   {
      super(message, cause);
   }

}

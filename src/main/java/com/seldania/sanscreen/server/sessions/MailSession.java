/*
 * Remote EJB contract for sending one message to several recipients, with send reporting the
 * outcome as a boolean.
 */
package com.seldania.sanscreen.server.sessions;

import javax.ejb.Remote;

@Remote
public interface MailSession {
  public static final String JNDI_NAME =
      "java:global/compose/MailSessionEJB!com.seldania.sanscreen.server.sessions.MailSession";
  
  public boolean send(String[] recipients, String subject, String body);
}

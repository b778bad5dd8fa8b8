/*
 * Serializable email message type with no fields of its own, only a fixed serial version.
 */
package com.soltevo.sanscreen.server.framework.notification.email;

import java.io.Serializable;

/**
 * One email a notification sends.
 */
public class EmailMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public EmailMessage() {
    }
}

package com.soltevo.sanscreen.server.framework.notification.email;

import java.util.Collection;
import java.util.Set;

/**
 * Creates the EmailMessage instances for the given email parameters and placeholder strings.
 */
public interface EmailMessagesFactory<T> {

    /**
     * Builds all messages for the given parameter objects in a single call.
     */
    Collection<EmailMessage> createMessages(Collection<T> paramsForEmail, Set<String> placeHolderStrings);
}

/*
 * Locates the system-root preferences node for server session settings, the same node path that
 * MailTransport reads.
 */
package com.seldania.util.prefs;

import com.seldania.commons.prefs.PreferencesWrapper;

public class ServerPrefs
{
    public static final String SESSIONS_NODE = "/com/seldania/sanscreen/server/sessions";

    public static PreferencesWrapper getSessions()
    {
        return PreferencesWrapper.systemRoot().node(SESSIONS_NODE);
    }
}

/*
 * Serializable holder for a user's saved view profile; it declares no fields of its own.
 */
package com.seldania.sanscreen.server.interfaces.data.viewprofile;

import java.io.Serializable;

/**
 * A saved view profile: which columns and filters a user sees.
 */
public class ViewProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    public ViewProfile() {
    }
}

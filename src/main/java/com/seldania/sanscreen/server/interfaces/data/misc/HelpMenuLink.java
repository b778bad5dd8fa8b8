/*
 * Serializable holder for a link the administrator adds to the help menu; it declares no fields.
 */
package com.seldania.sanscreen.server.interfaces.data.misc;

import java.io.Serializable;

/**
 * A link the administrator adds to the help menu.
 */
public class HelpMenuLink implements Serializable {

    private static final long serialVersionUID = 1L;

    public HelpMenuLink() {
    }
}

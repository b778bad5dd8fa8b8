/*
 * Holds three int constants, ALL, NONE and SOME, numbered 0 to 2, with no state or behavior.
 */
package com.seldania.sanscreen.server.approve;

import java.io.Serializable;

public class GenericHosts implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int ALL = 0;
    public static final int NONE = 1;
    public static final int SOME = 2;
}

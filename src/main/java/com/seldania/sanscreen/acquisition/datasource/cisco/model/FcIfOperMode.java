/*
 * Fibre Channel interface operating modes, each tied to a numeric code from 1 to 18. getValue and
 * valueOf(int) convert between a constant and its code. isFvPort tests for the fvPort mode, and
 * its static form also accepts null.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public enum FcIfOperMode {
    auto(FcIfOperMode.AUTO),
    fPort(FcIfOperMode.F_PORT),
    flPort(FcIfOperMode.FL_PORT),
    ePort(FcIfOperMode.E_PORT),
    bPort(FcIfOperMode.B_PORT),
    fxPort(FcIfOperMode.FX_PORT),
    sdPort(FcIfOperMode.SD_PORT),
    tlPort(FcIfOperMode.TL_PORT),
    nPort(FcIfOperMode.N_PORT),
    nlPort(FcIfOperMode.NL_PORT),
    nxPort(FcIfOperMode.NX_PORT),
    tePort(FcIfOperMode.TE_PORT),
    fvPort(FcIfOperMode.FV_PORT),
    portOperDown(FcIfOperMode.PORT_OPER_DOWN),
    stPort(FcIfOperMode.ST_PORT),
    npPort(FcIfOperMode.NP_PORT),
    tfPort(FcIfOperMode.TF_PORT),
    tnpPort(FcIfOperMode.TNP_PORT);

    /**
     * The constants above refer to these through the qualified class name; being compile-time
     * constants, they are inlined. Codes must stay unique, because valueOf returns the first
     * match.
     */
    private static final int AUTO = 1;
    private static final int F_PORT = 2;
    private static final int FL_PORT = 3;
    private static final int E_PORT = 4;
    private static final int B_PORT = 5;
    private static final int FX_PORT = 6;
    private static final int SD_PORT = 7;
    private static final int TL_PORT = 8;
    private static final int N_PORT = 9;
    private static final int NL_PORT = 10;
    private static final int NX_PORT = 11;
    private static final int TE_PORT = 12;
    private static final int FV_PORT = 13;
    private static final int PORT_OPER_DOWN = 14;
    private static final int ST_PORT = 15;
    private static final int NP_PORT= 16;
    private static final int TF_PORT= 17;
    private static final int TNP_PORT= 18;
    private final int e;

    private FcIfOperMode(final int e) {
        this.e = e;
    }

    public int getValue() {
        return this.e;
    }

    /**
     * Linear scan over the constants: valueOf(13) gives fvPort, while 0 or 19 throws
     * IndexOutOfBoundsException.
     */
    public static FcIfOperMode valueOf(int e) {
        for (FcIfOperMode state : values()) {
            if (state.e == e) {
                return state;
            }
        }
        throw new IndexOutOfBoundsException("Invalid enum value " + e);
    }

    public boolean isFvPort() {
        return this == fvPort;
    }

    /**
     * A null mode gives false, so a caller can pass a mode that was never set without checking it
     * first.
     */
    public static boolean isFvPort(FcIfOperMode operMode) {
        return operMode != null && operMode.isFvPort();
    }
}

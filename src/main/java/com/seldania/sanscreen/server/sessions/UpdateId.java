/*
 * Update ids are current epoch milliseconds; calls in the same millisecond repeat values.
 */
package com.seldania.sanscreen.server.sessions;

public class UpdateId {

    public static long get() {
        return System.currentTimeMillis();
    }

}

/*
 * Three status values a request can carry, separate from RequestState.
 */
package com.seldania.sanscreen.server.interfaces.data.reservation;

public enum RequestStatus {
    INCOMPLETE,
    RESERVED,
    ALLOCATED
}

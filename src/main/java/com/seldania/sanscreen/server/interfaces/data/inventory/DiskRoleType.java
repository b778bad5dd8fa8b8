/*
 * Fixed set of roles a disk can have in an array.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

public enum DiskRoleType {
    DATA, PARITY, DPARITY, MIXED, SPARE, UNALLOCATED, FAULTY, OTHER
}

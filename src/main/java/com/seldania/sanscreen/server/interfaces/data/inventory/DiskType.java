/*
 * Fixed set of disk interface kinds, marked deprecated.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

@Deprecated
public enum DiskType {
    ATA, FATA, SATA, SATA2, SATA3, FC, SAS, SSD, OTHER
}

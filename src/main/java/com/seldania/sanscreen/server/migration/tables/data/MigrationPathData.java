/*
 * Serializable type with no fields of its own and only a public no-argument constructor.
 */
package com.seldania.sanscreen.server.migration.tables.data;

import java.io.Serializable;

/**
 * A path a storage migration task moves.
 */
public class MigrationPathData implements Serializable {

    private static final long serialVersionUID = 1L;

    public MigrationPathData() {
    }
}

package com.seldania.sanscreen.acquisition.schema;

/**
 * This is basically just a marker interface.
 */
public interface Node {
}

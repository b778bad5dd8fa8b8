/*
 * Supplier of strings that declares no members of its own.
 */
package com.seldania.sanscreen.acquisition.schema;

import java.util.function.Supplier;

public interface GuidSupplier extends Supplier<String> {
    
}

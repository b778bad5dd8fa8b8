/*
 * Base node contract: a node can validate its own data, reporting problems as IntegrityException.
 */
package com.seldania.sanscreen.acquisition.schema2;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;

public interface Node {

    void checkIntegrity() throws IntegrityException;

}

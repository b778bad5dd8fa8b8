/*
 * Exposes the description properties of a simulation's root sample.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.simulation;

import java.util.Properties;

public interface RootSample {
    Properties getDescription();
}

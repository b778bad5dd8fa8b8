package com.seldania.sanscreen.acquisition.framework.datasource.config;

/**
 * The mode a data source is instantiated in; the constants are lower case.
 */
public enum DSInstantiationType {
    normal,
	standalone, // NO_PMD optionNotUsed
    guiSimulation,
	unitTestSimulation // NO_PMD optionNotUsed
}

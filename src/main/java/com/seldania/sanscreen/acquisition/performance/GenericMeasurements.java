package com.seldania.sanscreen.acquisition.performance;

import com.seldania.performance.MeasurementsModel;

/**
 * Serves as a generic measurements container to be used
 * internally when the {@link com.seldania.performance.MeasurementsModel
 * measurements model} is irrelevant.
 * 
 *
 */
public class GenericMeasurements extends MeasurementsModel {

}

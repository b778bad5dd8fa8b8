/*
 * Holds observed IOPS totals for a NAS performance path in the name-keyed base model, under three
 * keys defined by its own enum. Values are taken as boxed Doubles and passed to setValue as given.
 * The class offers setters only; reading goes through the base model by key.
 */
package com.seldania.sanscreen.storageperformance.interfaces.data;

import com.seldania.performance.MeasurementsModel;
import com.seldania.performance.interfaces.data.PerformanceMeasurementType;

import java.io.Serializable;

public class NasPerfPathMeasurements extends MeasurementsModel {

    private static final long serialVersionUID = 1L;

    public static String SAMPLE_TYPE = "nas_perf_path";
    public static String KEY_PREFIX = "nasPerfPath";

    /**
     * Unlike the other measurement classes, the key strings are written out here instead of being
     * taken from StoragePerformanceMeasurementType: TOTAL_OBSERVED_IOPS stores under
     * "observedIops.total". Implementing PerformanceMeasurementType lets these constants be used
     * wherever that interface is expected.
     */
    public enum MeasurementType implements PerformanceMeasurementType, Serializable {
        TOTAL_OBSERVED_IOPS("observedIops.total"),
        TOTAL_OBSERVED_NFSV3_IOPS("observedNFSv3Iops.total"),
        TOTAL_OBSERVED_SMB_IOPS("observedSMBIops.total");

        private final String name;

        private MeasurementType(String identifier) {
            this.name = identifier;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    public NasPerfPathMeasurements() {
    }

    /**
     * Each argument is handed to its setter as given, including a null.
     */
    public NasPerfPathMeasurements(Double observedIops, Double observedNFSv3Iops, Double observedSMBIops) {
        setObservedIops(observedIops);
        setObservedNFSv3Iops(observedNFSv3Iops);
        setObservedSMBIops(observedSMBIops);
    }

    public void setObservedIops(Double observedIops) {
        setValue(MeasurementType.TOTAL_OBSERVED_IOPS.getName(), observedIops);
    }

    public void setObservedNFSv3Iops(Double observedNFSv3Iops) {
        setValue(MeasurementType.TOTAL_OBSERVED_NFSV3_IOPS.getName(), observedNFSv3Iops);
    }

    public void setObservedSMBIops(Double observedSMBIops) {
        setValue(MeasurementType.TOTAL_OBSERVED_SMB_IOPS.getName(), observedSMBIops);
    }


}

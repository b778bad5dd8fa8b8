package com.seldania.sanscreen.acquisition.simulation.odata;

/** Sink for {@link OdataFullDiff} objects. */
public interface OdataFullDiffSink {
    /**
     * Receives one diff per call; what is kept or written is up to the implementation.
     */
    void receive(OdataFullDiff diff);
}

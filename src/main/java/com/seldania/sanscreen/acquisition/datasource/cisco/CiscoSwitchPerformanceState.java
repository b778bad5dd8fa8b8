/*
 * Holds per-switch state for performance collection: the switch IP, WWN and NPV flag captured once
 * at construction, a filtered index of usable FC interfaces, and the current
 * PerformanceIdResolver. updateFcIfList must run before hasFcPorts, getFcIfIndexes or getFcIf,
 * because fcIfsByIndex stays null until then and those calls would throw NullPointerException.
 * queryPerformance asks the builder for raw port samples, then transforms them into a resolvable
 * sample set keyed by the switch WWN.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIf;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoSwitch;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.RawTimedSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.SampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ResolvableServerSampleSet;
import com.seldania.sanscreen.acquisition.schema.GenericDeviceKey;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CiscoSwitchPerformanceState {

	/**
	 * Shared metadata that marks every result set from queryPerformance as PORT-level
	 * CiscoServerPortSample data.
	 */
	private final static SampleMetadata<CiscoServerPortSample> CISCO_SERVER_PORT_SAMPLE_SET_METADATA =
	    new SampleMetadata<CiscoServerPortSample>(ElementType.PORT, CiscoServerPortSample.class);

	private final String ip;
    private final String wwn;
	/** True if NPV is enabled on switch. */
	private final boolean npvEnabled;

	private final CiscoPerformanceBuilder performanceBuilder;
	private final CiscoRawPortSampleTransform performanceTransform;
    /**
     * Replaced as a whole on each updateFcIfList call, so interfaces dropped by the filter
     * disappear; keys are interface indexes in the order the switch listed them.
     */
    private volatile Map<Long, CiscoIf> fcIfsByIndex;
    private PerformanceIdResolver idResolver;

    public CiscoSwitchPerformanceState(CiscoPerformancePackage dataSource, CiscoSwitch ciscoSwitch, PerformanceIdResolver idResolver) {
        ip = ciscoSwitch.getIpAddress();
        wwn = ciscoSwitch.getWwn();
        npvEnabled = ciscoSwitch.isNpvEnabled();
        this.idResolver = idResolver;
        // ip, wwn and npvEnabled are already assigned when this is handed to the builder.
        performanceBuilder = new CiscoPerformanceBuilder(dataSource, this);
        performanceTransform = new CiscoRawPortSampleTransform();
    }

    /**
     * Also swaps in the given resolver, so later queryPerformance results use it.
     */
    public void updateFcIfList(CiscoSwitch ciscoSwitch, PerformanceIdResolver idResolver) {
        this.idResolver = idResolver;
        List<CiscoIf> fcIfList = ciscoSwitch.getFcIfs();
        fcIfsByIndex = new LinkedHashMap<Long, CiscoIf>(fcIfList.size());
        for (CiscoIf fcIf : fcIfList) {
            // Only interfaces with a valid WWN, a positive corrected speed and both admin and oper
            // status up are kept; if two share an index, the later one wins.
            if (!WwnUtil.isValidWWN(fcIf.getWwn())
                    || fcIf.getCorrectedSpeed() <= 0
                    || fcIf.getAdminStatus().isDown()
                    || fcIf.getOperStatus().isDown()
                    ) {
                continue;
            }
            fcIfsByIndex.put(fcIf.getIndex(), fcIf);
        }
    }

    public String getIp() {
        return ip;
    }

    public String getWwn() {
        return wwn;
    }

    public boolean isNpvEnabled() {
        return npvEnabled;
    }

    public boolean hasFcPorts() {
        return !fcIfsByIndex.isEmpty();
    }

    public Set<Long> getFcIfIndexes() {
        // A copy, so callers cannot change the map through the key set; iteration order follows
        // the interface list.
        return new LinkedHashSet<Long>(fcIfsByIndex.keySet());
    }

    public CiscoIf getFcIf(Long ifIndex) {
        return fcIfsByIndex.get(ifIndex);
    }

    public ResolvableServerSampleSet<CiscoServerPortSample> queryPerformance(SampleSet<CiscoRawPortErrorSample> errorRateCounterSet) throws DataSourceErrorException {
        RawTimedSampleSet<CiscoRawPortSample> currentSampleSet = performanceBuilder.queryPerformance(errorRateCounterSet);
        // A fresh result set per call, keyed by the switch WWN and tied to the resolver current at
        // call time.
        ResolvableServerSampleSet<CiscoServerPortSample> result = new ResolvableServerSampleSet<CiscoServerPortSample>(new GenericDeviceKey(wwn), CISCO_SERVER_PORT_SAMPLE_SET_METADATA, idResolver);
        performanceTransform.transform(currentSampleSet, result);
        return result;
    }

    public PerformanceIdResolver getIdResolver() {
        return idResolver;
    }
}

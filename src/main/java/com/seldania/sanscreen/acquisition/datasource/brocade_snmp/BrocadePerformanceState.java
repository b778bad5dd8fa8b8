/*
 * Tracks performance polling for one switch, identified by its IP and WWN, and turns each poll
 * into a port sample set. updateFromFoundation must run before queryPerformance, because it builds
 * the port-by-WWN map that the query hands to BrocadePerformanceBuilder; portsByWwn stays null
 * until then. Each query passes this object to the builder, publishes the error details gathered,
 * converts the raw samples through the transform and, when the configured expression evaluates to
 * true, schedules a recording. Both maps are replaced whole, never edited, so a reader of either
 * volatile field sees the old map or the complete new one.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade_snmp;

import com.seldania.sanscreen.acquisition.datasource.brocade_snmp.config.BrocadePerformanceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.ExpressionEvaluator;
import com.seldania.sanscreen.acquisition.performance.samples.RawTimedSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.schema.GenericDeviceKey;
import com.seldania.sanscreen.acquisition.schema.odata2.Switch;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPort;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BrocadePerformanceState {

	/**
	 * Shared by every instance: marks each result as a set of PORT elements holding
	 * BrocadeServerPortSample values.
	 */
	private static final SampleMetadata<BrocadeServerPortSample> BROCADE_SERVER_PORT_SAMPLE_SET_METADATA = new SampleMetadata<>(ElementType.PORT, BrocadeServerPortSample.class);

	private final BrocadeFabricPerformancePackage performancePackage;
	private final String ip;
	private final String wwn;

	// Vsan associated with this switch
	private final String vsan;

	// true if all ports on this switch are disabled.
	private final boolean allPortsDisabled;

	/**
	 * One transform per switch, reused by every query.
	 */
	private final BrocadeRawPortSampleTransform performanceTransform = new BrocadeRawPortSampleTransform();

	/**
	 * Null until the first updateFromFoundation call; queryPerformance reads its size and
	 * contents.
	 */
	private volatile Map<String, SwitchPort> portsByWwn;
	/**
	 * Starts empty so both error lookups return null or an empty collection before the first
	 * query.
	 */
	private volatile Map<String, ErrorDetails> errorDetailsByWwn = Collections.emptyMap();
	/**
	 * Not final because updateFromFoundation replaces it on every refresh.
	 */
	private PerformanceIdResolver idResolver;

	public BrocadePerformanceState( final BrocadeFabricPerformancePackage performancePackage,
	                                final Switch brocade_switch,
	                                final String vsan,
	                                final boolean allPortsDisabled,
	                                final PerformanceIdResolver idResolver ) {
		this.performancePackage = performancePackage;
		this.ip = brocade_switch.getIP();
		this.wwn = brocade_switch.getWWN();
		this.vsan = vsan;
		this.idResolver = idResolver;
		this.allPortsDisabled = allPortsDisabled;
	}


	public ServerSampleSet<BrocadeServerPortSample> queryPerformance() throws DataSourceErrorException {

		// collect the error details into a fresh map and publish it once the query has filled it
		final Map<String, ErrorDetails> errorDetailsByWwn = new HashMap<>( portsByWwn.size() );
		BrocadePerformanceBuilder performanceBuilder = new BrocadePerformanceBuilder( this );
		final RawTimedSampleSet<BrocadeRawPortSample> currentSampleSet = performanceBuilder.queryPerformance( portsByWwn, errorDetailsByWwn );
		// Published only after the builder returns; if it throws, readers keep the previous
		// query's details.
		this.errorDetailsByWwn = errorDetailsByWwn;

		// Convert the raw performance data in a performance sample set for the services
		final ServerSampleSet<BrocadeServerPortSample> result = new ServerSampleSet<>( new GenericDeviceKey( wwn ), BROCADE_SERVER_PORT_SAMPLE_SET_METADATA );
		performanceTransform.transform( currentSampleSet, result );

		// A null result counts as false, so only an explicit true schedules a recording.
		Boolean createRecording = ExpressionEvaluator.evaluate( result, performancePackage.getConfiguration().getForceRecordingExpression() );
		if( Boolean.TRUE.equals( createRecording ) ){
			performancePackage.scheduleRecording( 0, 0 );
		}
		return result;
	}


	public BrocadeFabricPerformancePackage getPerformancePackage() {
		return performancePackage;
	}


	public String getIp() {
		return ip;
	}

	public String getWwn() {
		return wwn;
	}


	public String getVsan() {
		return vsan;
	}

	public String getIpAndVsan() {

		// For ip A and vsan 20 this gives "A 20"; a null or empty vsan gives just the IP.
		return StringUtils.isEmpty( vsan ) ? ip : ip + ' ' + vsan;
	}


	public void updateFromFoundation( final Switch brocade_switch, PerformanceIdResolver idResolver ) {
		// The resolver is replaced before the IP check, so it is updated even when the call then
		// throws.
		this.idResolver = idResolver;

		if( !StringUtils.equals( ip, brocade_switch.getIP() ) ) {
			throw new IllegalArgumentException( "Unexpected switch IP address: " + brocade_switch.getIP() + " != " + ip );
		}

		final Map<String, SwitchPort> localPortsByWwn = new HashMap<>( brocade_switch.getPorts().size() );
		for( SwitchPort switchPort : brocade_switch.getPorts() ) {
			// If two ports share a WWN, the one listed later wins.
			localPortsByWwn.put( switchPort.getWWN(), switchPort );
		}
		this.portsByWwn = localPortsByWwn;
	}


	public ErrorDetails getErrorDetails( final String portWWN ){

		// Null for an unknown WWN or before the first query has run.
		return errorDetailsByWwn.get( portWWN );
	}


	public Collection<ErrorDetails> getErrorDetails(){
		// Values of the map published by the latest query; a later query swaps in a new map rather
		// than changing this one.
		return errorDetailsByWwn.values();
	}


	public PerformanceIdResolver getIdResolver() {
		return idResolver;
	}


	public boolean isAllPortsDisabled() {
		return allPortsDisabled;
	}
}

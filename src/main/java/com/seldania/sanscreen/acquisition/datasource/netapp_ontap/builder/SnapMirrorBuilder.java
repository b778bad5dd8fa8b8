/*
 * Requests SnapMirror relationship attributes with snapmirror-get-iter and records them as
 * ZapiSnapMirror objects in the parent ZapiCluster's list. The main constructor asks for
 * non-constituent records with expand set and a fixed list of attributes; the other constructor
 * takes a finished request and serves the retry in build(). build() delegates to ZapiIterBase and,
 * only while simulating, repeats the call once with a plain request; filterDsee() decides which
 * errors count as an unsupported expand option, and update() turns the current record's values
 * into a new ZapiSnapMirror on the parent.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiSnapMirror;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Builder for snapmirrors
 * 
 */
public class SnapMirrorBuilder extends ZapiIterBase<ZapiCluster> {
	// TODO: make these pkg-private
	public static final String SNAPMIRROR_GET_ITER = "snapmirror-get-iter";
	/**
	 * Runs before IS_CONSTITUENT's declaration below, which works because that field is a
	 * compile-time String constant whose value is inlined, not read from a still-unset field. The
	 * single entry asks for records whose is-constituent is false.
	 */
	private static final Map<String, String> QUERY_MAP = buildQueryMap();

	private static Map<String, String> buildQueryMap() {
		Map<String, String> queryMap = new LinkedHashMap<>();
		queryMap.put(IS_CONSTITUENT, "false");
		return queryMap;

	}

	public static final String SNAPMIRROR_INFO = "snapmirror-info";

	public static final String RELATIONSHIP_TYPE = "relationship-type";

	public static final String IS_CONSTITUENT = "is-constituent";

	/**
	 * The attribute lists here and in the build() retry are separate copies; a new attribute has
	 * to be added to both, or the simulation retry will not request it.
	 */
	SnapMirrorBuilder(ZapiCluster parent, ZapiClient client) {
		super(parent, client, RequestBuilder.requestBuilder(SNAPMIRROR_GET_ITER, client.getIteratorMaxRecords(SNAPMIRROR_GET_ITER)) //
				.query(SNAPMIRROR_INFO, QUERY_MAP) //
				.expandTrue(parent) //
				.desiredAttrs(SNAPMIRROR_INFO, "current-transfer-type",

						"destination-cluster", //
						"destination-volume", //
						"destination-vserver", //
						"destination-location", //

						"source-cluster", //
						"source-volume", //
						"source-vserver", //
						"source-location", //

						"mirror-state", //
						"relationship-id", //
						RELATIONSHIP_TYPE)

				.desiredAttrs(SNAPMIRROR_INFO + ".last-transfer-error-codes", "integer")

		);
	}

	/**
	 * Used by the simulation retry in build() to supply a request without query or expand.
	 */
	SnapMirrorBuilder(ZapiCluster parent, ZapiClient client, RequestBuilder requestBuilder) {
		super(parent, client, requestBuilder);
	}

	@Override
	void build() throws DataSourceErrorException {
		// Outside simulation any failure is rethrown unchanged. While simulating, a second builder
		// on the same parent and client issues the request without query and expand. Its update()
		// therefore adds records to this parent's list. The retry also uses the no-argument
		// getIteratorMaxRecords(). That request has no query, so a failure of the retry is rethrown.
		try {
			super.build();
		} catch (DataSourceErrorException dsee) {
			if (!client.isSimulating() || requestBuilder.getQueryString().isEmpty()) {
				throw dsee;
			}
			// When simulating, retry without the query and expand options
			new SnapMirrorBuilder(parent, client, //
					RequestBuilder.requestBuilder(SNAPMIRROR_GET_ITER, client.getIteratorMaxRecords()) //
							.desiredAttrs(SNAPMIRROR_INFO, "current-transfer-type",

									"destination-cluster", //
									"destination-volume", //
									"destination-vserver", //
									"destination-location", //

									"source-cluster", //
									"source-volume", //
									"source-vserver", //
									"source-location", //

									"mirror-state", //
									"relationship-id", //
									RELATIONSHIP_TYPE)
							.desiredAttrs(SNAPMIRROR_INFO + ".last-transfer-error-codes", "integer"))
					.build();
		}
	}

	/**
	 * The simulation check runs first: a simulated not-found message for the query form of
	 * snapmirror-get-iter is thrown here even if it also mentions expand. Otherwise the result is
	 * true only when the message contains "Extra input: expand", ignoring case; for example a
	 * message "extra input: EXPAND" gives true and "Timeout" gives false.
	 */
	@Override
	protected boolean filterDsee(DataSourceErrorException dsee) throws DataSourceErrorException {
		if (client.isSimulating()) {
			String errorMessage = dsee.getMessage();
			if (StringUtils.containsIgnoreCase(errorMessage,
					"Failed to simulate request: Request not found : snapmirror-get-iter||<query>")) {
				throw dsee;
			}
		}
		if (StringUtils.containsIgnoreCase(dsee.getMessage(), "Extra input: expand")) {
			// storage doesn't support the expand option
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates the object through parent.newSnapMirror() and fills it from getVal() for the current
	 * record before adding it to the parent's list.
	 */
	@Override
	void update() {
		ZapiSnapMirror snapMirror = parent.newSnapMirror();

		// Destination identification and location attributes
		snapMirror.setDestinationCluster(getVal("destination-cluster"));
		snapMirror.setDestinationVolume(getVal("destination-volume"));
		snapMirror.setDestinationVServer(getVal("destination-vserver"));
		snapMirror.setDestinationLocation(getVal("destination-location"));

		// Source identification and location attributes
		snapMirror.setSourceCluster(getVal("source-cluster"));
		snapMirror.setSourceVolume(getVal("source-volume"));
		snapMirror.setSourceVServer(getVal("source-vserver"));
		snapMirror.setSourceLocation(getVal("source-location"));

		snapMirror.setMirrorState(getVal("mirror-state"));
		snapMirror.setRelationshipId(getVal("relationship-id"));
		snapMirror.setRelationshipType(getVal(RELATIONSHIP_TYPE));
		snapMirror.setCurrentTransferType(getVal("current-transfer-type"));

		// TODO - Configuration and status attributes
		snapMirror.setHealthy(ParseUtils.parseBoolean(getVal("is-healthy")));
		snapMirror.setLagTime(ParseUtils.parseLong(getVal("lag-time")));
		snapMirror.setLastTransferDuration(ParseUtils.parseLong(getVal("last-transfer-duration")));
		snapMirror.setLastTransferEndTimestamp(ParseUtils.parseLong(getVal("last-transfer-end-timestamp")));
		snapMirror.setLastTransferSize(ParseUtils.parseLong(getVal("last-transfer-size")));
		snapMirror.setMaxTransferRate(ParseUtils.parseLong(getVal("max-transfer-rate")));
		snapMirror.setPolicyType(getVal("policy-type"));
		snapMirror.setRelationshipStatus(getVal("relationship-status"));
		snapMirror.setResyncFailedCount(ParseUtils.parseLong(getVal("resync-failed-count")));
		snapMirror.setResyncSuccessfulCount(ParseUtils.parseLong(getVal("resync-successful-count")));
		snapMirror.setSchedule(getVal("schedule"));
		snapMirror.setTotalTransferBytes(ParseUtils.parseLong(getVal("total-transfer-bytes")));
		snapMirror.setUpdateFailedCount(ParseUtils.parseLong(getVal("update-failed-count")));
		snapMirror.setUpdateSuccessfulCount(ParseUtils.parseLong(getVal("update-successful-count")));

		// Added only after all setters have run, so the list receives the object fully populated.
		parent.getSnapMirrors().add(snapMirror);
	}

}

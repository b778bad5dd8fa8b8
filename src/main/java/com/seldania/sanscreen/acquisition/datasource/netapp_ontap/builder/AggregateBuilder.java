/*
 * Builds cluster aggregates, their plexes and their raid groups from aggr-get-iter replies. It
 * also lets subclasses send narrower requests through the three-argument constructor. Closing tags
 * drive nested data: node names are gathered into a list, and raid groups are attached to a
 * working plex. Each plex is named and added to the working aggregate when its tag ends. update
 * copies the record's flat attributes into the same working aggregate. The aggr-attributes end
 * clears it, along with other per-record checks.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrStatusInfo;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPlex;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

public class AggregateBuilder extends ZapiIterBase<ZapiCluster> {
	public static final String AGGR_GET_ITER = "aggr-get-iter";
	public static final String AGGREGATE_NAME = "aggregate-name";
	public static final String AGGREGATE_UUID = "aggregate-uuid";

	private ZapiAggregate workingAggr;
	private ZapiPlex workingPlex;

	/**
	 * Holds every node-name closed since it was last emptied. It is handed to listToCsvAndClear in
	 * update, the only call in this class that can empty it.
	 */
	private final List<String> nodeNames = new ArrayList<>();

	AggregateBuilder(ZapiCluster cluster, ZapiClient client) {
		this(cluster, client, RequestBuilder.requestBuilder(AGGR_GET_ITER, client.getIteratorMaxRecords())
				.desiredAttrs("aggr-attributes", AGGREGATE_NAME, AGGREGATE_UUID,
						"is-inactive-data-reporting-enabled", "is-object-store-attach-eligible")
				.desiredAttrs("aggr-attributes.nodes", "node-name")
				.desiredAttrs("aggr-attributes.aggr-space-attributes",
						"data-compaction-space-saved", "data-compaction-space-saved-percent",
						"size-total", "size-used",
						"total-reserved-space")
				.desiredAttrs("aggr-attributes.aggr-fs-attributes", "type", "block-type")
				.desiredAttrs("aggr-attributes.aggr-raid-attributes", "state", "raid-status",
						"raid-type", "is-hybrid", "is-hybrid-enabled", "mirror-status",
						"is-root-aggregate", "is-encrypted")
				.desiredAttrs("aggr-attributes.aggr-raid-attributes.plexes.plex-attributes",
						"is-online", "plex-name")
				.desiredAttrs("aggr-attributes.aggr-raid-attributes.plexes.plex-attributes.raidgroups.raidgroup-attributes",
						"is-reconstructing", "raidgroup-name")
				.desiredAttrs("aggr-attributes.aggr-snapshot-attributes", "size-total", "size-used")
				.desiredAttrs("aggr-attributes.aggr-64bit-upgrade-attributes.aggr-status-attributes", "is-64-bit-upgrade-in-progress")
		);
	}

	/**
	 * Subclasses pass their own request here but keep this class's update and tag handling.
	 * Attributes they do not request are still read by update.
	 */
	AggregateBuilder(ZapiCluster cluster, ZapiClient client, RequestBuilder requestBuilder) {
		super(cluster, client, requestBuilder);
	}

	@Override
	void update() {
		// Reusing the working aggregate matters because plex tags close before the record ends.
		// Plexes attached during parsing and the fields set here then land on one object.
		final ZapiAggregate aggr = getOrCreateParentAggregate();
		aggr.setUuid(getVal(AGGREGATE_UUID));
		aggr.setName(getVal(AGGREGATE_NAME));
		// The collected node names are stored as one value on the aggregate, per the
		// listToCsvAndClear name.
		aggr.setNodeNames(listToCsvAndClear(nodeNames));
		aggr.setAggrType(getVal("aggr-fs-attributes.type"));
		aggr.setAggrState(getVal("aggr-raid-attributes.state"));
		aggr.setHybrid(ParseUtils.parseBoolean(getVal("aggr-raid-attributes.is-hybrid")));
		aggr.setHybridEnabled(ParseUtils.parseBoolean(getVal("aggr-raid-attributes.is-hybrid-enabled")));
		aggr.setSnapshotSizeTotal(ParseUtils.parseLong(getVal("aggr-snapshot-attributes.size-total")));
		aggr.setSnapshotSizeUsed(ParseUtils.parseLong(getVal("aggr-snapshot-attributes.size-used")));
		aggr.setSizeTotal(ParseUtils.parseLong(getVal("aggr-space-attributes.size-total")));
		aggr.setSizeUsed(ParseUtils.parseLong(getVal("aggr-space-attributes.size-used")));
		aggr.setCompactionSpaceSaved(ParseUtils
				.parseLong(getVal("aggr-space-attributes.data-compaction-space-saved")));
		aggr.setCompactionSpaceSavedPercent(ParseUtils
				.parseInteger(getVal("aggr-space-attributes.data-compaction-space-saved-percent")));
		aggr.setTotalReservedSpace(ParseUtils.parseLong(getVal("aggr-space-attributes.total-reserved-space")));
		aggr.setRaidStatus(getVal("aggr-raid-attributes.raid-status"));
		aggr.setRaidType(getVal("aggr-raid-attributes.raid-type"));
		aggr.setRootAggregate(ParseUtils.parseBoolean(getVal("aggr-raid-attributes.is-root-aggregate")));
		aggr.setEncrypted(ParseUtils.parseBoolean(getVal("aggr-raid-attributes.is-encrypted")));
		aggr.setOwnerId(getVal("aggr-ownership-attributes.owner-id"));
		aggr.setOwnerName(getVal("aggr-ownership-attributes.owner-name"));
		parent.getAggregates().addUnique(aggr);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		switch (qName) {
			// getVal paths are relative to aggr-attributes, so "nodes.node-name" reads the name
			// whose tag just closed. One name is added per node-name tag.
			case "node-name":
				nodeNames.add(getVal("nodes.node-name"));
				break;
			case "raidgroup-attributes":
				endRaidGroup();
				break;
			case "plex-attributes":
				endPlex();
				break;
			case "aggr-attributes":
				// The working aggregate is dropped when its record closes, so the next aggregate's
				// plexes are not added to it.
				workingAggr = null;
				failIfPropsNotEmpty();
				break;
		}
	}

	private ZapiAggregate getOrCreateParentAggregate() {
		ZapiAggregate workingAggr;
		if (!Objects.isNull(this.workingAggr)) {
			workingAggr = this.workingAggr;
		} else {
			workingAggr = parent.newAggregate();
			this.workingAggr = workingAggr;
		}
		return workingAggr;
	}

	/**
	 * ZapiAggregate is assignable to ZapiAggrStatusInfo, so the plex comes from that shared
	 * newPlex. It is created on the first raid group or plex end of a record and reused until
	 * endPlex clears it.
	 */
	private ZapiPlex getOrCreateParentPlex() {
		if (workingPlex != null) {
			return workingPlex;
		}
		final ZapiAggrStatusInfo zapiAggregate = getOrCreateParentAggregate();
		return workingPlex = zapiAggregate.newPlex();
	}

	private void endPlex() {
		final String plexName = getVal("aggr-raid-attributes.plexes.plex-attributes.plex-name");
		// A plex without a name is neither named nor added, and workingPlex stays set, so later
		// raid groups keep joining it.
		if (StringUtils.isEmpty(plexName)) {
			return;
		}
		final ZapiPlex plex = getOrCreateParentPlex();
		plex.setName(plexName);
		plex.setOnline(ParseUtils.parseBoolean(getVal("aggr-raid-attributes.plexes.plex-attributes.is-online")));
		final ZapiAggregate aggr = getOrCreateParentAggregate();
		aggr.getPlexes().addUnique(plex);
		// Raid group tags close inside their plex before the plex tag does, so by now the working
		// plex already holds this plex's groups.
		workingPlex = null;
	}

	private void endRaidGroup() {
		final String raidGroupName = getVal(
				"aggr-raid-attributes.plexes.plex-attributes.raidgroups.raidgroup-attributes.raidgroup-name");
		if (StringUtils.isEmpty(raidGroupName)) {
			return;
		}
		// Only the raid group name is passed on. The requested is-reconstructing value is not read
		// here.
		final ZapiPlex plex = getOrCreateParentPlex();
		plex.createAndAddRaidGroup(raidGroupName);
	}
}

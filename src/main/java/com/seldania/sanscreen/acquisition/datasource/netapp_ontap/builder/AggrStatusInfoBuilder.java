/*
 * Builds a tree of aggregate status, plexes, raid groups and disks from the nested
 * aggr-status-get-iter response. It does this by reacting to closing XML tags. Three working
 * fields hold the aggregate, plex and raid group currently being filled. Each inner tag's end
 * creates any missing outer object on demand, attaches the finished child and clears that level.
 * The aggr-status-info end clears the aggregate, so the next record starts a new tree.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrDiskInfo;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrStatusInfo;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPlex;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiRaidGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

public class AggrStatusInfoBuilder extends ZapiIterBase<ZapiCluster> {
	final static String AGGR_STATUS_GET_ITER = "aggr-status-get-iter";

	/**
	 * The working objects nest in order: the raid group belongs to the working plex, which belongs
	 * to the working status info. Each is null until the first tag that needs it.
	 */
	private ZapiAggrStatusInfo workingInfo;
	private ZapiPlex workingPlex;
	private ZapiRaidGroup workingRaidGroup;

	AggrStatusInfoBuilder(ZapiCluster parent, ZapiClient client) {
		super(parent, client, RequestBuilder.requestBuilder(AGGR_STATUS_GET_ITER, client.getIteratorMaxRecords())
				.desiredAttrs("aggr-status-info", "aggregate-uuid", "aggregate")
				.desiredAttrs("aggr-status-info.aggr-plex-list.aggr-plex-info", "plex-name")
				.desiredAttrs(
						"aggr-status-info.aggr-plex-list.aggr-plex-info.aggr-raidgroup-list.aggr-raidgroup-info.aggr-raidgroup-entity-list.aggr-raidgroup-entity-info",
						"raidgroup")
				.desiredAttrs(
						"aggr-status-info.aggr-plex-list.aggr-plex-info.aggr-raidgroup-list.aggr-raidgroup-info.aggr-disk-list.aggr-disk-info",
						"disk", "position", "usable-size"));
	}

	// Systems that do not provide this API are skipped
	@Override
	protected boolean filterDsee(DataSourceErrorException dsee) {
		DataSourceErrorType errorType = dsee.getType();
		String reason = dsee.getMessage();
		// The message is checked only when the error type is VERSION_MISMATCH, because && stops at
		// the first false operand.
		return (DataSourceErrorType.VERSION_MISMATCH.equals(errorType) &&
				reason.contains("Unable to find API: "));
	}

	@Override
	void update() {
		// If plex or disk tags already created the working info, update fills that same object, so
		// its name, uuid and children end up together.
		final ZapiAggrStatusInfo aggrStatusInfo = getOrCreateWorkingAggrInfo();
		aggrStatusInfo.setUuid(getVal("aggregate-uuid"));
		aggrStatusInfo.setName(getVal("aggregate"));
		parent.getAggrStatusInfos().addUnique(aggrStatusInfo);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// The superclass handles the tag first, so the value that just closed can be read through
		// getVal below. The paths are relative to aggr-status-info. For example, plex p0 with
		// group rg0 and two disks: the first disk end creates the info, plex and group, and both
		// disks join rg0. The entity end then names rg0, adds it to p0 and clears the group. The
		// plex end names p0, adds it and clears the plex.
		switch (qName) {
			case "aggr-disk-info":
				endAggrDiskInfo();
				break;
			case "aggr-raidgroup-entity-info":
				endRaidGroup();
				break;
			case "aggr-plex-info":
				endPlex();
				break;
			case "aggr-status-info":
				// aggregate info ends here
				workingInfo = null;
				break;
		}
	}

	private void endAggrDiskInfo() {
		final ZapiRaidGroup raidGroup = getOrCreateWorkingRaidGroup();
		ZapiAggrDiskInfo diskInfo = raidGroup.newAggrDiskInfo();
		diskInfo.setDisk(getVal("aggr-plex-list.aggr-plex-info.aggr-raidgroup-list.aggr-raidgroup-info.aggr-disk-list.aggr-disk-info.disk"));
		// A disk reported as "FAILED" returns before its position and size are read and before it
		// is added. The raid group it triggered is still created.
		if ("FAILED".equals(diskInfo.getDisk())) {
			return;
		}
		diskInfo.setPosition(getVal("aggr-plex-list.aggr-plex-info.aggr-raidgroup-list.aggr-raidgroup-info.aggr-disk-list.aggr-disk-info.position"));
		diskInfo.setUsableSize(ParseUtils.parseLong(
				getVal("aggr-plex-list.aggr-plex-info.aggr-raidgroup-list.aggr-raidgroup-info.aggr-disk-list.aggr-disk-info.usable-size")));
		raidGroup.getDiskInfos().addUnique(diskInfo);
	}

	private void endRaidGroup() {
		final String raidGroupName = getVal("aggr-plex-list.aggr-plex-info.aggr-raidgroup-list.aggr-raidgroup-info.aggr-raidgroup-entity-list.aggr-raidgroup-entity-info.raidgroup");
		// An entity without a raidgroup value leaves the working raid group in place, so later
		// disks keep going into it.
		if (StringUtils.isEmpty(raidGroupName)) {
			return;
		}
		final ZapiPlex plex = getOrCreateWorkingPlex();
		final ZapiRaidGroup raidGroup = getOrCreateWorkingRaidGroup();
		raidGroup.setName(raidGroupName);
		plex.getRaidGroups().addUnique(raidGroup);
		// Clearing the group here makes the next disk or entity start a new raid group under the
		// same plex.
		workingRaidGroup = null;
	}

	private void endPlex() {
		final String plexName = getVal("aggr-plex-list.aggr-plex-info.plex-name");
		if (StringUtils.isEmpty(plexName)) {
			return;
		}
		final ZapiPlex plex = getOrCreateWorkingPlex();
		plex.setName(plexName);
		final ZapiAggrStatusInfo aggrInfo = getOrCreateWorkingAggrInfo();
		aggrInfo.getPlexes().addUnique(plex);
		workingPlex = null;
	}

	/**
	 * Creating a raid group may first create the plex and aggregate info above it, so a disk that
	 * closes before any named parent still has somewhere to go.
	 */
	private ZapiRaidGroup getOrCreateWorkingRaidGroup() {
		if (workingRaidGroup != null) {
			return workingRaidGroup;
		}
		final ZapiPlex parentPlex = getOrCreateWorkingPlex();
		return workingRaidGroup = parentPlex.newRaidGroup();
	}

	private ZapiPlex getOrCreateWorkingPlex() {
		if (workingPlex != null) {
			return workingPlex;
		}
		final ZapiAggrStatusInfo zapiAggregateInfo = getOrCreateWorkingAggrInfo();
		return workingPlex = zapiAggregateInfo.newPlex();
	}

	/**
	 * A new status info comes from the parent cluster only when no record is in progress.
	 */
	private ZapiAggrStatusInfo getOrCreateWorkingAggrInfo() {
		if (Objects.isNull(workingInfo)) {
			workingInfo = parent.newZapiAggrStatusInfo();
		}
		return workingInfo;
	}
}

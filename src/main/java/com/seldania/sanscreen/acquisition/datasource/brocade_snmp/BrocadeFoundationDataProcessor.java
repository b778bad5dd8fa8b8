package com.seldania.sanscreen.acquisition.datasource.brocade_snmp;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.DefaultSwitchFoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.FoundationDataProcessor;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.schema.odata2.ChassisSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.Fabric;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.LogicalSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.PhysicalSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.Switch;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPort;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPorts;
import com.seldania.sanscreen.acquisition.schema.odata2.VSAN;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Turns inventory reports into one BrocadePerformanceState per switch, keyed by switch WWN. After
 * a successful poll it drops switches that no report covered.
 */
public class BrocadeFoundationDataProcessor implements FoundationDataProcessor<DefaultSwitchFoundationSummaryData>
{
	private static final Logger logger = Logger.getLogger(BrocadeFoundationDataProcessor.class);

	BrocadeFabricPerformancePackage thePackage;

	/**
	 * Guarded by this. Other classes get only the copy from getPerformanceStateMap.
	 */
	private  Map<String, BrocadePerformanceState> switchPerformanceMap = new TreeMap<>();


	public BrocadeFoundationDataProcessor(BrocadeFabricPerformancePackage thePackage)
	{
		this.thePackage = thePackage;
	}

	// This map holds all the switches we have seen in each foundation poll
	// Key is the key of the originator
	// Set is the set of switch keys sent by that originator in the last foundation poll
	Map<String, Set<String>> knownSwitches = new TreeMap<>();

	// This set holds all the switches we have seen in the current foundation poll
	Set<String> switchesSeenInCurrentPoll = new HashSet<>();

	// Switches of the previous poll that have not yet been seen in the current poll
	Set<String> switchesSeenInPreviousPollButNotCurrentPoll;

	@Override
	public void startFoundationData()
	{
		// Must run first in each poll, because the candidate set is null until then. Last poll's
		// switches become removal candidates, and each report or skip removes the ones it covers.
		switchesSeenInPreviousPollButNotCurrentPoll = switchesSeenInCurrentPoll;
		switchesSeenInCurrentPoll = new HashSet<>();
	}




	// This method collects the switches from the foundation data that need to be processed and
	// the list of all switches reported by this report.   Later the switches to be deleted
	// for the package will be the difference between the last successful poll and those that came from all reports in the current poll.
	@Override
	public void processFoundationData(FoundationDataReport<DefaultSwitchFoundationSummaryData> data)
	{
		boolean changed = data.isChanged();

		DefaultSwitchFoundationSummaryData fd = data.getData();

		FabricRoot fabricRoot = fd.getODataRoot();

		// This is used to determine if we have any new or changed switches
		Set<String> switchesSeenInPriorReport = knownSwitches.get(data.getOriginatorKey());

		// Switches without ports never enter this set, so they count as gone.
		Set<String> switchesSeenInCurrentReport = new HashSet<>();

		List<SwitchUpdate> switchUpdates = new ArrayList<>();

		// Here we create updates for each logical and physical switch, and for each chassis switch
		// unless a logical switch has the same IP as that chassis switch

		Set<String> logicalSwitchIps = new HashSet<>();
		final boolean isSnmpV3 = thePackage.getConfiguration().getSnmpConfig().getVersion() == SnmpConfig.SnmpVersion.V3;
		for(Fabric fabric: fabricRoot.getFabrics().values())
		{
			if (fabric instanceof VSAN)
			{
				VSAN vsan = (VSAN) fabric;
				for (LogicalSwitch logicalSwitch : vsan.getLogicalSwitches().values())
				{
					String vsanId;
					// The default switch is polled without a virtual fabric context unless SNMP v3
					// is used.
					if (isDefaultSwitch(logicalSwitch) && !isSnmpV3) {
						// Without SNMP v3 the default switch is polled without a virtual fabric context
						vsanId = null;
					} else {
						// For example, VSAN ID 128 gives "VF:128".
						vsanId = "VF:" + vsan.getVsanID();
					}
					createSwitchUpdate(logicalSwitch, vsanId, changed, switchUpdates, switchesSeenInCurrentReport, switchesSeenInPriorReport);
					logicalSwitchIps.add(logicalSwitch.getIP());
				}
			} else
			{
				for (PhysicalSwitch fabricSwitch : fabric.getSwitches().values())
					createSwitchUpdate(fabricSwitch, changed, switchUpdates, switchesSeenInCurrentReport, switchesSeenInPriorReport);
			}
		}


		// A chassis switch is skipped when its IP is null or matches a logical switch, because
		// that logical switch already covers the device.
		for (ChassisSwitch chassisSwitch : fabricRoot.getChassisSwitches())
		{
			String ip = chassisSwitch.getIP();
			if (ip != null && !logicalSwitchIps.contains(ip)) {
				createSwitchUpdate(chassisSwitch, changed, switchUpdates, switchesSeenInCurrentReport, switchesSeenInPriorReport);
			}
		}




		// Note- we're still not definitive that the poll will succeed yet, so we can't remove inactive switches yet
		// (that is done in finishFoundationData)
		switchesSeenInCurrentPoll.addAll(switchesSeenInCurrentReport);
		// Switches in this report are no longer candidates for removal.
		switchesSeenInPreviousPollButNotCurrentPoll.removeAll(switchesSeenInCurrentReport);

		// This replaces the originator's set, so a switch it stops reporting counts as new if it
		// returns.
		knownSwitches.put(data.getOriginatorKey(), switchesSeenInCurrentReport);


		// Now process the switches

		if (!switchUpdates.isEmpty())
		{
			synchronized (this)
			{
				for (SwitchUpdate switchUpdate : switchUpdates)
				{
					Switch aSwitch = switchUpdate.getSwitch();
					// State is kept across polls. Only updateFromFoundation refreshes an existing
					// entry.
					BrocadePerformanceState switchPerformance = switchPerformanceMap.get(switchUpdate.getKey());
					if (switchPerformance == null)
					{
                        switchPerformance = new BrocadePerformanceState(thePackage, aSwitch, switchUpdate.getVsanId(), switchUpdate.isAllPortsDisabled(), data.getIdResolver());
                        switchPerformanceMap.put(switchUpdate.getKey(), switchPerformance);
					}


					switchPerformance.updateFromFoundation(aSwitch, data.getIdResolver());
				}
			}
		}
	}

	@Override
	public void skippedFoundationData(String originatorId) {
		// A skipped originator's switches from its last report count as still present, so they are
		// not removed. An unknown originator keeps nothing.
		Set<String> switches = knownSwitches.get(originatorId);
		if (switches != null) {
			switchesSeenInCurrentPoll.addAll(switches);
			switchesSeenInPreviousPollButNotCurrentPoll.removeAll(switches);
		}
	}

	@Override
	public void finishFoundationData(BaseDataSource.PollStatus pollStatus)
	{
		// Switches that were in the previous successful poll but not the current one are deleted:
		if (!switchesSeenInPreviousPollButNotCurrentPoll.isEmpty())
		{
			synchronized (this)
			{
				// Removal happens only after a successful poll. On failure, the candidates move
				// into the current set so they stay candidates next poll.
				if (pollStatus == BaseDataSource.PollStatus.SUCCESSFUL)
				{
					for (String key : switchesSeenInPreviousPollButNotCurrentPoll)
					{
						switchPerformanceMap.remove(key);
						logger.warn(thePackage.getLogPrefix() + " - Removed inactive switch: " + key);
					}
				} else
				{
					// If this poll wasn't a success, then
					// we add the stuff we haven't seen this poll to the stuff we did see this poll, and prepare for the next poll:
					switchesSeenInCurrentPoll.addAll(switchesSeenInPreviousPollButNotCurrentPoll);
					switchesSeenInPreviousPollButNotCurrentPoll.clear();
				}
			}
		}
	}

	@Override
	public void doStop()
	{
	}





	private void createSwitchUpdate(Switch aSwitch, boolean changed, List<SwitchUpdate> switchUpdates, Set<String> currentSwitchList, Set<String> priorSwitchList)
	{
		createSwitchUpdate(aSwitch, null, changed, switchUpdates, currentSwitchList, priorSwitchList);
	}

	private void createSwitchUpdate(Switch aSwitch, String vsanId,  boolean changed, List<SwitchUpdate> switchUpdateList, Set<String>
			currentSwitchList, Set<String> priorSwitchList)
	{
		String switchWwn = aSwitch.getWWN();

		SwitchPorts switchPorts = aSwitch.getPorts();
		// A switch with no ports is not recorded as seen, so it is removed after the next
		// successful poll.
		if (switchPorts.isEmpty())
		{
			if (logger.isDebugEnabled())
			{
				logger.debug(thePackage.getLogPrefix() + " -  switch " + switchWwn + " has no ports");
			}
			return;
		}


		// See if we have any usable ports
		boolean allPortsDisabled = true;
		// One port with performance data is enough to poll the switch.
		for (SwitchPort switchPort : switchPorts)
		{
			if (BrocadePerformanceBuilder.hasPerformanceData(switchPort)) {
				allPortsDisabled = false;
				break;
			}
		}

		currentSwitchList.add(switchWwn);

		// If the switch was changed or it is new, we will process it
		if (changed || priorSwitchList == null || !priorSwitchList.contains(switchWwn))
		{
			// An unchanged report only adds switches its originator did not send last time.
			switchUpdateList.add(new SwitchUpdate(switchWwn, aSwitch, vsanId, allPortsDisabled));
		}

	}

	private static boolean isDefaultSwitch(LogicalSwitch logicalSwitch) {
		// The default switch is the logical switch whose WWN equals its chassis WWN.
		return logicalSwitch.getWWN().equals(logicalSwitch.getChassisWWN());
	}

	Map<String, BrocadePerformanceState> getPerformanceStateMap() {
		synchronized (this) {
			// The copy is taken under the lock so callers can iterate it without holding the lock.
			return new TreeMap<>(switchPerformanceMap);
		}
	}
}

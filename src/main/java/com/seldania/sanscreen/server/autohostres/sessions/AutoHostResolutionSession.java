package com.seldania.sanscreen.server.autohostres.sessions;

import com.soltevo.ci.ar.engine.AutoResolutionStatus;
import com.soltevo.ci.ar.engine.Resolution;
import com.soltevo.ci.ar.engine.rule.ArRule;
import com.soltevo.ci.ar.engine.rule.RegExpArRule;
import com.soltevo.ci.ar.resolve.AutoResolutionConfig;
import com.soltevo.ci.ar.resolve.ResolutionMethodUpdateStatus;
import com.soltevo.ci.ar.resolve.ResolveMethod;
import com.soltevo.ci.ar.resolve.RuleByNameExistsException;
import com.soltevo.ci.ar.resolve.Schedule;
import com.seldania.sanscreen.server.autohostres.AutoHostResolutionException;
import com.seldania.sanscreen.types.ObjectType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

/**
 * AutoHostResolution Enterprise Java Bean (EJB) Remote Interface.
 *
 * Used to invoke auto host resolution operations.
 * 
 * This Remote Interface hosts the remote methods enabling remote
 * EJB HTTP clients to execute operations on the AutoHostResolutionSession EJB.
 * 
 * The EJB access remote HTTP REST path:
 *    /compose/rest/ejb/AutoHostResolutionSession
 *
 */
@Remote
public interface AutoHostResolutionSession {

	/**
	 * Portable global JNDI name in the form java:global/<module>/<bean>!<fully qualified
	 * interface>. It must match the deployed AutoHostResolutionSessionBean and this interface's
	 * package and name. Renaming or moving either one breaks every lookup that uses this constant.
	 * The HTTP client does not use this name; it reaches the bean through the REST path given
	 * above, and that path has to be kept in step separately.
	 */
	public static final String JNDI_NAME = "java:global/compose/AutoHostResolutionSessionBean!com.seldania.sanscreen.server.autohostres.sessions.AutoHostResolutionSession";

	/**
	 * Simulates initiator ingestion using the given auto-resolution configuration.
	 * 
	 * @param ahrConfig the auto host resolution configuration
	 * @param simWwnResolves initiator wwns to be resolved
	 * @param simIpResolves         initiator ip to be resolved
	 * @param keepAhrResolveData whether to keep the auto host resolution data
	 *            
	 * @return Resolution result for simulating the host initiator
	 *         resolution process
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	Resolution simulateResolve(AutoResolutionConfig ahrConfig, Set<String> simWwnResolves, 
			Set<String> simIpResolves, boolean keepAhrResolveData) throws AutoHostResolutionException;

	/**
	 * Simulates a regular expression rule on the given initiators.
	 * 
	 * @param hostSimWwns            the host wwns being simulated
	 * @param regExRule the regular expression rule being simulated
	 *            
	 * @return the simulated resolution results
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	Resolution simulateResolve(Set<String> hostSimWwns, RegExpArRule regExRule) 
			throws AutoHostResolutionException;
	
	/**
	 * Run custom initiator resolution of the given WWNs
	 * using the custom resolution rules provided.
	 * 
	 * @param hostWwnResolves           the WWNs to resolve
	 * @param arRulesByType the resolution rules to process on a per object type basis
	 *
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	void runCustomFcResolve(Set<String> hostWwnResolves,
			Map<ObjectType, List<ArRule>> arRulesByType) 
					throws AutoHostResolutionException;
	
	/**
	 * Simulate FC initiator ingestion during auto-resolution.
	 * 
	 * @param ahrConfig the auto host resolution configuration
	 * @param simWwnResolves initiator wwns to be resolved
	 * @param keepAhrResolveData whether to keep the auto host resolution data
	 *            
	 * @return Resolution result for simulating the host initiator
	 *         resolution process
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	Resolution simulateFcResolve(AutoResolutionConfig ahrConfig, Set<String> simWwnResolves, 
			boolean keepAhrResolveData) throws AutoHostResolutionException;
	
	/**
	 * Simulate IP initiator ingestion during auto-resolution.
	 * 
	 * @param ahrConfig the auto host resolution configuration
	 * @param simIpResolves initiator ips to be resolved
	 * @param keepAhrResolveData whether to keep the auto host resolution data
	 *            
	 * @return Resolution result for simulating the host initiator
	 *         resolution process
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	Resolution simulateIpResolve(AutoResolutionConfig ahrConfig, Set<String> simIpResolves, 
			boolean keepAhrResolveData) throws AutoHostResolutionException;
	
	/**
	 * Starts the auto host resolution process.
	 * 
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	void startResolve() throws AutoHostResolutionException;
	
	/**
	 * Starts the auto host resolution process and waits for it.
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	void startResolveWait() throws AutoHostResolutionException;
		
	/**
	 * Stops the auto host resolution process if it is currently running.
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	void stopResolve() throws AutoHostResolutionException;

	/**
	 * Updates the auto initiator resolution configuration.
	 * @param ahrConfig the new auto host resolution configuration
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	void setAutoHostConfig(AutoResolutionConfig ahrConfig) 
		throws AutoHostResolutionException;
	
	/**
	 * Returns the current auto host resolution configuration.
	 * 
	 * @return the auto host resolution configuration.
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	AutoResolutionConfig getAutoHostConfig() 
		throws AutoHostResolutionException;

	/**
	 * Returns the auto-resolution vendor names set.
	 *
	 * @return the vendor names set
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	Set<String> getVendorNames() throws AutoHostResolutionException;
	

	/**
	 * Gets the auto-resolution scheduling data.
	 * @return the resolution scheduling information
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	Schedule getSchedule() throws AutoHostResolutionException;
	
	/**
	 * Returns the status for the last auto host resolution run.
	 * @return auto resolution execution status object
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	AutoResolutionStatus getStatus() throws AutoHostResolutionException;

	/**
	 * Save the resolution method for the host initiators
	 * identified by the wwn set.
	 * @param hostInitImportedWwns identifies the host initiators to update
	 *
	 * @param arResolveMethods the resolution methods for the host
	 *
	 * @return initiator update status
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	ResolutionMethodUpdateStatus setResolutionMethod(Set<String> hostInitImportedWwns,
			List<ResolveMethod> arResolveMethods) throws AutoHostResolutionException;

	/**
	 * Gets the set of WWNs which are eligible to be unstuck.
	 * 
	 * @return wwn set of initiators eligible to be unstuck
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	Set<String> getWwnsToBeUnstuck() 
			throws AutoHostResolutionException;

	/**
	 * Adds a new auto host resolution rule.
	 * @param arRule the new host resolution rule to be created
	 * @return the newly created auto resolution rule ID
	 * @throws AutoHostResolutionException on HTTP invocation error
	 * @throws RuleByNameExistsException tenant rule name clash
	 */
	long add(ArRule arRule) 
			throws AutoHostResolutionException, RuleByNameExistsException;
	
	/**
	 * Updates an existing auto host resolution rule.
	 *
	 * @param arRule the updated auto host resolution rule to be persisted
	 * @throws AutoHostResolutionException on HTTP invocation error
	 * @throws RuleByNameExistsException tenant rule name clash
	 */
	void update(ArRule arRule) 
			throws AutoHostResolutionException, RuleByNameExistsException;
	
	/**
	 * Deletes the specified auto resolution rule.
	 * 
	 * @param ruleId the auto host resolution rule ID to be deleted
	 *
	 * @return true if the deletion operation was successful false otherwise
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	boolean delete(long ruleId) 
			throws AutoHostResolutionException;

	/**
	 * Returns the specified auto resolution rule.
	 *
	 * @param ruleId the auto host resolution rule ID whose data to return
	 *
	 * @return the requested auto host resolution rule
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	ArRule get(long ruleId) 
			throws AutoHostResolutionException;
	
	/**
	 * Gets the auto resolution rules of the given object type.
	 *
	 * @param requestedObjectType the object type of the rules
	 * @return the auto initiator resolution rules
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	List<ArRule> get(ObjectType requestedObjectType) 
			throws AutoHostResolutionException;

	/**
	 * Gets all of the auto resolution rules by object type.
	 *
	 * @return the auto initiator resolution rules by object type
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	Map<ObjectType, List<ArRule>> get() 
			throws AutoHostResolutionException;
	
	/**
	 * Updates the object type specific rule priority for the specified rules
	 * @param requestedObjectType the object type
	 * @param ruleIds the rule IDs in order which determines priority
	 * @throws AutoHostResolutionException on HTTP invocation error
	 */
	void changeOrder(ObjectType requestedObjectType, List<Long> ruleIds) 
			throws AutoHostResolutionException;
}

/*
 * Adds hosts to an application. The application name is kept in a field, in the parameter map
 * under APPLICATION_NAMES and on each host param, while the hosts are a DeviceParam array. Loading
 * from stored task data reads the host params twice and keeps one array as a baseline.
 * getUpdateParams compares that baseline with the current hosts.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class AddHostToApplicationAction extends Action {
	private static final long serialVersionUID = 1L;
	private String applicationName ;
	private DeviceParam[] hostParams = new DeviceParam[0];
	
	private DeviceParam[] oldhostParams = new DeviceParam[0];
	
	public static final transient String APPLICATION_NAME = "APPLICATION_NAMES";
	public static final transient ActionUIType TYPE = ActionUIType.ADD_HOST_TO_APPLICATION;
	public static final transient String RESOURCE_HOSTS = "action." + TYPE + ".HOSTS";
	private boolean doRunRuleRunner = false;
	
	public AddHostToApplicationAction() {
		super(TYPE);
	}
	
	public AddHostToApplicationAction(ActionData task, Map<String, String> params) {
		super(task, params);
		setActionParameters();
	}
	
	
	/**
	 * Also writes the name onto any hosts already set; hosts set later get it from setHosts, so
	 * the two setters work in either order.
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
		getActionParameters().put(APPLICATION_NAME,  applicationName);
		setApplicationNameOnHostParam(applicationName);
	}
	
	private void setApplicationNameOnHostParam(String applicationName) {
		for(int index=0;index<hostParams.length;index++)
		{
			hostParams[index].setApplicationNames(this, applicationName);
		}
	}

	public String getApplicationName() {
		return applicationName;
	}
	
	/**
	 * Replaces all host params; the current application name, if any, is then written onto each
	 * new param.
	 */
	public void setHosts(final Device hosts[]) {
		this.hostParams = DeviceParam.toActionParams(this, hosts);
		if (applicationName != null)
			setApplicationNameOnHostParam(applicationName);
	}
	
	public DeviceParam[] getHosts() {
		return hostParams;
	}
	
	/**
	 * Pairs old and new host params by index up to the shorter array and maps old to new only
	 * where they differ. Example: with three old and two new params, only indexes 0 and 1 are
	 * compared.
	 */
	@Override
	public Map getUpdateParams(){
		Map<DeviceParam, DeviceParam> updateParams = new HashMap<DeviceParam, DeviceParam>();
		int count = Math.min(hostParams.length, oldhostParams.length);
		for(int i=0;i<count;i++){
			if(!oldhostParams[i].equals(hostParams[i]))
				updateParams.put(oldhostParams[i], hostParams[i]);
		}
		return updateParams;
	}
	
	@Override
	public void setActionParameters()
	{
		// Read twice so that oldhostParams holds the params as loaded, for getUpdateParams to
		// compare against hostParams later.
		this.hostParams = DeviceParam.getDeviceParamArray(this);
		this.oldhostParams = DeviceParam.getDeviceParamArray(this);
		this.applicationName = getActionParameter(APPLICATION_NAME);
	}
	
	@Override
	public boolean updateParams(Map updatedValuesMap) {
		return Consistency.updateDeviceParam(this, updatedValuesMap, hostParams);
	}
	
	@Override
	public String getDescription(ResourceBundle bundle)
	{
		if (bundle != null)
		{
			// The HOSTS entry exists only while the superclass builds the text and is removed
			// right after; an empty host list adds nothing.
			if (hostParams.length > 0)
			{
				getActionParameters().put("HOSTS", DeviceParam.getDescription(hostParams, bundle, RESOURCE_HOSTS));
			}
		}
		final String description = super.getDescription(bundle);
		if (bundle != null)
		{
			getActionParameters().remove("HOSTS");
		}
		return description;
	}
}

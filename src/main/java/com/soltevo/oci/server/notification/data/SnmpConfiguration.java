/*
 * Carries an id, host address, port and community string as a serializable value, set by the
 * public constructor and read through getters. equals and hashCode use all four fields and call
 * methods on the three object fields directly, so those must be non-null. Instances from the
 * private constructor have them null.
 */
package com.soltevo.oci.server.notification.data;

import java.io.Serializable;

public class SnmpConfiguration implements Serializable
{
	private static final long serialVersionUID = -4614540346889039833L;

	private Long id;
	private String snmpHostIp;
	private int snmpHostPort;
	private String communityString;

	private SnmpConfiguration()
	{
	}

	public SnmpConfiguration(Long id, String snmpHostIp, int snmpHostPort, String communityString)
	{
		this.id = id;
		this.snmpHostIp = snmpHostIp;
		this.snmpHostPort = snmpHostPort;
		this.communityString = communityString;
	}

	public Long getId()
	{
		return id;
	}

	public String getSnmpHostIp()
	{
		return snmpHostIp;
	}

	public int getSnmpHostPort()
	{
		return snmpHostPort;
	}

	public String getCommunityString()
	{
		return communityString;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SnmpConfiguration that = (SnmpConfiguration) o;

		if (snmpHostPort != that.snmpHostPort)
			return false;
		if (!communityString.equals(that.communityString))
			return false;
		if (!id.equals(that.id))
			return false;
		if (!snmpHostIp.equals(that.snmpHostIp))
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = id.hashCode();
		result = 31 * result + snmpHostIp.hashCode();
		// The int port enters the hash as its raw value, not through a hashCode call.
		result = 31 * result + snmpHostPort;
		result = 31 * result + communityString.hashCode();
		return result;
	}
}

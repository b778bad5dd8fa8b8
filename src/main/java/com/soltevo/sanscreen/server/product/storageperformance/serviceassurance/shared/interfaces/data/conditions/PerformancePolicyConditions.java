/*
 * Stores performance policy settings as three pairs: response time, IOPS and throughput, each with
 * an integer threshold and a boolean flag that turns that check on or off. The public constructor
 * sets all six values and passes true to PolicyConditions. The setters allow each value to be
 * changed later. equals and hashCode cover every pair together with the superclass state, while
 * toString prints only the six fields of this class.
 */
package com.soltevo.sanscreen.server.product.storageperformance.serviceassurance.shared.interfaces.data.conditions;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PolicyConditions;

public class PerformancePolicyConditions extends
                                         PolicyConditions
{
	/**
	 * Fixes the serialized form's version id at 1, so changes to the fields need matching care
	 * with stored or transmitted instances.
	 */
	private static final long serialVersionUID = 1;
	/**
	 * Kept even while checkResponseTime is false, and still compared in equals; the same holds for
	 * the other two thresholds and their flags.
	 */
	private int responseTimeThreshold;
	private boolean checkResponseTime;
	private int iopsThreshold;
	private boolean checkIops;
	private int throughputThreshold;
	private boolean checkThroughput;

	/**
	 * Private, so outside code must use the six-argument constructor; this one leaves every
	 * threshold at 0 and every flag false.
	 */
	private PerformancePolicyConditions()
	{
	}

	public PerformancePolicyConditions(
		final int responseTimeThreshold,
		final boolean checkResponseTime,
		final int iopsThreshold,
		final boolean checkIops,
		final int throughputThreshold,
		final boolean checkThroughput)
	{
		// The flag given to PolicyConditions is always true for conditions built through this
		// constructor.
		super(
		   true);

		this.responseTimeThreshold = responseTimeThreshold;
		this.checkResponseTime = checkResponseTime;

		this.iopsThreshold = iopsThreshold;
		this.checkIops = checkIops;

		this.throughputThreshold = throughputThreshold;
		this.checkThroughput = checkThroughput;
	}

	public int getResponseTimeThreshold()
	{
		return responseTimeThreshold;
	}

	public void setResponseTimeThreshold(
		final int responseTimeThreshold)
	{
		this.responseTimeThreshold = responseTimeThreshold;
	}

	public boolean isCheckResponseTime()
	{
		return checkResponseTime;
	}

	public void setCheckResponseTime(
		final boolean checkResponseTime)
	{
		this.checkResponseTime = checkResponseTime;
	}

	public int getIopsThreshold()
	{
		return iopsThreshold;
	}

	public void setIopsThreshold(
		final int iopsThreshold)
	{
		this.iopsThreshold = iopsThreshold;
	}

	public boolean isCheckIops()
	{
		return checkIops;
	}

	public void setCheckIops(
		final boolean checkIops)
	{
		this.checkIops = checkIops;
	}

	public int getThroughputThreshold()
	{
		return throughputThreshold;
	}

	public void setThroughputThreshold(
		final int throughputThreshold)
	{
		this.throughputThreshold = throughputThreshold;
	}

	public boolean isCheckThroughput()
	{
		return checkThroughput;
	}

	public void setCheckThroughput(
		final boolean checkThroughput)
	{
		this.checkThroughput = checkThroughput;
	}

	@Override
	public boolean equals(
		final Object o)
	{
		if (this == o)
		{
			return true;
		}
		// The getClass comparison means an instance of a subclass is never equal to a plain
		// PerformancePolicyConditions, even with identical values.
		if ((o == null) || (getClass() != o.getClass()))
		{
			return false;
		}
		if (!super.equals(o))
		{
			return false;
		}

		final PerformancePolicyConditions that =
		   (PerformancePolicyConditions)o;

		// Flags and thresholds are compared independently, so two conditions with the IOPS check
		// off but different IOPS thresholds are still unequal.
		if (checkIops != that.checkIops)
		{
			return false;
		}
		if (iopsThreshold != that.iopsThreshold)
		{
			return false;
		}
		if (checkResponseTime != that.checkResponseTime)
		{
			return false;
		}
		if (responseTimeThreshold != that.responseTimeThreshold)
		{
			return false;
		}
		if (checkThroughput != that.checkThroughput)
		{
			return false;
		}
		if (throughputThreshold != that.throughputThreshold)
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		// Each flag contributes 1 when true and 0 when false. For example, a superclass hash of 0,
		// response 10 (on), IOPS 0 (off) and throughput 0 (off) gives 10, then 10*31+1=311, then
		// 311*31=9641, then 9641*31=298871, then 298871*31=9265001, then 9265001*31=287215031.
		int result = super.hashCode();
		result = (31 * result) + responseTimeThreshold;
		result = (31 * result) + (checkResponseTime ? 1 : 0);
		result = (31 * result) + iopsThreshold;
		result = (31 * result) + (checkIops ? 1 : 0);
		result = (31 * result) + throughputThreshold;
		result = (31 * result) + (checkThroughput ? 1 : 0);
		return result;
	}

	@Override
	public String toString()
	{
		// Only this class's six fields are printed; no superclass state appears in the text.
		return "PerformancePolicyConditions{"
		   + "responseTimeThreshold="
		   + responseTimeThreshold
		   + ", checkResponseTime="
		   + checkResponseTime
		   + ", iopsThreshold="
		   + iopsThreshold
		   + ", checkIops="
		   + checkIops
		   + ", throughputThreshold="
		   + throughputThreshold
		   + ", checkThroughput="
		   + checkThroughput
		   + '}';
	}
}

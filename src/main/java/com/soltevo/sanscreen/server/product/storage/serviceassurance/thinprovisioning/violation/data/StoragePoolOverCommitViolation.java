/*
 * Represents a configuration violation for a storage pool's over-commit, keeping an actual and an
 * expected percentage next to the DataObjectConfigurationViolation state. The setters fill both
 * values. doesntNeedUpdate, equals and hashCode then add those values to the superclass logic.
 * getKey ties each violation to a StoragePoolOverCommitViolationKey built from its element id, so
 * violations for the same element map to one key whatever their percentages.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.violation.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.violation.data.ConfigurationViolation;
import com.soltevo.sanscreen.server.framework.serviceassurance.violation.data.DataObjectConfigurationViolation;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class StoragePoolOverCommitViolation extends
                                            DataObjectConfigurationViolation
{
	/**
	 * Defaults to 0; read by doesntNeedUpdate, equals, hashCode and toString.
	 */
	private int storagePoolOverCommitPercentageActual;
	private int storagePoolOverCommitPercentageExpected;

	/**
	 * @return the storagePoolOverCommitPercentageActual
	 */
	public int getStoragePoolOverCommitPercentageActual()
	{
		return storagePoolOverCommitPercentageActual;
	}

	/**
	 * @param storagePoolOverCommitPercentageActual
	 *           the storagePoolOverCommitPercentageActual to set
	 */
	public void setStoragePoolOverCommitPercentageActual(
		final int storagePoolOverCommitPercentageActual)
	{
		this.storagePoolOverCommitPercentageActual =
		   storagePoolOverCommitPercentageActual;
	}

	/**
	 * @return the storagePoolOverCommitPercentageExpected
	 */
	public int getStoragePoolOverCommitPercentageExpected()
	{
		return storagePoolOverCommitPercentageExpected;
	}

	/**
	 * @param storagePoolOverCommitPercentageExpected
	 *           the storagePoolOverCommitPercentageExpected to set
	 */
	public void setStoragePoolOverCommitPercentageExpected(
		final int storagePoolOverCommitPercentageExpected)
	{
		this.storagePoolOverCommitPercentageExpected =
		   storagePoolOverCommitPercentageExpected;
	}

	@Override
	public boolean doesntNeedUpdate(
		final ConfigurationViolation other)
	{
		// Runs the configuration-violation check from the superclass before looking at the
		// percentages.
		if (!super.doesntNeedUpdate(other))
		{
			return false;
		}
		// The cast is reached only after the superclass check has passed.
		final StoragePoolOverCommitViolation that =
		   (StoragePoolOverCommitViolation)other;
		// True only when both percentages are unchanged, so any change in over-commit causes an
		// update even if the element is the same.
		return (storagePoolOverCommitPercentageExpected == that.storagePoolOverCommitPercentageExpected)
		   && (storagePoolOverCommitPercentageActual == that.storagePoolOverCommitPercentageActual);
	}

	@Override
	public boolean equals(
		final Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof StoragePoolOverCommitViolation))
		{
			return false;
		}
		if (!super.equals(o))
		{
			return false;
		}

		final StoragePoolOverCommitViolation that =
		   (StoragePoolOverCommitViolation)o;

		// Adds the percentages to the superclass comparison, keeping equals consistent with
		// hashCode below.
		if (storagePoolOverCommitPercentageActual != that.storagePoolOverCommitPercentageActual)
		{
			return false;
		}
		if (storagePoolOverCommitPercentageExpected != that.storagePoolOverCommitPercentageExpected)
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		// Combines the superclass hash with both percentages. For example, a superclass hash of 0
		// with actual 150 and expected 120 gives 0*31+150=150, then 150*31+120=4770.
		int result = super.hashCode();
		result =
		   (31 * result) + storagePoolOverCommitPercentageActual;
		result =
		   (31 * result) + storagePoolOverCommitPercentageExpected;
		return result;
	}

	@Override
	public String toString()
	{
		// Unlike the two dynamic violation classes, the braces here open directly with the first
		// field name and have no leading comma.
		return super.toString()
		   + "{storagePoolOverCommitPercentageActual="
		   + storagePoolOverCommitPercentageActual
		   + ", storagePoolOverCommitPercentageExpected="
		   + storagePoolOverCommitPercentageExpected
		   + '}';
	}

	@Override
	public Key getKey()
	{
		// The key uses only the element id, not the percentages, so two violations on the same
		// element with different values share one key.
		return new StoragePoolOverCommitViolationKey(
		   getElementId());
	}
}

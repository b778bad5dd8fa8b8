/*
 * Holds a dynamic violation for a storage pool's capacity, with two integer percentages, one
 * actual and one expected, added to the DataObjectDynamicViolation state. The values are set
 * through the setters. The update check, equals, hashCode and toString each extend the superclass
 * behaviour with both percentages, so they must stay in step with each other. No range is
 * enforced, so any int is stored as given.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.violation.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.violation.data.DataObjectDynamicViolation;
import com.soltevo.sanscreen.server.framework.serviceassurance.violation.data.DynamicViolation;

public class StoragePoolCapacityViolation extends
                                          DataObjectDynamicViolation
{
	/**
	 * Defaults to 0 until set; the code does not clamp it to 0..100.
	 */
	private int storagePoolCapacityPercentageActual;
	private int storagePoolCapacityPercentageExpected;

	/**
	 * @return the storagePoolCapacityPercentageActual
	 */
	public int getStoragePoolCapacityPercentageActual()
	{
		return storagePoolCapacityPercentageActual;
	}

	/**
	 * @param storagePoolCapacityPercentageActual
	 *           the storagePoolCapacityPercentageActual to set
	 */
	public void setStoragePoolCapacityPercentageActual(
		final int storagePoolCapacityPercentageActual)
	{
		this.storagePoolCapacityPercentageActual =
		   storagePoolCapacityPercentageActual;
	}

	/**
	 * @return the storagePoolCapacityPercentageExpected
	 */
	public int getStoragePoolCapacityPercentageExpected()
	{
		return storagePoolCapacityPercentageExpected;
	}

	/**
	 * @param storagePoolCapacityPercentageExpected
	 *           the storagePoolCapacityPercentageExpected to set
	 */
	public void setStoragePoolCapacityPercentageExpected(
		final int storagePoolCapacityPercentageExpected)
	{
		this.storagePoolCapacityPercentageExpected =
		   storagePoolCapacityPercentageExpected;
	}

	@Override
	public boolean doesntNeedUpdate(
		final DynamicViolation other)
	{
		// Delegates first; only when the inherited state says no update is needed are the two
		// percentages compared.
		if (!super.doesntNeedUpdate(other))
		{
			return false;
		}
		// The cast is reached only after the superclass check has passed.
		final StoragePoolCapacityViolation that =
		   (StoragePoolCapacityViolation)other;
		// A shift of even one point in either percentage, such as 85 to 86, makes this false, so
		// the violation is refreshed.
		return (storagePoolCapacityPercentageExpected == that.storagePoolCapacityPercentageExpected)
		   && (storagePoolCapacityPercentageActual == that.storagePoolCapacityPercentageActual);
	}

	@Override
	public boolean equals(
		final Object o)
	{
		if (this == o)
		{
			return true;
		}
		// An instanceof test means a null argument falls through to false here before super.equals
		// is reached.
		if (!(o instanceof StoragePoolCapacityViolation))
		{
			return false;
		}
		if (!super.equals(o))
		{
			return false;
		}

		final StoragePoolCapacityViolation that =
		   (StoragePoolCapacityViolation)o;

		// Both percentages must match, in addition to super.equals, so equal objects also produce
		// equal hashCode values below.
		if (storagePoolCapacityPercentageActual != that.storagePoolCapacityPercentageActual)
		{
			return false;
		}
		if (storagePoolCapacityPercentageExpected != that.storagePoolCapacityPercentageExpected)
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		// Starts from the superclass hash, then folds in the actual and expected percentages. For
		// example, a superclass hash of 1 with actual 90 and expected 80 gives 1*31+90=121, then
		// 121*31+80=3831.
		int result = super.hashCode();
		result =
		   (31 * result) + storagePoolCapacityPercentageActual;
		result =
		   (31 * result) + storagePoolCapacityPercentageExpected;
		return result;
	}

	@Override
	public String toString()
	{
		// Appends both percentages in braces after the superclass text, such as "{,
		// storagePoolCapacityPercentageActual=90, storagePoolCapacityPercentageExpected=80}".
		return super.toString()
		   + "{, storagePoolCapacityPercentageActual="
		   + storagePoolCapacityPercentageActual
		   + ", storagePoolCapacityPercentageExpected="
		   + storagePoolCapacityPercentageExpected
		   + '}';
	}
}

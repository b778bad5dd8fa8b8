/*
 * Holds a dynamic violation for a storage pool that carries two rogue-volume counts, one actual
 * and one expected, on top of the state kept by DataObjectDynamicViolation. Callers fill the
 * counts through the setters. The overrides then fold both counts into the update check, equality,
 * hashing and text output. Two violations that match in the superclass but differ in either count
 * are therefore treated as changed and unequal.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.violation.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.violation.data.DataObjectDynamicViolation;
import com.soltevo.sanscreen.server.framework.serviceassurance.violation.data.DynamicViolation;

public class StoragePoolCapacityAssuranceViolation extends
                                                DataObjectDynamicViolation
{
	/**
	 * Defaults to 0 until set; read by doesntNeedUpdate, equals and hashCode.
	 */
	private int rogueVolumeNumberActual;
	private int rogueVolumeNumberExpected;

	/**
	 * @return the rogueVolumeNumberActual
	 */

	public int getRogueVolumeNumberActual()
	{
		return rogueVolumeNumberActual;
	}

	/**
	 * @param rogueVolumeNumberActual
	 *           the rogueVolumeNumberActual to set
	 */

	public void setRogueVolumeNumberActual(
		final int rogueVolumeNumberActual)
	{
		this.rogueVolumeNumberActual = rogueVolumeNumberActual;
	}

	/**
	 * @return the rogueVolumeNumberExpected
	 */

	public int getRogueVolumeNumberExpected()
	{
		return rogueVolumeNumberExpected;
	}

	/**
	 * @param rogueVolumeNumberExpected
	 *           the rogueVolumeNumberExpected to set
	 */

	public void setRogueVolumeNumberExpected(
		final int rogueVolumeNumberExpected)
	{
		this.rogueVolumeNumberExpected = rogueVolumeNumberExpected;
	}

	@Override
	public boolean doesntNeedUpdate(
		final DynamicViolation other)
	{
		// The superclass decides first, so the counts are compared only when the inherited state
		// already matches.
		if (!super.doesntNeedUpdate(other))
		{
			return false;
		}
		// The cast is reached only after the superclass check has passed.
		final StoragePoolCapacityAssuranceViolation that =
		   (StoragePoolCapacityAssuranceViolation)other;
		// True only when both counts match exactly; a change in either one marks the stored
		// violation as needing an update.
		return (rogueVolumeNumberExpected == that.rogueVolumeNumberExpected)
		   && (rogueVolumeNumberActual == that.rogueVolumeNumberActual);
	}

	@Override
	public boolean equals(
		final Object o)
	{
		if (this == o)
		{
			return true;
		}
		// instanceof, unlike a getClass check, lets a subclass instance compare equal here if its
		// inherited state and counts match.
		if (!(o instanceof StoragePoolCapacityAssuranceViolation))
		{
			return false;
		}
		if (!super.equals(o))
		{
			return false;
		}

		final StoragePoolCapacityAssuranceViolation that =
		   (StoragePoolCapacityAssuranceViolation)o;

		if (rogueVolumeNumberActual != that.rogueVolumeNumberActual)
		{
			return false;
		}
		if (rogueVolumeNumberExpected != that.rogueVolumeNumberExpected)
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		// Starts from the superclass hash and folds in the actual count, then the expected count.
		// For example, a superclass hash of 7 with actual 2 and expected 3 gives 7*31+2=219, then
		// 219*31+3=6792.
		int result = super.hashCode();
		result = (31 * result) + rogueVolumeNumberActual;
		result = (31 * result) + rogueVolumeNumberExpected;
		return result;
	}

	@Override
	public String toString()
	{
		// With actual 2 and expected 3, the superclass text is followed by "{,
		// rogueVolumeNumberActual=2, rogueVolumeNumberExpected=3}".
		return super.toString()
		   + "{, rogueVolumeNumberActual="
		   + rogueVolumeNumberActual
		   + ", rogueVolumeNumberExpected="
		   + rogueVolumeNumberExpected
		   + '}';
	}
}

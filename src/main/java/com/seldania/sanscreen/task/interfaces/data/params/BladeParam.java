/*
 * Stores and reloads a list of blades, each made of a blade number and a ports count, as
 * parameters of an Action. The static toActionParams writes BLADE_COUNT and then each blade under
 * the prefix "BLADE_i_". getActionParams reads the count and rebuilds each blade from the same
 * keys through getBladeParams. The instance method toActionParams writes a single blade under any
 * prefix the caller chooses.
 */
package com.seldania.sanscreen.task.interfaces.data.params;

import com.seldania.sanscreen.task.interfaces.data.Action;

import java.io.Serializable;

public class BladeParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private int bladeNumber;
	private int portsCount;

	public static transient String PARAM_BLADE_ = "BLADE_";
	public static transient String PARAM_BLADE_COUNT = "BLADE_COUNT";
	public static final String PARAM_BLADE_NUMBER = "NUMBER";
	public static final String PARAM_BLADE_PORTS_COUNT = "PORTS_COUNT";

	public BladeParam(int bladeNumber, int portsCount) {
		this.bladeNumber = bladeNumber;
		this.portsCount = portsCount;
	}

	public int getBladeNumber() {
		return bladeNumber;
	}

	public int getPortsCount() {
		return portsCount;
	}

	/**
	 * Writes two keys made of the prefix plus NUMBER and PORTS_COUNT; for example, prefix
	 * "BLADE_0_" gives "BLADE_0_NUMBER" and "BLADE_0_PORTS_COUNT".
	 */
	public void toActionParams(Action action, String prefix) {
		action.setActionParameter(prefix + PARAM_BLADE_NUMBER, bladeNumber);
		action.setActionParameter(prefix + PARAM_BLADE_PORTS_COUNT, portsCount);
	}

	/**
	 * A missing key comes back as Integer.MIN_VALUE, so callers can tell a missing value from a
	 * real number such as 0.
	 */
	public static BladeParam getBladeParams(Action action, String prefix) {
		assert action != null : "action is null";
		return new BladeParam(action.getActionParameter(prefix + PARAM_BLADE_NUMBER, Integer.MIN_VALUE),
				action.getActionParameter(prefix + PARAM_BLADE_PORTS_COUNT, Integer.MIN_VALUE));
	}

	/**
	 * Every element must be non-null, because each one is asked to write itself.
	 */
	public static void toActionParams(Action action, BladeParam[] bladeParams) {
		assert action != null : "params is null";
		assert bladeParams != null : "portsCount is null";

		// The removal call comes before the count is written, so the count left in the action is
		// always the length of this array.
		action.removeActionParameters(PARAM_BLADE_);

		action.setActionParameter(PARAM_BLADE_COUNT, bladeParams.length);
		for (int i = 0; i < bladeParams.length; i++) {
			// For example, i = 3 gives "BLADE_3_", which is the same prefix getActionParams builds
			// for index 3.
			String numPrefix = new StringBuilder(PARAM_BLADE_).append(i).append('_').toString();
			bladeParams[i].toActionParams(action, numPrefix);
		}
	}

	public static BladeParam[] getActionParams(Action action) {
		assert action != null : "action is null";
		// This value is the blade count, even though the variable is named portCount; a missing
		// count gives 0 and so an empty array.
		int portCount = action.getActionParameter(PARAM_BLADE_COUNT, 0);
		BladeParam[] bladeParams = new BladeParam[portCount];
		for (int i = 0; i < bladeParams.length; i++) {
			String numPrefix = new StringBuilder(PARAM_BLADE_).append(i).append('_').toString();
			bladeParams[i] = getBladeParams(action, numPrefix);
		}
		return bladeParams;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("BladeParam{");
		sb.append("bladeNumber=").append(bladeNumber);
		sb.append(",portsCount=").append(portsCount).append("}");
		return sb.toString();
	}
}

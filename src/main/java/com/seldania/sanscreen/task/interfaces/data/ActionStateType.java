/*
 * Lists the states an action can be in, each with a fixed numeric id; getById scans them to map an
 * id back, returning null for unknown ids.
 */
package com.seldania.sanscreen.task.interfaces.data;

public enum ActionStateType {
	DONE(0), NOT_DONE(1), ERROR(2), DISABLED(3);
	private int typeId;

	ActionStateType(int typeId) {
		this.typeId = typeId;
	}

	public int getTypeId() {
		return typeId;
	}

	public static ActionStateType getById(int typeId) {
		for (ActionStateType actionStateType : values()) {
			if (typeId == actionStateType.getTypeId()) {
				return actionStateType;
			}
		}

		return null;
	}
}

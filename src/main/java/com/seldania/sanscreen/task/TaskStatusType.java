/*
 * Gives each task status a fixed integer id from 0 to 4; getById scans the constants in order and
 * returns null when no id matches.
 */
package com.seldania.sanscreen.task;

public enum TaskStatusType {

	COMPLETED(0),
	NOT_COMPLETED(1),
	CALCULATING(2),
	FAILED_VALIDATE(3),
	DEPENDED_TASK_DOES_NOT_EXIST(4);
	
	private int typeId;
	
	TaskStatusType(int typeId){
		this.typeId = typeId;
	}
	
	public int getTypeId(){
		return typeId;
	}
	
	public static TaskStatusType getById(int typeId){
		for (TaskStatusType taskStatusType : values()) {
			if (taskStatusType.getTypeId() == typeId)
				return taskStatusType;
		}
		return null;
	}
	
}

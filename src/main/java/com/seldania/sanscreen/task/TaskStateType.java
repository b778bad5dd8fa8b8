/*
 * Maps task states to fixed integer ids and back. Only IMPLEMENTATION counts as active, and a
 * lookup by an unknown id returns null.
 */
package com.seldania.sanscreen.task;

public enum TaskStateType {

	PLANNING(0),
	IMPLEMENTATION(1),
	COMPLETED(2);

	
	private int typeId;

	TaskStateType(int typeId){
		this.typeId = typeId;
	}
	
	public int getTypeId(){
		return typeId;
	}
	
    public static boolean isActive(TaskStateType type) {
        return IMPLEMENTATION.equals(type);
    }
    
    /**
     * Compares raw ids, so 1 is active and any other int, such as 0 or 7, is not.
     */
    public static boolean isActive(int typeId) {
        return IMPLEMENTATION.getTypeId() == typeId;
    }
	
	public static TaskStateType getById(int typeId){
		for (TaskStateType taskStateType : values()) {
			if (taskStateType.getTypeId() == typeId)
				return taskStateType;
		}
		return null;
	}

}

/*
 * Lists zone member kinds with integer ids 0 to 5 and maps an id back by a linear scan, which
 * yields null for an unmatched id.
 */
package com.seldania.sanscreen.task.interfaces.data.inventory;

public enum ZoneMemberType {

	SWITCH_PORT(0),
	PORT_WWN(1),
	NODE_WWN(2),
	UNDEFINED_WWN(3),
	WWN(4),
	ROUTING(5);
	
	private int typeId;
	
	ZoneMemberType(int typeId){
		this.typeId = typeId;
	}
	
	public int getTypeId(){
		return typeId;
	}
	
	public static ZoneMemberType getById(int typeId){
		for (ZoneMemberType zoneMemberType : values()) {
			if (typeId == zoneMemberType.getTypeId())
				return zoneMemberType;
		}
		return null;
	}
	
    /**
     * Every value except SWITCH_PORT counts as a WWN type, and so does a null argument.
     */
    public static boolean isWwnType(ZoneMemberType memberType) {
        return !ZoneMemberType.SWITCH_PORT.equals(memberType);
    }
	
}

/*
 * Maps volume sharing scopes to ids 1 to 3 and parses them from text, treating null and one fixed
 * string as NO.
 */
package com.seldania.sanscreen.types;

/**
 * Defines shared volumes scope.
 */
public enum ShareVolumeScopeType {
    ANY(1), NO(2), CLUSTER(3);
    /**
     * getByName maps exactly this string, compared case-sensitively, to NO.
     */
    private static final String NO_SHARING_PREV_VALUE = "HOST";

    private int typeId;

    private ShareVolumeScopeType(int typeId) {
        this.typeId = typeId;
    }
    public int getTypeId(){
        return typeId;
    }


    /**
     * Any id outside 1 to 3 gives null.
     */
    public static ShareVolumeScopeType getById(int typeId) {
        for (ShareVolumeScopeType shareVolumeScopeType : ShareVolumeScopeType.values()) {
            if (typeId == shareVolumeScopeType.getTypeId()) {
                return shareVolumeScopeType;
            }
        }

        return null;
    }

    public static ShareVolumeScopeType getByName(String name){

        // Only the exact string "HOST" takes this branch. Other names are matched
        // case-insensitively against the constant names, so "cluster" gives CLUSTER and "host"
        // gives null.
        if(name == null || NO_SHARING_PREV_VALUE.equals(name)) {
            return NO;
        }

        for (ShareVolumeScopeType shareVolumeScopeType : ShareVolumeScopeType.values()) {
            if (name.equalsIgnoreCase(shareVolumeScopeType.name())) {
                return shareVolumeScopeType;
            }
        }
        return null;
    }

}

/*
 * Pairs each redundancy level with a numeric id and a lowercase text name, and looks levels up by
 * either one with linear scans that return null when nothing matches.
 */
package com.seldania.sanscreen.types;

public enum RedundancyType {

    NONE(1,"none"),
    SPF(2,"no-spf"),
    REDUNDANT(3, "redundant");
    private int typeId;
    /**
     * This field hides Enum.name(): for SPF, getName() returns "no-spf" while name() returns
     * "SPF".
     */
    private String name;

    private RedundancyType(int typeId, String name) {
        this.typeId = typeId;
        this.name = name;
    }
    public int getTypeId(){
        return typeId;
    }

    public String getName(){
        return name;
    }

    public static RedundancyType getById(int typeId) {
        for (RedundancyType redundancyType : RedundancyType.values()) {
            if (redundancyType.getTypeId() == typeId) {
                return redundancyType;
            }
        }

        return null;
    }

    /**
     * Matching is case-sensitive, so "None" or a null argument returns null.
     */
    public static RedundancyType getByName(String name) {
        for (RedundancyType redundancyType : RedundancyType.values()) {
            if (redundancyType.getName().equals(name)) {
                return redundancyType;
            }
        }

        return null;
    }
}

/*
 * Data class with four public string fields; toString uses Guava's MoreObjects helper to print all
 * four, null ones included.
 */
package com.soltevo.ci.sharedclients.au.v1.model;

import com.google.common.base.MoreObjects;

/**
 * One attribute of an acquisition unit, keyed by type, sub type and name.
 */
public class ApiAuAttribute {
    public String type;
    public String subType;
    public String name;
    public String value;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("subType", subType)
                .add("name", name)
                .add("value", value)
                .toString();
    }
}

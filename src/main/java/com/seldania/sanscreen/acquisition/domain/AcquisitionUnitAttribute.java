/*
 * Holds one attribute's type, sub type, name and value as a plain bean for JSON mapping. The
 * attribute keeps Object's identity equality, so lookups by identity go through getKey. getKey
 * builds a fresh AcquisitionUnitAttributeBusinessKey from the current type, sub type and name, and
 * that key compares by value.
 */
package com.seldania.sanscreen.acquisition.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

/**
 * One attribute an acquisition unit reports about itself, keyed by type, sub type and name.
 */
public class AcquisitionUnitAttribute {

    private String type;
    private String subType;
    private String name;
    private String value;

    public AcquisitionUnitAttribute() {
    }

    public AcquisitionUnitAttribute(String type, String subType, String name, String value) {
        this.type = type;
        this.subType = subType;
        this.name = name;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @JsonIgnore
    public AcquisitionUnitAttributeBusinessKey getKey() {
        // Builds a new key on each call, so a key taken earlier does not follow later setType,
        // setSubType or setName calls; it is ignored in JSON so it is not written as a property.
        return new AcquisitionUnitAttributeBusinessKey(type, subType, name);
    }

    /**
     * Identity of an attribute: its type, sub type and name.
     */
    public static class AcquisitionUnitAttributeBusinessKey {
        private final String type;
        private final String subType;
        private final String name;

        public AcquisitionUnitAttributeBusinessKey(String type, String subType, String name) {
            this.type = type;
            this.subType = subType;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            AcquisitionUnitAttributeBusinessKey that = (AcquisitionUnitAttributeBusinessKey) o;
            // Objects.equals lets null parts match, e.g. (null, "x", "n") equals another (null,
            // "x", "n"); the attribute's value plays no part.
            return Objects.equals(type, that.type) && Objects.equals(subType, that.subType)
                    && Objects.equals(name, that.name);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal keys find the same
            // HashMap entry.
            return Objects.hash(type, subType, name);
        }
    }
}

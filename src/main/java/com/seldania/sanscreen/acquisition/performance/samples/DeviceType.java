/*
 * Names the three device kinds a sample can belong to; each carries a fixed lowercase text name
 * that getName returns unchanged.
 */
package com.seldania.sanscreen.acquisition.performance.samples;

/**
 * The kind of device a sampled element belongs to.
 */
public enum DeviceType {
    SWITCH("switch"),
    STORAGE("storage"),
    VIRTUALIZATION("virtualization");

    private final String name;

    DeviceType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

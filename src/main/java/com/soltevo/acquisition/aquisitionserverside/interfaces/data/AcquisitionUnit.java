/*
 * Bean that holds an acquisition unit's id, name and uuid through plain getters and setters; it is
 * the type that getAcquisitionUnitByUuid returns. The id is a boxed Long, so an unset id reads as
 * null rather than 0.
 */
package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

/**
 * An acquisition unit as the acquisition server holds it.
 */
public class AcquisitionUnit {
    private Long id;
    private String name;
    private String uuid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

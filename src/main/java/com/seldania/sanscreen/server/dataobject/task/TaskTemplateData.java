/*
 * Carries a stored task template as a serializable value. The id and type are fixed at
 * construction, while the name and owner can be changed afterwards through their setters.
 */
package com.seldania.sanscreen.server.dataobject.task;

import java.io.Serializable;

/**
 * A stored task template: its id, name, owner and template type id (see TemplateType).
 */
public class TaskTemplateData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String owner;
    /**
     * Stored as a plain int, so the constructor accepts any value without a range check.
     */
    private int type;

    public TaskTemplateData(Long id, String name, String owner, int type) {
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getType() {
        return type;
    }
}

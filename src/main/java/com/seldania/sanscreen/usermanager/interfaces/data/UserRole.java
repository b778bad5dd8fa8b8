/*
 * Serializable bean for a role, with an id and a name set and read through setters and getters
 * that do no checks; a new instance has id 0 and a null name.
 */
package com.seldania.sanscreen.usermanager.interfaces.data;

import java.io.Serializable;

/**
 * A role a user holds, by name (see UserRoles).
 */
public class UserRole implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Serializable bean for a user account with an id, a user name and an email, each read and written
 * through plain getters and setters with no checks. A new User has id 0 and a null name and email
 * until its setters run.
 */
package com.seldania.sanscreen.usermanager.interfaces.data;

import java.io.Serializable;

/**
 * A user account of the server.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String userName;
    private String email;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

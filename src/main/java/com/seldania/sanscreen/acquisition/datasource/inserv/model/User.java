/*
 * Models a user account on a 3PAR instance as an XML node identified by its name alone. It has an
 * optional domain, which marshallAttributes writes as Domain next to Name.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class User extends XMLNode<InServ3PARInstance> {
    /**
     * A key holding only the user name. compareTo uses the String natural order of the name, so
     * the name must be non-null for ordering.
     */
    public static final class UserKey implements Key<UserKey> {
        
        private final String name;

        public UserKey(String name) {
            this.name = name;
        }

        @Override
        public int compareTo(com.seldania.sanscreen.acquisition.datasource.inserv.model.User.UserKey o) {
            return name.compareTo(o.name);
        }
        
        @Override
        public String toString() {
            return name;
        }
    }
    
    private final UserKey key;
    /**
     * Stays null until setDomain is called.
     */
    private String domain;

    User(InServ3PARInstance parent, String name) {
        super(parent, "User");
        
        this.key = new UserKey(name);
    }

    @Override
    public UserKey getKey() {
        return key;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "Name", key.name);
        addAttribute(writer, "Domain", domain);
    }
    
}

/*
 * Represents a WWN seen connected to a port. It is keyed by that WWN string through a SingletonKey
 * and marshals only the WWN attribute.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.SingletonKey;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

public class BrocadeConnectedPort extends XMLNode<BrocadePort> {
    private final Key key;


    /**
     * requireNonNull makes a null WWN fail with NullPointerException at construction.
     */
    BrocadeConnectedPort(BrocadePort parent, String wwn) {
        super(parent, "BrocadeConnectedPort");
        this.key = new Key(Objects.requireNonNull(wwn));
    }

    public String getWwn() {
        return key.getWwn();
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // Writes only WWN and does not call the inherited attribute writer, unlike the other model
        // nodes here.
        addAttribute(writer, "WWN", getWwn());
    }

    @Override
    public Key getKey() {
        return key;
    }

    public static class Key extends SingletonKey<String> {
        public Key(String wwn) {
            super(wwn);
        }

        public String getWwn() {
            return getKey();
        }
    }
}

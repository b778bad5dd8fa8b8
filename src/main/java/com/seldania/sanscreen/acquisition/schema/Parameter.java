/*
 * Models one named Parameter child of an Info element; the name is both the node's key and its
 * only written attribute.
 */
package com.seldania.sanscreen.acquisition.schema;

import java.io.IOException;
import java.io.Writer;

/**
 * A named parameter of the {@link Info} element, keyed by its name.
 */
public class Parameter extends XMLNode<Info> {

    private final NameKey key;

    public Parameter(Info parent, String name) {
        super(parent, "Parameter");
        this.key = new NameKey(name);
    }

    @Override
    public NameKey getKey() {
        return key;
    }

    public String getName() {
        return key.getName();
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException {
        addAttribute(writer, "Name", getName());
    }

    /**
     * Equal names give equal keys, but equality needs the same class, so a NameKey never matches
     * another SingletonKey<String> holding the same text.
     */
    public static class NameKey extends SingletonKey<String> {

        public NameKey(String name) {
            super(name);
        }

        public String getName() {
            return getKey();
        }
    }
}

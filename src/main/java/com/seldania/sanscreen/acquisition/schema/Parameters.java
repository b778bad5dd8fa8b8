package com.seldania.sanscreen.acquisition.schema;

import java.util.Iterator;

/**
 * A map of ordered {@link Parameter}s which can be accessed in several ways.
 *
 */
public class Parameters extends NodeMap<Info, Parameter.NameKey, Parameter> implements Iterable<Parameter> {

    Parameters(Info parent) {
        super(parent);
    }

    /**
     * Add a parameter that is linked to this Info instance.
     *
     * @param param the {@link Parameter}
     * @return true if a parameter with the same name was already present and has been replaced.
     */
    @Override
    public boolean add(final Parameter param) {
        // Unlike NodeMap.add, true here means a parameter with the same name was replaced, so a
        // first add returns false. put still checks the parent and the key instance.
        return put(param.getKey(), param) != null;
    }

    public Parameter get(String name) {
        // Lookup uses a fresh NameKey, so it finds a parameter only when NameKey ordering treats
        // the two names as equal.
        return get(new Parameter.NameKey(name));
    }

    /**
     * Finds a parameter.
     *
     * @return The parameter with the specified name or null if not found.
     */
    public Parameter find(String name) {
        return get(name);
    }

    /**
     * @return true if this parameter map contains a parameter with the key of the specified parameter.
     */
    public boolean contains(Parameter parameter) {
        return parameter != null && containsKey(parameter.getKey());
    }

    @Override
    public Iterator<Parameter> iterator() {
        return values().iterator();
    }
}

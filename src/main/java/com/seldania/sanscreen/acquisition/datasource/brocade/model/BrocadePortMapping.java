/*
 * Models a port of an access gateway switch, keyed by its port ID, with a sorted, unchangeable set
 * of the integers it maps to. The set is written out as a comma-separated list.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.google.common.collect.ImmutableSortedSet;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.SingletonKey;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class BrocadePortMapping extends XMLNode<BrocadeAgSwitch> {
    private final Key key;
    private ImmutableSortedSet<Integer> mappings = ImmutableSortedSet.of();

    BrocadePortMapping(BrocadeAgSwitch parent, Integer portId) {
        super(parent, "BrocadePortMapping");
        key = new Key(portId);
    }

    public Integer getPortId() {
        return key.getPortId();
    }

    public ImmutableSortedSet<Integer> getMappings() {
        return mappings;
    }

    public void setMappings(Collection<Integer> mappings) {
        // Copies the input into a sorted immutable set that drops duplicates, so {5, 2, 5} is
        // stored as [2, 5]. Later changes to the caller's collection do not show here.
        this.mappings = ImmutableSortedSet.copyOf(mappings);
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // super.marshallAttributes is not called, so only these two attributes are written; [2, 5]
        // is written as "2, 5".
        addAttribute(writer, "PortId", getPortId());
        addAttribute(writer, "Mappings", StringUtils.join(mappings, ", "));
    }

    @Override
    public Key getKey() {
        return key;
    }

    public static class Key extends SingletonKey<Integer> {
        public Key(Integer portId) {
            super(portId);
        }

        public Integer getPortId() {
            return getKey();
        }
    }
}

/*
 * Models a named zone within a zone configuration, holding two member collections: members given
 * by WWN and members given by switch domain and port. Members are added through the createAndAdd
 * methods, which pass a new node with this zone as parent to the matching collection's
 * addOrGetItem and return that call's result. marshallChildren writes the WWN members under
 * WWNZoneMembers and then the domain-port members under DomainPortZoneMembers, after the children
 * of the parent class.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class BrocadeZone extends XMLNode<BrocadeZoneConfiguration> {
    private final Key key;
    /**
     * Created with this zone as parent when the zone is constructed, so both collections exist for
     * the zone's whole life and are never null.
     */
    private final BrocadeWWNZoneMembers wwnZoneMembers =  new BrocadeWWNZoneMembers(this);
    private final BrocadeDomainPortZoneMembers domainPortZoneMembers =  new BrocadeDomainPortZoneMembers(this);

    public BrocadeWWNZoneMembers getWWNZoneMembers() {
        return wwnZoneMembers;
    }

    public BrocadeDomainPortZoneMembers getDomainPortZoneMembers(){
        return domainPortZoneMembers;
    }

    public String getName(){
        return key.name;
    }

    BrocadeZone(BrocadeZoneConfiguration parent, String name) {
        super(parent, "BrocadeZone");
        key = new Key(name);
    }

    public BrocadeWWNZoneMember createAndAddWWNZoneMember(WWN wwn) {
        return wwnZoneMembers.addOrGetItem(new BrocadeWWNZoneMember(this, wwn));
    }

    public BrocadeDomainPortZoneMember createAndAddDomainPortZoneMember(int domain, int port) {
        return domainPortZoneMembers.addOrGetItem(new BrocadeDomainPortZoneMember(this, domain,port));
    }

    /**
     * The parent's children are written first, then the two member groups in this order; swapping
     * the lines would change element order in the output.
     */
    @Override protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        super.marshallChildren(writer, tabs);
        addAllChildrenUnderNode(writer, "WWNZoneMembers", wwnZoneMembers.values(), tabs);
        addAllChildrenUnderNode(writer, "DomainPortZoneMembers", domainPortZoneMembers.values(), tabs);
    }

    @Override protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "Name", getName());
    }

    @Override public Key getKey() {
        return key;
    }

    /**
     * Identity is the zone name alone; equals and hashCode handle a null name, while compareTo
     * needs a non-null name on both keys.
     */
    public static class Key implements com.seldania.sanscreen.acquisition.schema.Key<Key> {
        private final String name;

        public Key(String name) {
            this.name = name;
        }

        @Override public String toString() {
            return name;
        }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key that = (Key) o;

            if (name != null ? !name.equals(that.name) : that.name != null) return false;

            return true;
        }

        @Override public int hashCode() {
            return name != null ? name.hashCode() : 0;
        }

        @Override public int compareTo(Key o) {
            return name.compareTo(o.name);
        }
    }
}

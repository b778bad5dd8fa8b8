/*
 * Models an FC router under a fabric, keyed by its WWN. It holds one collection of routes and one
 * of neighbor switches, both created with the router and never replaced. The createAndAdd methods
 * build a child and pass it to addOrGetItem, so when an entry with the same key is already
 * present, the stored one is returned and the new object is dropped; callers should set properties
 * on the returned object. Marshalling writes the inherited attributes, then Name, WWN, IP and
 * Domain. After the inherited children, it writes the Routes group followed by the
 * NeighborSwitches group.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class BrocadeFCRouter extends XMLNode<BrocadeFabric> {
    private final BrocadeFCRoutes routes;
    private final BrocadeRouterNeighborSwitches neighborSwitches;
    private final Key key;

    /**
     * Boxed, so an unknown domain stays null.
     */
    private Integer domainId;
    private String name;
    private String ip;

    public WWN getWwn() {
        return key.wwn;
    }

    public Integer getDomainId() {
        return domainId;
    }

    public void setDomainId(Integer domainId) {
        this.domainId = domainId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public BrocadeFCRoutes getRoutes() {
        return routes;
    }

    public BrocadeRouterNeighborSwitches getNeighborSwitches() {
        return neighborSwitches;
    }

    BrocadeFCRouter(BrocadeFabric parent, WWN wwn) {
        super(parent, "BrocadeFCRouter");
        this.key = new Key(wwn);
        this.routes = new BrocadeFCRoutes(this);
        this.neighborSwitches = new BrocadeRouterNeighborSwitches(this);
    }

    public BrocadeRouterNeighborSwitch createAndAddNeighborSwitch(int localPortIndex, WWN wwn, int fabricId) {
        return neighborSwitches.addOrGetItem(new BrocadeRouterNeighborSwitch(this, localPortIndex, wwn, fabricId));
    }

    /**
     * Calling this twice with the same WWN returns the first route both times, so a destination
     * fabric id set on the result updates that first route.
     */
    public BrocadeFCRoute createAndAddRoute(WWN wwn) {
        return routes.addOrGetItem(new BrocadeFCRoute(this, wwn));
    }

    @Override
    public Key getKey() {
        return this.key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "Name", getName());
        addAttribute(writer, "WWN", getWwn());
        addAttribute(writer, "IP", getIp());
        addAttribute(writer, "Domain", getDomainId());
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        super.marshallChildren(writer, tabs);
        addAllChildrenUnderNode(writer, "Routes", routes.values(), tabs);
        addAllChildrenUnderNode(writer, "NeighborSwitches", neighborSwitches.values(), tabs);
    }


    /**
     * Uses the same WWN-only identity as the route and gateway keys, including the
     * NullPointerException from toString and compareTo when the WWN is null.
     */
    public static class Key implements com.seldania.sanscreen.acquisition.schema.Key<BrocadeFCRouter.Key> {
        private final WWN wwn;

        public Key(WWN wwn) {
            this.wwn = wwn;
        }

        @Override
        public String toString() {
            return wwn.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BrocadeFCRouter.Key key = (BrocadeFCRouter.Key) o;

            if (wwn != null ? !wwn.equals(key.wwn) : key.wwn != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return wwn != null ? wwn.hashCode() : 0;
        }

        @Override
        public int compareTo(BrocadeFCRouter.Key o) {
            return wwn.compareTo(o.wwn);
        }
    }
}

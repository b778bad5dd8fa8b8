package com.seldania.sanscreen.acquisition.schema2;

import com.seldania.sanscreen.acquisition.schema.Info;
import com.seldania.sanscreen.acquisition.schema.Originator;
import com.seldania.sanscreen.acquisition.schema.OriginatorType;
import com.seldania.sanscreen.acquisition.schema.Root;

/**
 * This class is both the schema2 XML tree root and a schema Root.
 */
public abstract class BaseModelRoot extends XmlRootNode implements RootNode, Root {

    private static final long serialVersionUID = -9005104248176489770L;

    /**
     * Every model root marshals as a "root" element, and subclasses only add their own fields and
     * key.
     */
    protected BaseModelRoot() {
        super("root");
    }

    @Override
    public Info getInfo() {
        // TODO not implemented
        return null;
    }

    @Override
    public OriginatorType getOriginatorType() {
        // TODO not implemented
        return null;
    }

    @Override
    public Originator getOriginator() {
        // TODO not implemented
        return null;
    }

    @Override
    public String getOriginatorKey() {
        // TODO not implemented
        return null;
    }

    @Override
    public void setOriginatorKey(final String originatorKey) {
        // TODO not implemented
    }

    /**
     * Get the key string of this model.
     * @return the key string of this model
     */
    public abstract String getKeyString();
}

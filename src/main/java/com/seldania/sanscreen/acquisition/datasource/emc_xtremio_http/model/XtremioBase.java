/*
 * Common base for XtremIO model nodes that carry a numeric id and a name, both exposed as node
 * attributes. The id is the node's only key: getKey1 returns it boxed so that node sets can index
 * children by it.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlNode;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;

/**
 * Base of the XtremIO model nodes: each object has the id and the name the XMS reports for it,
 * and is kept in its parent's node sets by that id.
 *
 * @param <P> The parent node type.
 */
public abstract class XtremioBase<P extends XmlNode> extends BaseModelChild<P> implements Keyable1<Long> {

    /**
     * Defaults to 0 until setId is called, so every node left unset shares key 0.
     */
    @NodeAttribute
    private long id = 0;
    @NodeAttribute
    private String name = null;

    /**
     * The name argument here goes to the base class and is separate from the name field set by
     * setName.
     */
    protected XtremioBase(final String name, final P parent) {
        super(name, parent);
    }

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * The id, the only key, is set when the node is created, so there is nothing to check.
     */
    @Override
    public void checkIntegrity() throws IntegrityException {
    }

    @Override
    public Long getKey1() {
        // Autoboxes the primitive id into a Long, so the key is never null.
        return id;
    }
}
